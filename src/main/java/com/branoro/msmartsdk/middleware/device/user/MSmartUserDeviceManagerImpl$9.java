/*
 * Unbinds the device with a matching SSID and then configures it through the manager's
 * manual-switch configurator. The background step finds the device in the device list, removes its
 * cache entry and, if it is activated, posts a blocking unbind whose handler sets the shared error
 * field. onPostExecute starts configuration with the stored credentials and reports the result
 * only to the map listener, so no status listener or account key is involved.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

final class MSmartUserDeviceManagerImpl$9 extends AsyncTask
{
    /**
     * First device whose SSID matches ssid ignoring case, or null.
     */
    DataDevice device;
    /**
     * Null unless a lookup, id check or unbind request fails.
     */
    MSmartError error;
    final MSmartUserDeviceManagerImpl manager;
    final String region;
    final String ssid;
    final String password;
    final String token;
    final MSmartMapListener mapListener;
    
    /**
     * params are unused; the returned error is what onPostExecute receives.
     */
    protected final Object doInBackground(Object params[])
    {
        // For example, ssid "AC_12" matches a device with SSID "ac_12"; the loop stops at the
        // first hit.
        for (DataDevice dataDevice : MSmartUserDeviceManagerImpl.getDeviceList()) {  
            if (dataDevice.getSSID().equalsIgnoreCase(ssid)) {  
                device = dataDevice;  
                break;  
            }  
        }
        if(device != null)
        {
            // The cache entry goes before the server call, so a failed unbind still leaves the
            // device uncached.
            MSmartUserDeviceManagerImpl.removeCachedDevice(MSmartUserDeviceManagerImpl.getUserId(), device.getSN());
            MSmartUserDeviceManagerImpl.updateDeviceCache(device);
            // An inactive device needs no server unbind, and error stays null.
            if(device.isActivated())
            {	
                // Without a decoded device id the request cannot be built, so error code 1002 is
                // set instead.
                if(TextUtils.isEmpty(device.getDecDeviceId()))
                {
                    LogUtils.e("MSmartUserDeviceManagerImpl", "deviceId is null");
                    error = new MSmartError(1002);
                } else
                {
                    java.lang.reflect.Type type;
                    type = (new TypeToken<BaseResult>() {
                    }).getType();
                    // Synchronous request: the handler sets error before post returns
                    SyncClient.post(Urls.command_appliance_user_unbind, manager.deviceRequest.unbindUserDevice(device.getDecDeviceId()), new BaseJsonHttpResponseHandler<Void>(type) {

                		@Override
                		public void onFailure(MSmartError mSmartError) {
                			LogUtils.e("MSmartUserDeviceManagerImpl", "request delete device failed \uff1a" + "code = " + mSmartError.getErrorCode() + "  msg = " + mSmartError.getErrorMsg());
                            error = mSmartError;							
                		}

                		@Override
                		public void onSuccess(String response, BaseResult<Void> baseresult) {
                			// Local data is removed only after server success: both DAOs drop the
                			// SN, then cache and status are refreshed.
                			MSmartUserDeviceManagerImpl.getUserDeviceDao().deleteUserDeviceBySN(device.getSN());
                			MSmartUserDeviceManagerImpl.getDeviceDao().deleteDeviceByDeviceSnBySingle(device.getSN());
                			MSmartUserDeviceManagerImpl.updateDeviceCache(device);
                			MSmartUserDeviceManagerImpl.updateDeviceStatus(device, false);
                		}  
                	});

                }
            }
        } else
        {
            // No listed device has this SSID, so error code 4063 is set.
            error = new MSmartError(4063);
        }
        return error;
    }

    protected final void onPostExecute(Object obj)
    {
        // The unbind outcome does not decide whether configuration runs.
        super.onPostExecute((MSmartError)obj);
        // Arguments go in the order password, token, region, ssid, which differs from the
        // constructor's order.
        manager.configureDeviceByManualSwitch.start(password, token, region, ssid, new RequestCallback() {

            @Override
            public void onError(MSmartError mSmartError) {
            	 LogUtils.e("MSmartUserDeviceManagerImpl", "configure device failed :" + mSmartError.toString());
                mapListener.onError(mSmartError.getErrorCode(), mSmartError.getErrorMsg());
            }
            
            @Override
            public void onComplete(Object result) {
            	// The result Bundle carries the DataDevice under "configure_device_device"; its
            	// map form is what the listener gets.
            	DataDevice device = (DataDevice) ((Bundle) result).getSerializable("configure_device_device");
                LogUtils.i("MSmartUserDeviceManagerImpl", "configure success : " + device.toString());
                mapListener.onComplete(Util.convertDataDeviceToMap(device, false));
            }
        });
    }

    MSmartUserDeviceManagerImpl$9(MSmartUserDeviceManagerImpl manager, String ssid, String password, String token, String region, MSmartMapListener mapListener)
    {
        super();
        this.manager = manager;
        this.ssid = ssid;
        this.password = password;
        this.token = token;
        this.region = region;
        this.mapListener = mapListener;
        error = null;
        device = null;
    }
}
