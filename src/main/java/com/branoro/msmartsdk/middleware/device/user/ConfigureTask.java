/*
 * doInBackground finds the first cached device whose SSID matches, ignoring case, and drops it
 * from the user's cache. If that device is activated, it posts an unbind request with its decimal
 * device id. onPostExecute then always starts the SoftAP configuration with the stored
 * credentials, whatever doInBackground returned.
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

/**
 * Unbinds the user's device with the given SSID (on the server when it is activated), then starts
 * the SoftAP configuration, relaying its progress through ConfigureTaskCallback.
 */
final class ConfigureTask extends AsyncTask
{
    ConfigureTask(MSmartUserDeviceManagerImpl pManager, String pSsid, String pPassword, String pToken, String pRegion, String pAccountKey, MSmartStatusNotifyListener pStatusListener, MSmartMapListener pMapListener)
    {
        manager = pManager;
        ssid = pSsid;
        password = pPassword;
        token = pToken;
        region = pRegion;
        accountKey = pAccountKey;
        statusListener = pStatusListener;
        mapListener = pMapListener;
    }

    protected final Object doInBackground(Object aobj[])
    {
        for (DataDevice dataDevice : MSmartUserDeviceManagerImpl.getDeviceList())
        {
            if (dataDevice.getSSID().equalsIgnoreCase(ssid))
            {
                device = dataDevice;
                break;
            }
        }
        // Error 4063 is returned when no cached device has this SSID.
        if (device == null)
            return new MSmartError(4063);
        // The local copy is removed by user id and SN before any server call.
        MSmartUserDeviceManagerImpl.removeCachedDevice(MSmartUserDeviceManagerImpl.getUserId(), device.getSN());
        MSmartUserDeviceManagerImpl.updateDeviceCache(device);
        // A device that is not activated has nothing to unbind on the server, so error stays null.
        if (device.isActivated())
        {
            if (TextUtils.isEmpty(device.getDecDeviceId()))
            {
                LogUtils.e("MSmartUserDeviceManagerImpl", "deviceId is null");
                // Error 1002 is stored here rather than returned at once; the method still ends by
                // returning error.
                error = new MSmartError(1002);
            } else
            {
                SyncClient.post(Urls.command_appliance_user_unbind, manager.deviceRequest.unbindUserDevice(device.getDecDeviceId()), new ConfigureTaskResponseHandler(this, (new ConfigureTaskType(this)).getType()));
            }
        }
        return error;
    }

    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute(obj);
        // The result obj is not read: configuration starts after every outcome, including 4063 and
        // 1002.
        manager.configureSoftApDeviceManager.startConfigure(ssid, password, token, region, accountKey, new ConfigureTaskCallback(this));
    }

    /**
     * Package-private state; error stays null unless it is set here or by code that holds this
     * task.
     */
    MSmartError error = null;
    DataDevice device = null;
    final MSmartUserDeviceManagerImpl manager;
    String ssid;
    String password;
    String token;
    String region;
    String accountKey;
    MSmartStatusNotifyListener statusListener;
    MSmartMapListener mapListener;
}
