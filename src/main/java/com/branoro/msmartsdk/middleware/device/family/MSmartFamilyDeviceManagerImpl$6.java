/*
 * Fetches the full device list from the server in the background and hands it, or an error, to a
 * list listener on the UI thread. The response handler writes into the deviceList and error fields
 * shared with this task, and doInBackground returns error once the post call has returned.
 */
package com.branoro.msmartsdk.middleware.device.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MSmartFamilyDeviceManagerImpl$6 extends AsyncTask<Void, Void, MSmartError>
{
  final MSmartFamilyDeviceManagerImpl manager;
  final MSmartListListener listener;
  MSmartError error = null;
  /**
   * Starts empty, so a successful reply with no homes gives the listener an empty list rather than
   * null.
   */
  List<Map<String, Object>> deviceList = new ArrayList();

  MSmartFamilyDeviceManagerImpl$6(MSmartFamilyDeviceManagerImpl manager, MSmartListListener listener)
  {
    this.manager = manager;
    this.listener = listener;
  }

  @Override
  protected final MSmartError doInBackground(Void... params)
  {
    // the response handler fills deviceList or records a failure in error
    SyncClient.post(Urls.command_appliance_home_list_get, this.manager.deviceRequest.getAllApplianceList(), new MSmartFamilyDeviceManagerImpl$6$2(this, new MSmartFamilyDeviceManagerImpl$6$1(this).getType()));
    return this.error;
  }

  @Override
  protected final void onPostExecute(MSmartError result)
  {
    super.onPostExecute(result);
    if (result == null)
    {
      this.listener.onComplete(this.deviceList);
      return;
    }
    this.listener.onError(result.getErrorCode(), result.getErrorMsg());
  }
}
