/*
 * Finds, on a background thread, the manager's device whose SSID matches the given one, removes it
 * from the current family, unbinds it and, if it was activated, deletes it on the server through a
 * synchronous post. onPostExecute then starts addMscDeviceManager's configuration with ssid, bind,
 * key and token. The callback $20$3 reports that configuration to listener. The fields device and
 * error are shared with the response handler $20$2, which fills error during the post.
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

import java.util.Iterator;

final class MSmartFamilyDeviceManagerImpl$20 extends AsyncTask {

    MSmartFamilyDeviceManagerImpl$20(MSmartFamilyDeviceManagerImpl manager, String ssid, String bind, String key, String token, MSmartMapListener listener) {
        super();
        this.manager = manager;
        this.ssid = ssid;
        this.bind = bind;
        this.key = key;
        this.token = token;
        this.listener = listener;
        this.device = null;
        this.error = null;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        Iterator iterator = MSmartFamilyDeviceManagerImpl.getDeviceList(manager).iterator();
        // Stops at the first device whose SSID equals ssid ignoring case. If none matches, device
        // stays null.
        do {
            if (!iterator.hasNext())
                break;
            DataDevice dataDevice = (DataDevice)iterator.next();
            if (!dataDevice.getSSID().equalsIgnoreCase(ssid))
                continue;
            device = dataDevice;
            break;
        } while (true);
        if (device != null) {
            // Removal from the family and unbinding happen before the activation check, so an
            // inactive match is still detached locally.
            MSmartFamilyDeviceManagerImpl.removeDeviceFromFamily(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId(), device.getSN());
            MSmartFamilyDeviceManagerImpl.unbindDevice(device);
            // An inactive device has no server-side record to delete, so the task returns null
            // without a request.
            if (!device.isActivated())
                return null;
            if (TextUtils.isEmpty(device.getDecDeviceId())) {
                LogUtils.e("MSmartFamilyDeviceManagerImpl", "deviceId is null");
                // Error 1002 is returned when an activated device has an empty decoded device id,
                // and the delete is not sent.
                return new MSmartError(1002);
            }
            // The request runs synchronously; a failure is stored in error by the handler
            SyncClient.post(Urls.command_appliance_delete, manager.deviceRequest.deleteAppliance(device.getDecDeviceId()), new MSmartFamilyDeviceManagerImpl$20$2(this, (new MSmartFamilyDeviceManagerImpl$20$1(this)).getType()));
            // This is null after a successful delete, otherwise the error $20$2 stored.
            return error;
        } else {
            // Error 4063 is returned when no listed device matched the SSID.
            return new MSmartError(4063);
        }
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The cast cannot fail, because doInBackground returns only null or an MSmartError.
        super.onPostExecute((MSmartError)obj);

        // The value bind goes where $19 passes a password, and token fills the fourth slot.
        // Configuration starts regardless of the background result.
        manager.addMscDeviceManager.startConfigure(ssid, bind, key, token, new MSmartFamilyDeviceManagerImpl$20$3(this));
    }

    DataDevice device;
    MSmartError error;
    final String token;
    final MSmartMapListener listener;
    final MSmartFamilyDeviceManagerImpl manager;
    final String bind;
    final String key;
    final String ssid;

}
