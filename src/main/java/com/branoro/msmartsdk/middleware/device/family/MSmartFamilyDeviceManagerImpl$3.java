/*
 * Activates a device named by a QR code on a background thread, then reports the outcome to an
 * MSmartListener on the main thread. doInBackground extracts a serial and an SSID from the code
 * and finds the matching device among the current family's devices. It then posts an activation
 * request followed by an info request. The handlers of those requests, $3$2 and $3$4, share state
 * with the task through the error, applianceId and device fields. onPostExecute calls onComplete
 * when the result is null and Util.callOnFailure otherwise.
 */
package com.branoro.msmartsdk.middleware.device.family;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartFamilyDeviceManagerImpl$3
  extends AsyncTask<Void, Void, MSmartError>
{
  final MSmartFamilyDeviceManagerImpl manager;
  final String val$qrCode;
  final Long val$userId;
  final MSmartListener val$listener;
  MSmartError error = null;
  String applianceId = null;
  DataDevice device = null;

  MSmartFamilyDeviceManagerImpl$3(MSmartFamilyDeviceManagerImpl paramMSmartFamilyDeviceManagerImpl, String paramString, Long paramLong, MSmartListener paramMSmartListener)
  {
    this.manager = paramMSmartFamilyDeviceManagerImpl;
    this.val$qrCode = paramString;
    this.val$userId = paramLong;
    this.val$listener = paramMSmartListener;
  }
  
  protected final MSmartError doInBackground(Void... arg1)
  {
    String localObject = this.manager.getSNFromQRCode(this.val$qrCode);
    String str = this.manager.getSSIDFromQRCode(this.val$qrCode);
    // Only the serial is checked. A null SSID matches no device, and an empty SSID matches only a
    // device whose SSID is empty.
    if (!TextUtils.isEmpty(localObject))
    {
      // Unlike $27 and $33, this search uses getCurrentFamilyDevices, and the first match ignoring
      // case wins.
      for (DataDevice localDataDevice : MSmartFamilyDeviceManagerImpl.getCurrentFamilyDevices()) {
        if (localDataDevice.getSSID().equalsIgnoreCase(str))
        {
          this.device = localDataDevice;
          break;
        }
      }
      if (this.device == null) {
        return new MSmartError(4063);
      }
      // The activation post comes first because its handler sets applianceId, which the next
      // request reads.
      SyncClient.post(Urls.command_appliance_active, this.manager.deviceRequest.mideaActivateDevice(String.valueOf(this.val$userId), localObject, this.device), new MSmartFamilyDeviceManagerImpl$3$2(this, new MSmartFamilyDeviceManagerImpl$3$1(this).getType()));
      // The info request is built with applianceId as it stands after the first post, which is
      // null if activation stored nothing. This overload also receives the current error.
      SyncClient.post(Urls.command_appliance_info_bind_get, this.manager.deviceRequest.appliancesInfoGet(this.applianceId), new MSmartFamilyDeviceManagerImpl$3$4(this, new MSmartFamilyDeviceManagerImpl$3$3(this).getType()), this.error);
      // Null means neither handler stored an error.
      return this.error;
    }
    LogUtils.e("MSmartFamilyDeviceManagerImpl", "encryptSN is null");
    // An empty serial from the QR code gives code 1002 without any request.
    return new MSmartError(1002);
  }
  
  protected final void onPostExecute(MSmartError paramMSmartError)
  {
    super.onPostExecute(paramMSmartError);
    if (paramMSmartError != null)
    {
      LogUtils.e("MSmartFamilyDeviceManagerImpl", "activated device by qrcode failed : " + paramMSmartError.toString());
      Util.callOnFailure(this.val$listener, paramMSmartError);
      return;
    }
    this.val$listener.onComplete();
  }
}
