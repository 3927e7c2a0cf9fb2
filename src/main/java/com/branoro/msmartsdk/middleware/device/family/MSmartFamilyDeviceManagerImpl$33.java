/*
 * Clears the state of an already known device whose SSID matches, then starts configuring it again
 * through addNewDeviceManager. doInBackground finds the device in the manager's list, removes it
 * from the current family and unbinds it. If the device was activated, it posts an appliance
 * delete whose $33$2 handler records a failure in error or updates the device state on success.
 * onPostExecute calls startConfigure with ssid, family id, user id, two empty strings and a $33$3
 * progress callback.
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

final class MSmartFamilyDeviceManagerImpl$33
  extends AsyncTask<Void, Void, MSmartError>
{
  final MSmartFamilyDeviceManagerImpl manager;
  final String val$ssid;
  final String val$familyId;
  final String val$userId;
  final MSmartStatusNotifyListener statusListener;
  final MSmartMapListener mapListener;
  /**
   * Set by $33$2 on a delete failure and read back as the result right after the post; otherwise
   * it stays null.
   */
  MSmartError error = null;
  /**
   * Holds the first device in the manager's list whose SSID equals val$ssid ignoring case, or null
   * if none matches.
   */
  DataDevice device = null;

  MSmartFamilyDeviceManagerImpl$33(MSmartFamilyDeviceManagerImpl paramMSmartFamilyDeviceManagerImpl, String paramString1, String paramString2, String paramString3, MSmartStatusNotifyListener paramMSmartStatusNotifyListener, MSmartMapListener paramMSmartMapListener)
  {
    this.manager = paramMSmartFamilyDeviceManagerImpl;
    this.val$ssid = paramString1;
    this.val$familyId = paramString2;
    this.val$userId = paramString3;
    this.statusListener = paramMSmartStatusNotifyListener;
    this.mapListener = paramMSmartMapListener;
  }
  
  protected final MSmartError doInBackground(Void... paramVarArgs)
  {
    for (DataDevice localDataDevice : MSmartFamilyDeviceManagerImpl.getDeviceList(this.manager)) {
      if (localDataDevice.getSSID().equalsIgnoreCase(this.val$ssid))
      {
        this.device = localDataDevice;
        break;
      }
    }
    MSmartError localMSmartError;
    if (this.device != null)
    {
      // Removal from the current family and unbinding happen for every matched device, before any
      // server call.
      MSmartFamilyDeviceManagerImpl.removeDeviceFromFamily(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId(), this.device.getSN());
      MSmartFamilyDeviceManagerImpl.unbindDevice(this.device);
      if (this.device.isActivated())
      {
        // An activated device with an empty getDecDeviceId value gives code 1002, and no delete is
        // posted.
        if (TextUtils.isEmpty(this.device.getDecDeviceId()))
        {
          LogUtils.e("MSmartFamilyDeviceManagerImpl", "deviceId is null");
          localMSmartError = new MSmartError(1002);
        }
        else
        {
          // an already activated device is deleted on the server before it is configured again
          SyncClient.post(Urls.command_appliance_delete, this.manager.deviceRequest.deleteAppliance(this.device.getDecDeviceId()), new MSmartFamilyDeviceManagerImpl$33$2(this, new MSmartFamilyDeviceManagerImpl$33$1(this).getType()));
          // The result is whatever $33$2 stored once post returns; null means no failure was
          // recorded.
          localMSmartError = this.error;
        }
      }
      else
      {
        // A device that was never activated needs no server delete, so the result is null.
        localMSmartError = null;
      }
    }
    else
    {
      // No device has that SSID, so the result is code 4063.
      localMSmartError = new MSmartError(4063);
    }
    return localMSmartError;
  }
  
  protected final void onPostExecute(MSmartError paramMSmartError)
  {
    super.onPostExecute(paramMSmartError);
    // Configuration starts whatever doInBackground returned, and the last two string arguments are
    // passed as empty strings.
    this.manager.addNewDeviceManager.startConfigure(this.val$ssid, this.val$familyId, this.val$userId, "", "", new MSmartFamilyDeviceManagerImpl$33$3(this));
  }
}
