/*
 * Binds a 2G device identified by a QR code to the current family in the background and reports
 * the bound device, or the failure, to a map listener on the UI thread. doInBackground posts the
 * bind request and lets the response handler fill device or error. onPostExecute then picks the
 * listener callback by whether error was set.
 */
package com.branoro.msmartsdk.middleware.device.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

final class MSmartFamilyDeviceManagerImpl$4 extends AsyncTask<Void, Void, MSmartError>
{
  final MSmartFamilyDeviceManagerImpl manager;
  final String qrCode;
  final MSmartMapListener listener;
  DataDevice device = null;
  MSmartError error = null;

  MSmartFamilyDeviceManagerImpl$4(MSmartFamilyDeviceManagerImpl manager, String qrCode, MSmartMapListener listener)
  {
    this.manager = manager;
    this.qrCode = qrCode;
    this.listener = listener;
  }

  @Override
  protected final MSmartError doInBackground(Void... params)
  {
    String snFromQRCode = Util.getSNFromQRCode(this.qrCode);
    // the response handler stores the bound device or the failure
    SyncClient.post(Urls.command_appliance_2g_bind, this.manager.deviceRequest.bind2GDevice(snFromQRCode, String.valueOf(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId())), new MSmartFamilyDeviceManagerImpl$4$2(this, new MSmartFamilyDeviceManagerImpl$4$1(this).getType()));
    // Null means the handler recorded no failure, which onPostExecute treats as success and
    // answers with the device map.
    return this.error;
  }

  @Override
  protected final void onPostExecute(MSmartError result)
  {
    super.onPostExecute(result);
    if (result == null)
    {
      this.listener.onComplete(Util.convertDataDeviceToMap(this.device, true));
      return;
    }
    this.listener.onError(result.getErrorCode(), result.getErrorMsg());
  }
}
