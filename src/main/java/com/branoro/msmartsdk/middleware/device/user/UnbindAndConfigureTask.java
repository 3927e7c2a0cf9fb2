/*
 * Unbinds the user device on a given SSID and then starts configuring it. In the background it
 * finds the first device in getUserDeviceList whose SSID matches, ignoring case, marks it as
 * having no signal and records it as a status-change device. If the device is activated, it posts
 * an unbind request whose handler does the local cleanup or stores error. onPostExecute then
 * starts configuration through configureDeviceManager, reporting through
 * UnbindAndConfigureTaskCallback.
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

import java.util.ArrayList;
import java.util.Iterator;

final class UnbindAndConfigureTask extends AsyncTask
{
    MSmartError error = null;
    DataDevice device = null;


    UnbindAndConfigureTask(MSmartUserDeviceManagerImpl pMSmartUserDeviceManagerImpl, String pString, String pString1, String pString2, String pString3, MSmartStatusNotifyListener pMSmartStatusNotifyListener, MSmartMapListener pMSmartMapListener)
    {
        manager = pMSmartUserDeviceManagerImpl;
        ssid = pString;
        password = pString1;
        secret = pString2;
        token = pString3;
        statusListener = pMSmartStatusNotifyListener;
        mapListener = pMSmartMapListener;
    }

    protected final Object doInBackground(Object aobj[])
    {
        ArrayList arraylist = MSmartUserDeviceManagerImpl.getUserDeviceList();
        Iterator iterator = arraylist.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            DataDevice dataDevice = (DataDevice)iterator.next();
            // The first case-insensitive SSID match wins; with no match, device stays null and
            // code 4063 is returned.
            if(dataDevice.getSSID().equalsIgnoreCase(ssid))
            {
                device = dataDevice;
                break;
            }
        } while(true);
        if(device == null)
        {
            error = new MSmartError(4063);
        } else
        {
            // These two local updates happen before any server call, so they stay in effect even
            // if the unbind request later fails.
            MSmartUserDeviceManagerImpl.updateDeviceNoSignalStatus(MSmartUserDeviceManagerImpl.getUserId(), device.getSN());
            MSmartUserDeviceManagerImpl.saveStatusNotifyChangeDevice(device);
            if(device.isActivated())
            {
                if(TextUtils.isEmpty(device.getDecDeviceId()))
                {
                    LogUtils.e("MSmartUserDeviceManagerImpl", "deviceId is null");
                    // Code 1002 marks an activated device whose getDecDeviceId() is empty, since
                    // the unbind request is keyed on that id.
                    error = new MSmartError(1002);
                } else
                {
                    SyncClient.post(Urls.command_appliance_user_unbind, manager.deviceRequest.unbindUserDevice(device.getDecDeviceId()), new UnbindAndConfigureTaskResponseHandler(this, (new UnbindAndConfigureTaskType(this)).getType()));
                }
            } else
            {
                // A device that is not activated gets no unbind request, and the result is null.
                error = null;
            }
        }
        return error;
    }

    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((MSmartError)obj);
        // Configuration starts regardless of the returned error, with an empty string as the fifth
        // argument.
        manager.configureDeviceManager.startConfigure(ssid, password, secret, token, "", new UnbindAndConfigureTaskCallback(this));
    }

    String password;
    String secret;
    MSmartMapListener mapListener;
    final MSmartUserDeviceManagerImpl manager;
    String ssid;
    MSmartStatusNotifyListener statusListener;
    String token;
}
