/*
 * Finds, on a background thread, the manager's device whose SSID matches the given one, removes it
 * from the current family, unbinds it and, if it was activated, asks the server to delete it. Back
 * on the main thread, onPostExecute adds an SSID rule to a new ScanResultFilter and starts a
 * configuration run through the manager's addMscDeviceManager with this task's ssid, password and
 * key. The fields device and error are shared between doInBackground and the HTTP response
 * handler, which writes error while the synchronous post is still running.
 */
package com.branoro.msmartsdk.middleware.device.family;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ScanResultFilter;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Iterator;

final class MSmartFamilyDeviceManagerImpl$19 extends AsyncTask
{
    /**
     * Set by doInBackground to the matched device; the response handler reads it through this
     * task.
     */
    DataDevice device;
    /**
     * Stays null unless the delete request's failure handler stores its error here, so a
     * successful delete returns null.
     */
    MSmartError error;
    final String key;
    final MSmartMapListener listener;
    final MSmartFamilyDeviceManagerImpl manager;
    final String password;
    final String ssid;

    MSmartFamilyDeviceManagerImpl$19(MSmartFamilyDeviceManagerImpl manager, String ssid, String password, String key, MSmartMapListener listener)
    {
        super();
        this.manager = manager;
        this.ssid = ssid;
        this.password = password;
        this.key = key;
        this.listener = listener;
        device = null;
        error = null;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // A linear scan where the first match wins, e.g. ssid "home_ap" matches a device whose
        // SSID is "Home_AP" because equalsIgnoreCase ignores case.
        Iterator iterator = MSmartFamilyDeviceManagerImpl.getDeviceList(manager).iterator();

        while(iterator.hasNext()) 
        {
            DataDevice dataDevice = (DataDevice)iterator.next();
            if(dataDevice.getSSID().equalsIgnoreCase(ssid))
            {
                device = dataDevice;
                break;
            }
        }
        if(device != null)
        {
            // Family removal and unbinding happen for every matched device, activated or not,
            // before the activation check decides whether the server call is needed.
            MSmartFamilyDeviceManagerImpl.removeDeviceFromFamily(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId(), device.getSN());
            MSmartFamilyDeviceManagerImpl.unbindDevice(device);
            if(device.isActivated())
            {
                // An activated device needs its decoded device id for the delete request; without
                // it the task stops here with error 1002 and skips the server call.
                if(TextUtils.isEmpty(device.getDecDeviceId()))
                {
                    LogUtils.e("MSmartFamilyDeviceManagerImpl", "deviceId is null");
                    return new MSmartError(1002);
                }
                // The request runs synchronously; a failure is stored in error by the handler
                SyncClient.post(Urls.command_appliance_delete, manager.deviceRequest.deleteAppliance(device.getDecDeviceId()), new MSmartFamilyDeviceManagerImpl$19$2(this, (new MSmartFamilyDeviceManagerImpl$19$1(this)).getType()));
                // This is null when the post succeeded, or the error the failure handler stored.
                return error;
            }
            return null;
        }
        else
        {
            // Error 4063 is returned when no device in the manager's list has this SSID.
            return new MSmartError(4063);
        }
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // The result from doInBackground goes only to super; configuration below starts whichever
        // value was returned.
        super.onPostExecute(obj);
        (new ScanResultFilter()).addRules("SSID", password);
        // The fourth argument is an empty string here, while $20 passes its token in the same
        // position.
        manager.addMscDeviceManager.startConfigure(ssid, password, key, "", new MSmartFamilyDeviceManagerImpl$19$3(this));
    }

}
