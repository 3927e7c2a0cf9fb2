/*
 * Unbinds a user device by its device id and reports the outcome to an MSmartListener. The
 * background step finds the first queried user device whose getDecDeviceId matches. A device with
 * a bind user id is unbound through a server request, whose handler does the local cleanup or
 * stores error. A device with none is cleaned up locally at once. onPostExecute sends a null error
 * to onComplete and anything else to Util.callOnFailure.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListener;

import java.util.List;
import java.util.Iterator;

final class UnbindDeviceTask extends AsyncTask
{

    UnbindDeviceTask(MSmartUserDeviceManagerImpl pMSmartUserDeviceManagerImpl, String pString, MSmartListener pMSmartListener)
    {
        manager = pMSmartUserDeviceManagerImpl;
        deviceId = pString;
        listener = pMSmartListener;
    }

    protected final Object doInBackground(Object aobj[])
    {
        List arraylist = MSmartUserDeviceManagerImpl.queryUserDevices();
        Iterator iterator = arraylist.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            DataDevice dataDevice = (DataDevice)iterator.next();
            // Matching ignores case, so ids that differ only in letter case count as the same
            // device; the first match wins.
            if(dataDevice.getDecDeviceId().equalsIgnoreCase(deviceId))
            {
                device = dataDevice;
                break;
            }
        } while(true);
        if(device == null)
        {
            // Code 4063 is returned when no device matches; nothing is deleted and no request is
            // sent.
            error = new MSmartError(4063);
        } else
        {
            // A non-null bind user id selects the server unbind; otherwise the device is only
            // removed locally.
            if(device.getBindUserId() != null)
            {
                if(TextUtils.isEmpty(device.getDecDeviceId()))
                    error = new MSmartError(1002);
                else
                    SyncClient.post(Urls.command_appliance_user_unbind, manager.deviceRequest.unbindUserDevice(device.getDecDeviceId()), new UnbindDeviceTaskResponseHandler(this, (new UnbindDeviceTaskType(this)).getType()));
            } else
            {
                // This path runs the same four cleanup steps as the response handler's success
                // path, but without any request, and then clears error.
                LogUtils.d("MSmartUserDeviceManagerImpl", "delete device and the device not bind!");
                MSmartUserDeviceManagerImpl.getUserDeviceDao().deleteUserDeviceBySN(device.getSN());
                MSmartUserDeviceManagerImpl.getDeviceDao().deleteDeviceByDeviceSnBySingle(device.getSN());
                MSmartUserDeviceManagerImpl.saveStatusNotifyChangeDevice(device);
                MSmartUserDeviceManagerImpl.notifyUserDeviceUpdate(device, false);
                error = null;
            }
        }
        return error;
    }

    protected final void onPostExecute(Object obj)
    {
        MSmartError msmarterror = (MSmartError)obj;
        super.onPostExecute(msmarterror);
        if(msmarterror == null)
        {
            LogUtils.d("MSmartUserDeviceManagerImpl", "unbind device success");
            listener.onComplete();
        } else
        {
            LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("unbind device failed: ")).append(msmarterror.toString()).toString());
            Util.callOnFailure(listener, msmarterror);
        }
    }

    String deviceId;
    /**
     * This field has no initializer, so it stays null unless a branch or the response handler sets
     * it, and onPostExecute treats null as success.
     */
    MSmartError error;
    MSmartListener listener;
    final MSmartUserDeviceManagerImpl manager;

    DataDevice device = null;
}
