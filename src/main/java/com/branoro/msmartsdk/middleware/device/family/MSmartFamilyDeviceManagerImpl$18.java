/*
 * Prepares a device for voice configuration, then starts it. doInBackground finds the device with
 * the given SSID, removes it from the current family and unbinds it. For an activated device with
 * a device id, it also posts a delete request whose handler may store an error on the shared error
 * field. onPostExecute then passes the SSID, password and user id to the manager's voice
 * configuration manager, with a callback that forwards progress and the final result to the status
 * and map listeners.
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

final class MSmartFamilyDeviceManagerImpl$18 extends AsyncTask {
    final MSmartFamilyDeviceManagerImpl manager;
    final String ssid;
    final String password;
    final String userId;
    final MSmartStatusNotifyListener statusListener;
    final MSmartMapListener mapListener;
    DataDevice device;
    MSmartError error;

    MSmartFamilyDeviceManagerImpl$18(MSmartFamilyDeviceManagerImpl impl, String ssid, String password, String userId, MSmartStatusNotifyListener statusListener, MSmartMapListener mapListener) {
        super();
        this.manager = impl;
        this.device = null;
        this.error = null;
        this.ssid = ssid;
        this.password = password;
        this.userId = userId;
        this.statusListener = statusListener;
        this.mapListener = mapListener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String vSSID = this.ssid;
        Iterator vDeviceIter = MSmartFamilyDeviceManagerImpl.getDeviceList(this.manager).iterator();
        while(vDeviceIter.hasNext()) {
            DataDevice vDevice = (DataDevice)vDeviceIter.next();
            // SSIDs match ignoring case and the first match is used; the delete handler later
            // reads the chosen device from this field.
            if(vDevice.getSSID().equalsIgnoreCase(vSSID)) {
                this.device = vDevice;
                break;
            }
        }

        MSmartError vError;
        if(this.device != null) {
            // Drop the previous binding of this device before configuring it again.
            MSmartFamilyDeviceManagerImpl.removeDeviceFromFamily(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId(), this.device.getSN());
            MSmartFamilyDeviceManagerImpl.unbindDevice(this.device);
            if(this.device.isActivated()) {
                // An activated device without a decoded id gets error 1002 and no delete request.
                if(TextUtils.isEmpty(this.device.getDecDeviceId())) {
                    LogUtils.e("MSmartFamilyDeviceManagerImpl", "deviceId is null");
                    vError = new MSmartError(1002);
                }
                else {
                    SyncClient.post(Urls.command_appliance_delete, this.manager.deviceRequest.deleteAppliance(this.device.getDecDeviceId()), new MSmartFamilyDeviceManagerImpl$18$2(this, new MSmartFamilyDeviceManagerImpl$18$1(this).getType()));
                    vError = this.error;
                }
            }
            else {
                // A device that was never activated is not deleted on the server, so the result is
                // null.
                vError = null;
            }
        }
        else {
            // No device has this SSID, so the result is error 4063.
            vError = new MSmartError(4063);
        }

        return vError;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(((MSmartError)result));
        this.manager.configureVoiceDeviceManager.startConfigure(this.ssid, this.password, this.userId, "", new MSmartFamilyDeviceManagerImpl$18$3(this));
    }
}
