/*
 * Clears the state of an already known device whose SSID matches, then starts configuring it
 * again. doInBackground finds the device in the manager's device list, removes it from the current
 * family and unbinds it. If the device was activated, it posts an appliance delete with a $27$2
 * handler. onPostExecute then calls configureSoftApDeviceManager.startConfigure with the captured
 * ssid, password, family id, user id and device type. It passes a $27$3 callback that reports
 * progress to statusListener and mapListener.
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

final class MSmartFamilyDeviceManagerImpl$27
  extends AsyncTask<Void, Void, MSmartError>
{
  final MSmartFamilyDeviceManagerImpl manager;
  final String val$ssid;
  final String val$password;
  final String val$familyId;
  final String val$userId;
  final String val$deviceType;
  final MSmartStatusNotifyListener statusListener;
  final MSmartMapListener mapListener;
  /**
   * Read back as the doInBackground result right after the delete post; it stays null unless
   * something sets it during that call.
   */
  MSmartError error = null;
  /**
   * Holds the first device in the manager's list whose SSID equals val$ssid ignoring case, or null
   * if none matches.
   */
  DataDevice device = null;

  MSmartFamilyDeviceManagerImpl$27(MSmartFamilyDeviceManagerImpl paramMSmartFamilyDeviceManagerImpl, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, MSmartStatusNotifyListener paramMSmartStatusNotifyListener, MSmartMapListener paramMSmartMapListener)
  {
    this.manager = paramMSmartFamilyDeviceManagerImpl;
    this.val$ssid = paramString1;
    this.val$password = paramString2;
    this.val$familyId = paramString3;
    this.val$userId = paramString4;
    this.val$deviceType = paramString5;
    this.statusListener = paramMSmartStatusNotifyListener;
    this.mapListener = paramMSmartMapListener;
  }
  
  protected final MSmartError doInBackground(Void... paramVarArgs)
  {
    // The break keeps the first match, so later entries with the same SSID are ignored. getSSID()
    // is dereferenced on every entry scanned before the match.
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
      // Removal from the current family and unbinding happen for every matched device, activated
      // or not, before any server call.
      MSmartFamilyDeviceManagerImpl.removeDeviceFromFamily(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId(), this.device.getSN());
      MSmartFamilyDeviceManagerImpl.unbindDevice(this.device);
      if (this.device.isActivated())
      {
        // An activated device with an empty getDecDeviceId value cannot be named in the delete
        // request, so the result is code 1002 and no post is made.
        if (TextUtils.isEmpty(this.device.getDecDeviceId()))
        {
          LogUtils.e("MSmartFamilyDeviceManagerImpl", "deviceId is null");
          localMSmartError = new MSmartError(1002);
        }
        else
        {
          // an already activated device is deleted on the server before it is configured again
          SyncClient.post(Urls.command_appliance_delete, this.manager.deviceRequest.deleteAppliance(this.device.getDecDeviceId()), new MSmartFamilyDeviceManagerImpl$27$2(this, new MSmartFamilyDeviceManagerImpl$27$1(this).getType()));
          // The result is whatever error holds once post returns; null means no failure was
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
      // No device in the list has that SSID, so the result is code 4063.
      localMSmartError = new MSmartError(4063);
    }
    return localMSmartError;
  }
  
  protected final void onPostExecute(MSmartError paramMSmartError)
  {
    super.onPostExecute(paramMSmartError);
    // Configuration starts whatever doInBackground returned; paramMSmartError is passed only to
    // super.
    this.manager.configureSoftApDeviceManager.startConfigure(this.val$ssid, this.val$password, this.val$familyId, this.val$userId, this.val$deviceType, new MSmartFamilyDeviceManagerImpl$27$3(this));
  }
}
