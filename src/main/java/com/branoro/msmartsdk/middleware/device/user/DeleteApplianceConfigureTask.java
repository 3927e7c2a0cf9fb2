/*
 * Prepares a device for reconfiguration and then starts configuration. In the background it finds
 * the user device with the matching SSID, marks it as having no signal and records it as a
 * status-change device. If the device is activated, it posts a delete request whose handler may
 * set error. onPostExecute then starts configuration through the manager's addNewUserDeviceManager
 * with the stored credentials and reports through DeleteApplianceConfigureTaskCallback.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.List;
import java.util.Iterator;

final class DeleteApplianceConfigureTask extends AsyncTask
{
    MSmartError error = null;
    DataDevice device = null;

    DeleteApplianceConfigureTask(MSmartUserDeviceManagerImpl pParm1, String pString, String pString1, String pString2, String pString3, MSmartStatusNotifyListener pMSmartStatusNotifyListener, MSmartMapListener pMSmartMapListener)
    {
        manager = pParm1;
        ssid = pString;
        password = pString1;
        secret = pString2;
        token = pString3;
        statusListener = pMSmartStatusNotifyListener;
        mapListener = pMSmartMapListener;
    }

    protected final Object doInBackground(Object aobj[])
    {
        // This is a linear search with case-insensitive SSID matching. The first match wins and
        // later duplicates are ignored; if nothing matches, device stays null.
        List arraylist = MSmartUserDeviceManagerImpl.queryUserDevices();
        Iterator iterator = arraylist.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            DataDevice dataDevice = (DataDevice)iterator.next();
            if(dataDevice.getSSID().equalsIgnoreCase(ssid))
            {
                device = dataDevice;
                break;
            }
        } while(true);
        if(device == null)
        {
            // Code 4063 is returned when no user device has this SSID. No request is sent and the
            // no-signal update is skipped.
            error = new MSmartError(4063);
        } else
        {
            MSmartUserDeviceManagerImpl.updateDeviceNoSignalStatus(MSmartUserDeviceManagerImpl.getUserId(), device.getSN());
            MSmartUserDeviceManagerImpl.saveStatusNotifyChangeDevice(device);
            if(device.isActivated())
            {
                if(TextUtils.isEmpty(device.getDecDeviceId()))
                {
                    LogUtils.e("MSmartUserDeviceManagerImpl", "deviceId is null");
                    // An activated device whose getDecDeviceId() is empty cannot be named in the
                    // delete request, so code 1002 is returned instead.
                    error = new MSmartError(1002);
                } else
                {
                    SyncClient.post(Urls.command_appliance_delete, manager.deviceRequest.deleteAppliance(device.getDecDeviceId()), new DeleteApplianceConfigureTaskResponseHandler(this, (new DeleteApplianceConfigureTaskType(this)).getType()));
                }
            } else
            {
                // For a device that is not activated, no delete request is sent and the result is
                // null.
                error = null;
            }
        }
        return error;
    }

    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((MSmartError)obj);
        // The returned error is not checked: configuration starts whether or not the lookup and
        // delete succeeded, with an empty string as the fifth argument.
        manager.addNewUserDeviceManager.startConfigure(ssid, password, secret, token, "", new DeleteApplianceConfigureTaskCallback(this));
    }

    String password;
    String secret;
    MSmartMapListener mapListener;
    final MSmartUserDeviceManagerImpl manager;
    String ssid;
    MSmartStatusNotifyListener statusListener;
    String token;
}
