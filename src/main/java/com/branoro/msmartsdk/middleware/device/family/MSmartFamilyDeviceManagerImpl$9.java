/*
 * Deletes a device found by its decimal id among the manager's known devices and reports the
 * outcome to a listener on the UI thread. An activated device is deleted on the server first, and
 * the response handler does the local cleanup only after the server accepts. A device that was
 * never activated is cleaned up locally at once. The device and error fields are shared with that
 * handler.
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

import java.util.Iterator;

final class MSmartFamilyDeviceManagerImpl$9 extends AsyncTask<Void, Void, MSmartError>
{
  final MSmartFamilyDeviceManagerImpl manager;
  final String deviceId;
  final MSmartListener listener;
  DataDevice device = null;
  MSmartError error = null;

  MSmartFamilyDeviceManagerImpl$9(MSmartFamilyDeviceManagerImpl manager, String deviceId, MSmartListener listener)
  {
    this.manager = manager;
    this.deviceId = deviceId;
    this.listener = listener;
  }

  @Override
  protected final MSmartError doInBackground(Void... params)
  {
    Iterator deviceIterator = MSmartFamilyDeviceManagerImpl.getDeviceList(this.manager).iterator();
    while (deviceIterator.hasNext())
    {
      DataDevice candidate = (DataDevice)deviceIterator.next();
      // The id comparison ignores case and the first match wins, while no match leaves device
      // null, which yields the 4063 error.
      if (candidate.getDecDeviceId().equalsIgnoreCase(this.deviceId))
      {
        this.device = candidate;
        break;
      }
    }
    MSmartError result;
    if (this.device != null)
    {
      if (this.device.isActivated())
      {
        // An empty id can only reach this point when the caller passed an empty id that matched,
        // and it is rejected with 1002 before any request is made.
        if (TextUtils.isEmpty(this.device.getDecDeviceId()))
        {
          result = new MSmartError(1002);
        }
        else
        {
          // the response handler records a failure in error
          SyncClient.post(Urls.command_appliance_delete, this.manager.deviceRequest.deleteAppliance(this.device.getDecDeviceId()), new MSmartFamilyDeviceManagerImpl$9$2(this, new MSmartFamilyDeviceManagerImpl$9$1(this).getType()));
          // Reads the failure the handler stored, so null here means the handler recorded no
          // failure.
          result = this.error;
        }
      }
      else
      {
        LogUtils.d("MSmartFamilyDeviceManagerImpl", "delete device and the device not activated!");
        MSmartFamilyDeviceManagerImpl.removeDeviceFromFamily(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId(), this.device.getSN());
        MSmartFamilyDeviceManagerImpl.unbindDevice(this.device);
        MSmartFamilyDeviceManagerImpl.updateDeviceState(this.device, false);
        result = null;
      }
    }
    else
    {
      result = new MSmartError(4063);
    }
    return result;
  }

  @Override
  protected final void onPostExecute(MSmartError result)
  {
    super.onPostExecute(result);
    if (result == null)
    {
      LogUtils.d("MSmartFamilyDeviceManagerImpl", "delete device success");
      this.listener.onComplete();
      return;
    }
    LogUtils.e("MSmartFamilyDeviceManagerImpl", "delete device failed: " + result.toString());
    // Failures go through Util.callOnFailure rather than calling a listener method directly.
    Util.callOnFailure(this.listener, result);
  }
}
