/*
 * Binds a device to the current user from a scanned QR code. In the background it derives a serial
 * number and posts the bind request, and the response handler writes either device or error into
 * this task; onPostExecute then reports one of them to the map listener.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

final class BindQrCodeTask extends AsyncTask
{

    BindQrCodeTask(MSmartUserDeviceManagerImpl pMSmartUserDeviceManagerImpl, String pString, MSmartMapListener pMSmartMapListener)
    {
        manager = pMSmartUserDeviceManagerImpl;
        qrCode = pString;
        mapListener = pMSmartMapListener;
    }

    protected final Object doInBackground(Object aobj[])
    {
        // The serial number is taken from the raw QR text and is the only input to the bind
        // request body.
        String s = Util.getSNFromQRCode(qrCode);
        SyncClient.post(Urls.command_appliance_user_2g_bind, manager.deviceRequest.bindUser2GDevice(s), new BindQrCodeTaskResponseHandler(this, (new BindQrCodeTaskType(this)).getType()));
        return error;
    }

    protected final void onPostExecute(Object obj)
    {
        MSmartError msmarterror = (MSmartError)obj;
        super.onPostExecute(msmarterror);
        // A null error is read as success, so the result map is built from the device the handler
        // stored, using the true flag.
        if(msmarterror == null)
            mapListener.onComplete(Util.convertDataDeviceToMap(device, true));
        else
            mapListener.onError(msmarterror.getErrorCode(), msmarterror.getErrorMsg());
    }

    MSmartError error = null;
    DataDevice device = null;
    MSmartMapListener mapListener;
    final MSmartUserDeviceManagerImpl manager;
    String qrCode;
}
