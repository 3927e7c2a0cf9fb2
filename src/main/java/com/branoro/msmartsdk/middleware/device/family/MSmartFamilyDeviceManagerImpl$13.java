/*
 * Changes a device's name and description on a background thread, then reports to an
 * MSmartListener. doInBackground finds the device by id in the manager's list and posts the modify
 * request, but only for activated devices. If no error was set, it writes the new name and
 * description to the in-memory device and to the device database. The request handler may set the
 * shared error field, which both blocks that local update and becomes the task's result.
 * onPostExecute turns a null result into onComplete and any error into a failure callback.
 */
package com.branoro.msmartsdk.middleware.device.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListener;

import java.util.Iterator;
import java.util.List;

final class MSmartFamilyDeviceManagerImpl$13 extends AsyncTask {
    final MSmartFamilyDeviceManagerImpl manager;
    final String deviceId;
    final String deviceName;
    final String description;
    final MSmartListener listener;
    // Set by the modify request handler when the server call fails.
    MSmartError error;

    MSmartFamilyDeviceManagerImpl$13(MSmartFamilyDeviceManagerImpl impl, String deviceId, String deviceName, String description, MSmartListener listener) {
        super();
        this.manager = impl;
        this.error = null;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.description = description;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        DataDevice vDevice = null;
        MSmartError vError = null;
        List vAllDevices = MSmartFamilyDeviceManagerImpl.getDeviceList(this.manager);
        Iterator vIter = vAllDevices.iterator();
        while(vIter.hasNext()) {
            DataDevice candidate = (DataDevice)vIter.next();
            // Ids match ignoring case, so a deviceId of "ab12" finds a device whose decoded id is
            // "AB12"; the first match in list order wins.
            if(candidate.getDecDeviceId().equalsIgnoreCase(this.deviceId)) {
                vDevice = candidate;
                break;
            }
        }

        if(vDevice != null) {
            // A device that is not activated skips the server call and is changed only locally,
            // because error stays null.
            if(vDevice.isActivated()) {
                SyncClient.post(Urls.command_appliance_info_modify, new DeviceRequest().modifyApplianceInfo(this.deviceId, this.deviceName, this.description), new MSmartFamilyDeviceManagerImpl$13$2(this, new MSmartFamilyDeviceManagerImpl$13$1(this).getType()));
            }

            if(this.error == null) {
                vDevice.setName(this.deviceName);
                vDevice.setDescription(this.description);
                MSmartFamilyDeviceManagerImpl.getDeviceDbManager().updateDevice(vDevice.getDeviceEntity());
            }

            vError = this.error;
        }
        else {
            // No device has this id, so the task fails with error 4063 without touching the
            // database.
            vError = new MSmartError(4063);
        }

        return vError;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartError failure = (MSmartError)result;
        super.onPostExecute(failure);
        if(failure == null) {
            LogUtils.d("MSmartFamilyDeviceManagerImpl", "modify device success");
            this.listener.onComplete();
        }
        else {
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "modify device failed: " + failure.toString());
            Util.callOnFailure(this.listener, failure);
        }
    }
}
