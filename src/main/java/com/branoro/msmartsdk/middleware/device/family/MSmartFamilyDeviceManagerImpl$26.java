/*
 * Finds, on a background thread, the manager's device whose SSID matches the given one, detaches
 * it from the current family, unbinds it and, if it was activated, deletes it on the server
 * through a synchronous post. On the main thread, onPostExecute then adds an SSID rule to a new
 * ScanResultFilter and starts configureMscDeviceManager with ssid, password, key and an empty
 * string. The fields device and error are shared with the response handler $26$2, and the callback
 * $26$3 reports the result to listener.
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

final class MSmartFamilyDeviceManagerImpl$26 extends AsyncTask
{

    MSmartFamilyDeviceManagerImpl$26(MSmartFamilyDeviceManagerImpl manager, String ssid, String password, String key,
            MSmartMapListener listener)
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
        // A linear scan where the first device whose SSID equals ssid ignoring case is kept. With
        // no match, device stays null.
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
            // Family removal and unbinding happen for any matched device, before the activation
            // check decides whether the server delete is needed.
            MSmartFamilyDeviceManagerImpl.removeDeviceFromFamily(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId(), device.getSN());
            MSmartFamilyDeviceManagerImpl.unbindDevice(device);
            if(device.isActivated())
            {
                // An activated device with an empty decoded id cannot be deleted on the server, so
                // error 1002 is returned without a request.
                if(TextUtils.isEmpty(device.getDecDeviceId()))
                {
                    LogUtils.e("MSmartFamilyDeviceManagerImpl", "deviceId is null");
                    return new MSmartError(1002);
                }
                // The request runs synchronously; a failure is stored in error by the handler
                SyncClient.post(Urls.command_appliance_delete, manager.deviceRequest.deleteAppliance(device.getDecDeviceId()), new MSmartFamilyDeviceManagerImpl$26$2(this, (new MSmartFamilyDeviceManagerImpl$26$1(this)).getType()));
                // This is null after a successful delete, otherwise the error the handler stored
                // during the blocking post.
                return error;
            }
            // An inactive device needs no server delete, so null is returned.
            return null;
        }
        else
        {
            // Error 4063 is returned when no device in the manager's list matched the SSID.
            return new MSmartError(4063);
        }
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute(obj);
        (new ScanResultFilter()).addRules("SSID", password);
        // This call mirrors $19, but goes through configureMscDeviceManager instead of
        // addMscDeviceManager. It runs whatever doInBackground returned.
        manager.configureMscDeviceManager.startConfigure(ssid, password, key, "", new MSmartFamilyDeviceManagerImpl$26$3(this));
    }

    DataDevice device;
    MSmartError error;
    final String key;
    final MSmartMapListener listener;
    final MSmartFamilyDeviceManagerImpl manager;
    final String password;
    final String ssid;
}
