/*
 * Finds, on a background thread, the manager's device whose SSID matches the given one, detaches
 * it from the current family, unbinds it and, if it was activated, deletes it on the server.
 * onPostExecute then starts configureDeviceManager's configuration with ssid, password, key, extra
 * and an empty string. $25$3 turns that run's progress into statusListener notifications and its
 * final result into a mapListener call. The fields device and error are shared with the response
 * handler $25$2, which may set error during the post.
 */
package com.branoro.msmartsdk.middleware.device.family;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.Iterator;

final class MSmartFamilyDeviceManagerImpl$25 extends AsyncTask
{

    MSmartFamilyDeviceManagerImpl$25(MSmartFamilyDeviceManagerImpl manager, String ssid, String password, String key, String extra, MSmartStatusNotifyListener statusListener, 
            MSmartMapListener mapListener)
    {
        super();
        this.manager = manager;
        this.ssid = ssid;
        this.password = password;
        this.key = key;
        this.extra = extra;
        this.statusListener = statusListener;
        this.mapListener = mapListener;
        // The fields device and error start null. doInBackground and the handler fill them, and
        // they are not reset, so each instance is meant for a single run.
        device = null;
        error = null;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        Iterator iterator = MSmartFamilyDeviceManagerImpl.getDeviceList(manager).iterator();

        // Stops at the first device whose SSID equals ssid ignoring case, e.g. "Home_AP" matches
        // "home_ap". With no match, device stays null.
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
            // The local detach steps run for every matched device before the activation check.
            MSmartFamilyDeviceManagerImpl.removeDeviceFromFamily(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId(), device.getSN());
            MSmartFamilyDeviceManagerImpl.unbindDevice(device);
            if(device.isActivated())
            {
                // An activated device cannot be deleted on the server without a decoded id, so the
                // task returns error 1002 and skips the post.
                if(TextUtils.isEmpty(device.getDecDeviceId()))
                {
                    LogUtils.e("MSmartFamilyDeviceManagerImpl", "deviceId is null");
                    return new MSmartError(1002);
                }
                // The request runs synchronously; a failure is stored in error by the handler
                SyncClient.post(Urls.command_appliance_delete, manager.deviceRequest.deleteAppliance(device.getDecDeviceId()), new MSmartFamilyDeviceManagerImpl$25$2(this, (new MSmartFamilyDeviceManagerImpl$25$1(this)).getType()));
                // This is null on success, or the error the failure handler recorded during the
                // synchronous post.
                return error;
            }
            // An inactive device is only detached locally, so null is returned.
            return null;
        }
        else
        {
            // Error 4063 is returned when no listed device has this SSID.
            return new MSmartError(4063);
        }
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute(obj);
        // Unlike the MSC tasks, this one uses configureDeviceManager and passes extra as well as
        // an empty fifth argument. It starts whichever value doInBackground returned.
        manager.configureDeviceManager.startConfigure(ssid, password, key, extra, "", new MSmartFamilyDeviceManagerImpl$25$3(this));
    }

    DataDevice device;
    MSmartError error;
    final String extra;
    final String key;
    final MSmartMapListener mapListener;
    final MSmartFamilyDeviceManagerImpl manager;
    final String password;
    final String ssid;
    final MSmartStatusNotifyListener statusListener;
}
