/*
 * Runs in the background to find a known device whose SSID matches the given one, detach it from
 * the current family locally and, if it was activated, ask the server to delete it. It then starts
 * a fresh network configuration for that SSID on the UI thread. The device and error fields are
 * shared with the response handler created for the delete call, which writes a failure into error
 * while the post runs.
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

final class MSmartFamilyDeviceManagerImpl$34
  extends AsyncTask<Void, Void, MSmartError>
{
  final MSmartFamilyDeviceManagerImpl manager;
  final String ssid;
  final String password;
  final String firstConfigOption;
  final String secondConfigOption;
  final MSmartStatusNotifyListener statusListener;
  final MSmartMapListener mapListener;
  /**
   * Set by the SSID search and left null when nothing matches, which selects the 4063 result.
   */
  DataDevice device = null;
  /**
   * Written by the delete response handler and read back as the result right after the post
   * returns.
   */
  MSmartError error = null;

  MSmartFamilyDeviceManagerImpl$34(MSmartFamilyDeviceManagerImpl manager, String ssid, String password, String firstConfigOption, String secondConfigOption, MSmartStatusNotifyListener statusListener, MSmartMapListener mapListener)
  {
    this.manager = manager;
    this.ssid = ssid;
    this.password = password;
    this.firstConfigOption = firstConfigOption;
    this.secondConfigOption = secondConfigOption;
    this.statusListener = statusListener;
    this.mapListener = mapListener;
  }

  @Override
  protected final MSmartError doInBackground(Void... params)
  {
    // Linear scan of the manager's device list where the first case-insensitive SSID match wins,
    // so with duplicate SSIDs only the earliest entry is handled.
    Iterator deviceIterator = MSmartFamilyDeviceManagerImpl.getDeviceList(this.manager).iterator();
    while (deviceIterator.hasNext())
    {
      DataDevice candidate = (DataDevice)deviceIterator.next();
      if (candidate.getSSID().equalsIgnoreCase(this.ssid))
      {
        this.device = candidate;
        break;
      }
    }
    MSmartError result;
    if (this.device != null)
    {
      // Local removal and unbinding happen before any server call, so they take effect even if the
      // server delete later fails.
      MSmartFamilyDeviceManagerImpl.removeDeviceFromFamily(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId(), this.device.getSN());
      MSmartFamilyDeviceManagerImpl.unbindDevice(this.device);
      if (this.device.isActivated())
      {
        if (TextUtils.isEmpty(this.device.getDecDeviceId()))
        {
          LogUtils.e("MSmartFamilyDeviceManagerImpl", "deviceId is null");
          result = new MSmartError(1002);
        }
        else
        {
          // the response handler records a failure in error
          SyncClient.post(Urls.command_appliance_delete, this.manager.deviceRequest.deleteAppliance(this.device.getDecDeviceId()), new MSmartFamilyDeviceManagerImpl$34$2(this, new MSmartFamilyDeviceManagerImpl$34$1(this).getType()));
          result = this.error;
        }
      }
      else
      {
        // A device that was never activated has nothing to delete on the server, so the local
        // removal alone returns null.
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
    // The result only reaches the superclass, so configuration starts in every case, with an empty
    // string as the fifth argument.
    this.manager.addNewDeviceManager.startConfigure(this.ssid, this.password, this.firstConfigOption, this.secondConfigOption, "", new MSmartFamilyDeviceManagerImpl$34$3(this));
  }
}
