/*
 * Clears any existing binding for the device whose SSID matches, then starts soft-AP configuration
 * of that device. doInBackground runs off the main thread: it looks the device up in the manager's
 * device list, drops it from the cache and, for an activated device, sends a blocking unbind
 * request whose handler writes into the shared error field. onPostExecute then hands ssid,
 * password, token, region and accountKey to the manager's soft-AP configurator and forwards the
 * outcome to the map and status listeners.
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
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

final class MSmartUserDeviceManagerImpl$8 extends AsyncTask
{
    /**
     * First entry in the device list whose SSID equals ssid ignoring case; stays null when none
     * matches.
     */
    DataDevice device;
    /**
     * Outcome of the background step; null means no failure was recorded, which includes an
     * inactive device for which no unbind is sent.
     */
    MSmartError error;
    final MSmartUserDeviceManagerImpl manager;
    final String region;
    final String ssid;
    final String password;
    final String token;
    final MSmartStatusNotifyListener statusListener;
    final MSmartMapListener mapListener;
    final String accountKey;
    
    /**
     * params are ignored, and every input comes from the constructor. The returned error becomes
     * onPostExecute's argument.
     */
    protected final Object doInBackground(Object params[])
    {
    	// Matching ignores case, so ssid "home_ap" finds a device stored as "Home_AP"; the first
    	// match wins.
    	for (DataDevice dataDevice : MSmartUserDeviceManagerImpl.getDeviceList()) {  
            if (dataDevice.getSSID().equalsIgnoreCase(ssid)) {  
                device = dataDevice;  
                break;  
            }  
        }
        if(device != null)
        {
            // The cache entry is removed for the current user before any server call, so it is
            // gone even if the unbind later fails.
            MSmartUserDeviceManagerImpl.removeCachedDevice(MSmartUserDeviceManagerImpl.getUserId(), device.getSN());  
            MSmartUserDeviceManagerImpl.updateDeviceCache(device);  
            if(device.isActivated())
            {	
                // The unbind request needs the decoded device id; without it no request is sent
                // and error code 1002 is returned.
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
                    SyncClient.post(Urls.command_appliance_user_unbind, manager.deviceRequest.unbindUserDevice(device.getDecDeviceId()), new BaseJsonHttpResponseHandler(type) {

                		@Override
                		public void onFailure(MSmartError mSmartError) {
                			LogUtils.e("MSmartUserDeviceManagerImpl", "request delete device failed \uff1a" + "code = " + mSmartError.getErrorCode() + "  msg = " + mSmartError.getErrorMsg());
                            error = mSmartError;							
                		}

                		public void onSuccess(String response, BaseResult baseresult) {
                			// Local rows are deleted only after the server accepts the unbind:
                			// both DAOs drop this SN, then the cache is refreshed and the status
                			// is updated with false.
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
            // No device in the list has this SSID, so error code 4063 is returned.
            error = new MSmartError(4063);
        }
        return error;
    }
    
    protected final void onPostExecute(Object obj)
    {
        
    	// Runs on the main thread. The unbind result only reaches the superclass, and
    	// configuration below starts whether or not error is set.
    	super.onPostExecute((MSmartError)obj);
        manager.configureSoftApDeviceManager.startConfigure(ssid, password, token, region, accountKey, new RequestCallback() {

            @Override
            public void onError(MSmartError mSmartError) {
            	 LogUtils.e("MSmartUserDeviceManagerImpl", "configure device failed :" + mSmartError.toString());
                mapListener.onError(mSmartError.getErrorCode(), mSmartError.getErrorMsg());
            }
            
            @Override
            public void onComplete(Object result) {
            	// The configurator's Bundle must hold the configured DataDevice under
            	// "configure_device_device"; the map and status listeners both read from it.
            	DataDevice device = (DataDevice) ((Bundle) result).getSerializable("configure_device_device");
                LogUtils.i("MSmartUserDeviceManagerImpl", "configure success : " + device.toString());
                mapListener.onComplete(Util.convertDataDeviceToMap(device, false));
                statusListener.onStatusChanged(device.getSN(), device.getMSmartDeviceStatus());
            }
        });
    }

    MSmartUserDeviceManagerImpl$8(MSmartUserDeviceManagerImpl manager, String ssid, String password, String token, String region, String accountKey, MSmartStatusNotifyListener statusListener, MSmartMapListener mapListener)
    {
        super();
        this.manager = manager;
        this.ssid = ssid;
        this.password = password;
        this.token = token;
        this.region = region;
        this.accountKey = accountKey;
        this.statusListener = statusListener;
        this.mapListener = mapListener;
        error = null;
        device = null;
    }
}
