/*
 * Routes application data messages to the user's bound appliances, either over a local TCP link or
 * through a cloud request, and tracks each appliance's LAN and WAN online state. initialize()
 * reads the user's devices from the database into allDevices and channels, both keyed by serial
 * number, marks them offline and asks the cloud for WAN status in one batch request. After that,
 * EventBus events, TCP listener callbacks and a periodic UDP broadcast callback keep the maps
 * current: channels, allDevices, the sn-to-real-id map mDevSnRealIDMap and the id-to-sn map
 * deviceIdToSnMap. sendDataMessage resolves a device id to a DeviceChannel, picks LAN or WAN, then
 * encrypts and sends. Replies arrive through onReceive or the WAN callback and are passed to the
 * MSmartTransportManagerProxy. initialize() must run before sends or events, and release() undoes
 * it.
 */
package com.branoro.msmartsdk.middleware.transport.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.InternalAsyncHandle;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.configure.InternalHandleInterface;
import com.branoro.msmartsdk.common.configure.InternalRequest;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.event.MakeApplianceReactivateEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.PushApplianceStatusReportEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelSuccessEvent;
import com.branoro.msmartsdk.common.event.UpdateLocalDeviceIDEvent;
import com.branoro.msmartsdk.common.event.WifiConnectivityChangeEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.ApplianceBatchInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.socket.DeviceChannel;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.common.net.socket.OnChannelTcpListener;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.plugin.TransportUtil;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.middleware.transport.ITransportManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description 用户设备对应的传输管理 <BR/>
 */
public class UserTransportManager implements IReceiver, OnChannelTcpListener, ITransportManager {

	/**
	 * Runs every asynchronous request made here: the batch status query and the LAN and WAN sends.
	 * It is created in initialize() and its pending requests are cancelled in release().
	 */
	private InternalClient client;
	/**
	 * Holds the LAN and WAN encryption used on outgoing payloads; both are keyed on the device id
	 * chosen by sendDataMessage or sendWanData.
	 */
	private SecurityUtils securityUtils;
	/**
	 * One DeviceChannel per serial number. loadDevicesFromDb rebuilds it, the online events add to
	 * it, and the offline, remove and reactivate handlers take entries out. A concurrent map lets
	 * the loops over values() in sendDataMessage and the push handler run while entries are added
	 * or removed.
	 */
	private ConcurrentHashMap<String, DeviceChannel> channels;

	// find all devices from sql
	private Map<String, DataDevice> allDevices;

	/**
	 * Application context taken from MSmartSDK. DeviceChannel construction and the client need it,
	 * and release() sets it back to null.
	 */
	private Context context;

	// sn - real deviceId reported by the lan broadcast
	private Map<String, String> mDevSnRealIDMap = new HashMap<>();
	// map deviceId - sn
	private Map<String, String> deviceIdToSnMap = new HashMap<>();

	/**
	 * Gets only the failures that sendDataMessage detects before sending. Results and failures of
	 * sends that were actually dispatched go to the transport manager proxy.
	 */
	private MSmartTransportDataListener dataListener;

	//发现设备
    private RequestCallback<Bundle> broadcastCallback;

	/**
	 * The context check comes first because every later step (channels, database, client) needs
	 * it. The class registers on EventBus before loading so that its onEventMainThread handlers
	 * get events. The UDP broadcast listener starts only when Wi-Fi is already up; otherwise a
	 * later WifiConnectivityChangeEvent registers it and reloads the devices.
	 */
	public void initialize() {
		context = MSmartSDK.getInstance().getAppContext();
		if(context == null)
			throw new NullPointerException("MSmartSDK is not initialized !");

		client = new InternalClient(false);
		securityUtils = new SecurityUtils();

		EventBus.getDefault().register(this);

		if (WifiConnectivityManager.getInstance().isWifiConnected())
			registerBroadcast();

		loadDevicesFromDb();
	}
	
	/**
	 * Replaces allDevices and channels with fresh maps built from the database rows of the current
	 * user. deviceIdToSnMap and mDevSnRealIDMap are only added to here, so entries from earlier
	 * loads stay. The method runs again on every Wi-Fi reconnect.
	 */
	private void loadDevicesFromDb() {
		allDevices = new ConcurrentHashMap<String, DataDevice>();
		// The user id is read from shared preferences. It defaults to -1 when no id has been
		// saved, and the query then runs with -1.
		long userId = (Long)SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, -1L);
		List<DataDevice> devices = DBManager.getInstance().getUserDeviceDB().queryAllDevicesByUeserId(userId);

		// Keyed by serial number, so if two rows share an sn, the later row replaces the earlier
		// one in allDevices.
		for (DataDevice device : devices) {
			allDevices.put(device.getSN(), device);
			deviceIdToSnMap.put(device.getDecDeviceId(), device.getSN());
		}
		
		List<String> deviceIds = new ArrayList<String>();
		for (DataDevice device : devices) {
			// Both online flags are reset to false in the database on every load. Stale status
			// stays hidden until the batch reply or a TCP connect sets a flag again through
			// updateWanOnlineStatus or updateLanOnlineStatus.
			DBManager.getInstance().getDeviceDB().updateWanOnlineStatusBySingle(device.getSN(), false);
			DBManager.getInstance().getDeviceDB().updateLanOnlineStatusBySingle(device.getSN(), false);
			deviceIds.add(device.getDecDeviceId());
		}
		
		// initial DeviceChannels from db
		channels = new ConcurrentHashMap<String, DeviceChannel>();
		// The channel is given this object as both its IReceiver and its OnChannelTcpListener.
		// Decoded frames therefore come back to onReceive, and TCP state changes come back to
		// onConnected and onDisconnected.
		for (DataDevice device : devices)
			channels.put(device.getSN(), new DeviceChannel(context, device, this, this));

		// request devices' wan online status
		if (deviceIds.size() > 0) {
			// BatchInfoRequest filters the id list again before posting, so the request may cover
			// fewer devices than deviceIds.
			client.execute(context, new BatchInfoRequest(deviceIds, new InternalAsyncHandle() {

				@Override
				public void onSuccess(Bundle bundle) {
					LogUtils.i("UserTransportManager", "update device info success : " + bundle.toString());

					// BatchInfoRequest.runRequest stores the list under the key "resultList".
					List<ApplianceInfoGetResult> resultList = (List<ApplianceInfoGetResult>) bundle.getSerializable("resultList");
					
					// Each cloud result is matched to a loaded device by serial number. Because
					// LAN status was just reset to false, a result with online=true normally flips
					// the overall flag and sends a 6000 status notification.
					for (ApplianceInfoGetResult result : resultList) {
						for (DataDevice device : devices) {
							if (device.getSN().equals(result.getSn())) {
								LogUtils.i("UserTransportManager", "appliance batch info,the device sn =" +result.getSn()+" , wanOnline = "+result.isOnline()); 
								updateWanOnlineStatus(device.getSN(), result.isOnline(),true);
								break;
							}
						}
					}
				}

				@Override
				public void onFailure(Bundle bundle) {
					MSmartError error = (MSmartError)bundle.getSerializable(Code.BUNDLE_KEY_ERROR);
					LogUtils.e("UserTransportManager", "update device info failed : " + error.toString());
				}
			}));
		}
	}
	
	@Override
	public void setDataResponseListener(MSmartTransportDataListener listener) {
		dataListener = listener;
	}

	/**
	 * Returns the message id actually used, or -1 when the send fails before dispatch; in that
	 * case dataListener also gets the error. Input is rejected when the id is empty, the data is
	 * null or shorter than 10 bytes, or messageId is negative. A messageId of 0 is valid and means
	 * a new id is generated. For example, (id, 0, 12 bytes) may return a generated id, while (id,
	 * -3, ...) returns -1.
	 */
	@Override
	public int sendDataMessage(String deviceId, short messageId, byte[] data, boolean preferWan) {
		short _messageId = -1;
		if (TextUtils.isEmpty(deviceId) || data == null || data.length < 10 || messageId < 0) {
			LogUtils.e("UserTransportManager", "send data failed : params is invalid");
			Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4051)));
			return _messageId;
		}
		
		DeviceChannel deviceChannel = null;
		
		// Look for the channel
		for (DeviceChannel dc : channels.values()) {
			if (dc.getDevice().getDecDeviceId().equals(deviceId)) {
				deviceChannel = dc;
				break;
			}
		}
		
		// If it cannot be found, look it up by serial number
		if (deviceChannel == null) {
			String sn = null;
			
			// This second stage maps the id to a serial number. deviceIdToSnMap keeps ids a device
			// had before replaceDeviceId, so callers using an old id still resolve here. If that
			// fails, the stage scans allDevices.
			for (String key : deviceIdToSnMap.keySet()) {
				if (key.equals(deviceId)) {
					sn = deviceIdToSnMap.get(key);
					break;
				}
			}
			
			if (TextUtils.isEmpty(sn)) {
				for (DataDevice device : allDevices.values()) {
					if (device.getDecDeviceId().equals(deviceId)) {
						sn = device.getSN();
						break;
					}
				}
			}
			
			if (!TextUtils.isEmpty(sn)) {
				// Fetch DataDevice
				DataDevice device = null;
				// Once the sn is known, the device and then the channel are found by sn. If the
				// device exists but has no channel, deviceChannel stays null and the check below
				// reports the failure.
				for (DataDevice tmp : allDevices.values()) {
					if (tmp.getSN().equals(sn)) {
						device = tmp;
						break;
					}
				}
				if (device != null && !TextUtils.isEmpty(device.getSN())) {
					for (DeviceChannel tmp : channels.values()) {
						if (tmp.getDevice().getSN().equals(device.getSN())) {
							deviceChannel = tmp;
							break;
						}
					}
				} else {
					LogUtils.e("UserTransportManager", "cannot find device in allDeviceMap by deviceId= " + deviceId);
					Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4063)));
					return _messageId;
				}
			} else {
				LogUtils.e("UserTransportManager", "cannot find device in mAllDeviceIdMap by deviceId= " + deviceId);
				Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4063)));
				return _messageId;
			}
		}
		
		if (deviceChannel == null) {
			LogUtils.e("UserTransportManager", "cannot find device by deviceId= " + deviceId);
			Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4063)));
			return _messageId;
		}
		
		// Checks the device's overall online flag before any transport is chosen. The LAN and WAN
		// flags are checked separately in the branches below.
		if (!deviceChannel.getDevice().isOnline()) {
			LogUtils.e("UserTransportManager", "send data failed by deviceId= " + deviceId + "   device is offline");
			Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4056)));
			return _messageId;
		}

		LogUtils.d("UserTransportManager", "send data before encrypt = " + Util.bytesToHexString(data));
		
		//if the isSupportLan  is true,then we choose the lan connection if the lan is avaliable unless #preferWan is true
	      if(BuildConfig.isSupportLan){
	    	  if(preferWan){
	    		  if(BuildConfig.isSupportWan){
	    			  if(deviceChannel.getDevice().isWanOnline()){
	    				    _messageId = sendWanData(deviceChannel, data, messageId);
	    			  }else{
	    		    		LogUtils.e("UserTransportManager", "send data failed by deviceId= " + deviceId + "   device is offline");
	    		    		Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4056)));
	    			  }
	    		  }else{
		    		LogUtils.e("UserTransportManager", "sdk is not support wan ");
					Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4065)));
	    		  }
	    	  }else{
	    		  if(deviceChannel.getDevice().isLanOnline()){
	  				// Encryption uses the device id that the device itself reported in the LAN
	  				// broadcast, when one is known for this sn. That id can differ from the stored
	  				// id.
	  				String devRealID = deviceChannel.getDevice().getDecDeviceId();
	  				
	  			    if(mDevSnRealIDMap.containsKey(deviceChannel.getDevice().getSN()))
	  			    	devRealID = mDevSnRealIDMap.get(deviceChannel.getDevice().getSN());
	  				// A caller messageId of 0 is replaced by a generated id, and that id is
	  				// returned so the caller can match the reply.
	  				_messageId = messageId == 0 ? SecurityUtils.getMessageId() : messageId;
	  				byte[] encryptData = securityUtils.getLanEncrypt(devRealID, (short) 32, _messageId, data);

	  				if(!deviceChannel.getDevice().getDecDeviceId().equals(devRealID)) {
	  					LogUtils.d("UserTransportManager", "send data by lan, deviceId = " + deviceChannel.getDevice().getDecDeviceId() + ", devRealID = " + devRealID);
	  			     }
	  	            LogUtils.i("UserTransportManager", "send data by lan, encrypt data = "  + encryptData + ",messageID:" + _messageId);
	  	           // Success is only logged. A LAN reply is delivered through onReceive, not
	  	           // through this handler. The request carries the stored device id, not the real
	  	           // id, along with the timeout value, message id and encrypted frame.
	  	           client.execute(context, deviceChannel.getLanRequest(new InternalAsyncHandle() {
					
					@Override
					public void onSuccess(Bundle bundle) {
						LogUtils.i("UserTransportManager", "receive lan success " );
					}
					
					@Override
					public void onFailure(Bundle bundle) {
						// These values are read from the failure bundle. They shadow the method's
						// own deviceId and messageId.
						short messageId = bundle.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
						String deviceId = bundle.getString(Code.BUNDLE_KEY_DEVICE_ID);
						MSmartError error = (MSmartError) bundle.getSerializable(Code.BUNDLE_KEY_ERROR);

						Map<String, Object> params = new HashMap<String, Object>();
						params.put(Code.BUNDLE_KEY_MESSAGE_ID, messageId);
						params.put(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
						params.put(Code.BUNDLE_KEY_ERROR_CODE, error.getErrorCode());
						params.put(Code.BUNDLE_KEY_ERROR_MSG, error.getErrorMsg());

						// notify interested observers
						MSmartTransportManagerProxy transportManager = (MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager();
						transportManager.notifySendDataFail(params);

						LogUtils.e("UserTransportManager", "receive lan failed: " + error.toString());
					}
				}, 10000, _messageId, encryptData, deviceChannel.getDevice().getDecDeviceId()));
	  	            }else{
	  	            	// lan is unavailable, fall back to wan when supported
			    		if(BuildConfig.isSupportWan){
			    			if(deviceChannel.getDevice().isWanOnline()){
			    				_messageId = sendWanData(deviceChannel, data, messageId);
			    			}else{
					    		LogUtils.e("UserTransportManager", "send data failed by deviceId= " + deviceId + "   device is offline");
					    		Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4056)));
					    	}
			    		}else{
			    		LogUtils.e("UserTransportManager", "sdk is not support wan ");
						Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4065)));
			    		}
	  	          }
	    		 
	    	  }
	      }else{
	    	  //if the lan is not support,then we choose the wan connection
	    	  if(BuildConfig.isSupportWan){
	    		  if(deviceChannel.getDevice().isWanOnline()){
	    			  _messageId = sendWanData(deviceChannel, data, messageId);
	    		  }else{
		    		LogUtils.e("UserTransportManager", "send data failed by deviceId= " + deviceId + "   device is offline");
		    		Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4056)));
		    	}
	    	  }else{
		    		LogUtils.e("UserTransportManager", "sdk is not support lan and wan ");
					Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4066)));
	    	  }
	      }
		return _messageId;
	}

	/**
	 * Builds the WAN request with the same real-id and zero-id substitution as the LAN path.
	 * Unlike LAN, a successful WAN response carries the reply itself, which is forwarded straight
	 * to notifyDataSendSuccess. Returns the message id used, which may have been generated.
	 */
	private short sendWanData(DeviceChannel deviceChannel, byte[] data, short messageId) {
		String devRealID = deviceChannel.getDevice().getDecDeviceId();
		if(mDevSnRealIDMap.containsKey(deviceChannel.getDevice().getSN()))
	    	devRealID = mDevSnRealIDMap.get(deviceChannel.getDevice().getSN());	
		messageId = messageId == 0 ? SecurityUtils.getMessageId() : messageId;
		String encryptData = securityUtils.getWanEncrypt(devRealID, messageId, data);
		   if(!deviceChannel.getDevice().getDecDeviceId().equals(devRealID)) {
		     LogUtils.d("UserTransportManager", "send data by wan, deviceId = " + deviceChannel.getDevice().getDecDeviceId() + ", devRealID = " + devRealID);
		   }
		LogUtils.d("UserTransportManager", "send data by wan, encrypt data = " + encryptData);

		client.execute(context, deviceChannel.getWanRequest(new InternalAsyncHandle() {

			@Override
			public void onSuccess(Bundle bundle) {
				LogUtils.i("UserTransportManager", "receive wan success : " + bundle.toString());
				
				byte[] data = bundle.getByteArray(Code.BUNDLE_KEY_DATA);
				short messageId = bundle.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
				String deviceId = bundle.getString(Code.BUNDLE_KEY_DEVICE_ID);
				notifyDataSendSuccess(deviceId, data, messageId);
			}

			@Override
			public void onFailure(Bundle bundle) {
				short messageId = bundle.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
				String deviceId = bundle.getString(Code.BUNDLE_KEY_DEVICE_ID);
				MSmartError error = (MSmartError) bundle.getSerializable(Code.BUNDLE_KEY_ERROR);

				Map<String, Object> params = new HashMap<String, Object>();
				params.put(Code.BUNDLE_KEY_MESSAGE_ID, messageId);
				params.put(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
				params.put(Code.BUNDLE_KEY_ERROR_CODE, error.getErrorCode());
				params.put(Code.BUNDLE_KEY_ERROR_MSG, error.getErrorMsg());

				// notify interested observers
				MSmartTransportManagerProxy transportManager = (MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager();
				transportManager.notifySendDataFail(params);

				LogUtils.e("UserTransportManager", "receive wan failed: " + error.toString());
			}
		}, encryptData, messageId));
		return messageId;
	}

	/**
	 * Handles a frame decoded by a DeviceChannel. The hex device id in the frame is converted to
	 * decimal and, if it matches a real id from the broadcast, replaced by the stored id for that
	 * sn. The frame is then rebuilt and passed on, so listeners see the id they used when sending.
	 * For example, if sn S broadcast real id A while S is stored as B, a frame from A is reported
	 * as from B. The method returns 0.
	 */
	@Override
	public int onReceive(byte[] bytes) {
		DataMessageAppliances message = Util.parse(bytes);
		String deviceId = Util.hexToDecString(message.mDeviceID);

		for (String sn : mDevSnRealIDMap.keySet()) {
			if (mDevSnRealIDMap.get(sn).equals(deviceId) && allDevices.containsKey(sn)) {
				deviceId = allDevices.get(sn).getDecDeviceId();
				break;
			}
		}
		message.mDeviceID = Util.decToHexString(deviceId);
		
		byte[] data = new BodyManager().parcel(message);
		notifyDataSendSuccess(deviceId, data, (short)message.mMessageId);
		
		return 0;
	}

	/**
	 * Wraps the data, message id and device id in a map and hands it to the transport manager
	 * proxy as a successful data event. The WAN success path and onReceive both use it.
	 */
	private static void notifyDataSendSuccess(String deviceId, byte[] data, short messageId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Code.BUNDLE_KEY_DATA, data);
		params.put(Code.BUNDLE_KEY_MESSAGE_ID, messageId);
		params.put(Code.BUNDLE_KEY_DEVICE_ID, deviceId);

		// notify interested observers
		MSmartTransportManagerProxy transportManager = (MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager();
		transportManager.notifySendDataSuccess(params);
	}
	
	/**
	 * 更新 channel 内部状态
	 * @param sn
	 * @param isLanOnline
	 */
	private void updateLanOnlineStatus(String sn, boolean isLanOnline, boolean isNeedRefreshUI) {
		// Sets the LAN flag for sn in memory and in the database; an sn without a channel is
		// ignored. A notification goes out only when isOnline() gives a different value after the
		// change: 6000 when it becomes true, 6001 when it becomes false. isNeedRefreshUI is passed
		// into the notification map.
		if (channels.containsKey(sn)) {
			DeviceChannel channel = channels.get(sn);
			
			boolean lastIsOnline = channel.getDevice().isOnline();
			channel.getDevice().setLanOnlineStatus(isLanOnline);
			
			// update database status change
			DBManager.getInstance().getDeviceDB().updateLanOnlineStatusBySingle(sn, isLanOnline);
			
			LogUtils.i("UserTransportManager", "update lan online status  sn = " + sn + " | isLanOnline = " + isLanOnline);
			
			boolean currIsOnline = channel.getDevice().isOnline();
			if (lastIsOnline != currIsOnline) {
				LogUtils.i("UserTransportManager", "update lan online status and notify  isOnline = " + currIsOnline);
				notifyStatusChange(currIsOnline ? 6000 : 6001, Util.convertDataUserDeviceToMap(channel.getDevice(), isNeedRefreshUI));
			}
		}
	}
	
	/**
	 * 更新 channel 内部状态
	 * @param sn
	 * @param isWanOnline
	 */
	private void updateWanOnlineStatus(String sn, boolean isWanOnline, boolean isNeedRefreshUI) {
		// Same as updateLanOnlineStatus but for the WAN flag. It sends the same 6000 or 6001
		// notification, and again only when isOnline() changes.
		if (channels.containsKey(sn)) {
			DeviceChannel channel = channels.get(sn);
			
			boolean lastIsOnline = channel.getDevice().isOnline();
			channel.getDevice().setWanOnlineStatus(isWanOnline);
			
			// update database status change
			DBManager.getInstance().getDeviceDB().updateWanOnlineStatusBySingle(sn, isWanOnline);
			LogUtils.i("UserTransportManager", "update wan online status  sn = " + sn + " | isWanOnline = " + isWanOnline);
			
			boolean currIsOnline = channel.getDevice().isOnline();
			if (lastIsOnline != currIsOnline) {
				LogUtils.i("UserTransportManager", "update wan online status and notify  isOnline = " + currIsOnline);
				notifyStatusChange(currIsOnline ? 6000 : 6001, Util.convertDataUserDeviceToMap(channel.getDevice(), isNeedRefreshUI));
			}
		}
	}
	
	/**
	 * 替换channel 内部deviceId
	 * @param sn
	 * @param deviceId
	 */
	private void replaceDeviceId(String sn, String deviceId) {
		// Switches the channel of sn to a new device id. The new id-to-sn and sn-to-real-id
		// entries are added first, then the channel's device, the database row, the allDevices
		// copy and TransportUtil's mapping are updated. Finally a 6006 notification is sent with
		// the previous and current ids. The old id stays in deviceIdToSnMap, so sends that use it
		// still reach this device. An sn without a channel is ignored.
		if (channels.containsKey(sn)) {
			deviceIdToSnMap.put(deviceId, sn);
			mDevSnRealIDMap.put(sn, deviceId);
			
			DeviceChannel channel = channels.get(sn);
			String lastDeviceId = channel.getDevice().getDecDeviceId();
			
			channel.getDevice().setDeviceId(deviceId);
			// update database status change
			DBManager.getInstance().getDeviceDB().updateDeviceIdBySingle(sn, deviceId);
			if (allDevices.containsKey(sn))
				allDevices.get(sn).setDeviceId(deviceId);
			
			TransportUtil.updateMapDeviceId(deviceId,lastDeviceId);
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("preDeviceId", lastDeviceId);
			params.put("curDeviceId", deviceId);
			notifyStatusChange(6006, params);
			
			LogUtils.i("UserTransportManager", "update deviceId sn=" + sn + " from deviceId = " + lastDeviceId
					+ " | to deviceId =" + channel.getDevice().getDecDeviceId());
		}
	}
	
	/**
	 * Public variant that only rewrites the id in the channel's device, the database (through
	 * updateDeviceId) and allDevices. It sends no notification and does not touch the id maps, so
	 * the previous id is not added to deviceIdToSnMap here.
	 */
	public void updateTransportDeviceId(String sn, String deviceId) {
		if (channels.containsKey(sn)) {
			DeviceChannel channel = channels.get(sn);
			channel.getDevice().getDecDeviceId();
			
			channel.getDevice().setDeviceId(deviceId);
			
			// update database status change
			DBManager.getInstance().getDeviceDB().updateDeviceId(sn, deviceId);
			
			if (allDevices.containsKey(sn))
				allDevices.get(sn).setDeviceId(deviceId);
		}
	}
	
	/**
	 * All status notifications go through the proxy returned by MSmartSDK.getTransportManager();
	 * the cast requires that it is an MSmartTransportManagerProxy.
	 */
	private static void notifyStatusChange(int state, Map<String, Object> params) {
		MSmartTransportManagerProxy transportManager = (MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager();
		transportManager.notifyStatus(state, params);
	}

	/**
	 * On reconnect, the broadcast listener is restarted and the devices are reloaded, which
	 * rebuilds channels. On disconnect, only LAN links are released, so channels and their WAN
	 * side stay.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(WifiConnectivityChangeEvent event) {
		LogUtils.d("UserTransportManager", "WifiConnectivityChangeEvent  isConnected: " + event.isConnected());
		
		if (event.isConnected()) {
			registerBroadcast();

			// load all devices from SQL database and initial channels
			loadDevicesFromDb();
		} else {
			unregisterBroadcast();
			releaseLanChannels();
		}
	}

	/**
	 * If the device is still in the database, only its LAN link is released. Otherwise it is
	 * marked LAN-offline without a UI refresh and its channel is released. Its entries are also
	 * removed from channels and allDevices unless the event's device is still WAN-online.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(MakeLanDeviceOfflineEvent event) {
		LogUtils.d("UserTransportManager", "receive MakeLanDeviceOfflineEvent : " + event.toString());
		
		DataDevice dataDevice = event.getDevice();

		if (channels.containsKey(dataDevice.getSN())) {
			DeviceChannel channel = channels.get(dataDevice.getSN());
			
			if (event.isDeviceInSQL()) {
				// just release lan connection
				channel.releaseLanChannel();
			} else {
				LogUtils.v("UserTransportManager", "remove device : size = " + channels.size());
				updateLanOnlineStatus(dataDevice.getSN(), false, false);
				channel.release();
				if (!dataDevice.isWanOnline()) {
					channels.remove(dataDevice.getSN());
					allDevices.remove(dataDevice.getSN());
				}
			}
		}
	}

	/**
	 * Adds a channel and map entries for a device found on the LAN if missing, then points the
	 * channel at the reported IP and port. A temporary stored id is replaced when the event
	 * carries a non-temporary one. The channel's message-id map is cleared on each such event.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(MakeLanDeviceOnlineEvent event) {
		LogUtils.d("UserTransportManager", "receive MakeLanDeviceOnlineEvent : " + event.toString());
		
		DataDevice dataDevice = event.getDevice();
		
		String ip = dataDevice.getIP();
		int port = dataDevice.getPort();
		
		if (!channels.containsKey(dataDevice.getSN())) {
			LogUtils.d("UserTransportManager", "receive MakeLanDeviceOnlineEvent ,Create new DeviceChannel ");
			channels.put(dataDevice.getSN(), new DeviceChannel(context, dataDevice, this, this));
		}
		
		if (!allDevices.containsKey(dataDevice.getSN())) 
			allDevices.put(dataDevice.getSN(), event.getDevice());
		
		if (!deviceIdToSnMap.containsKey(dataDevice.getDecDeviceId()))
			deviceIdToSnMap.put(dataDevice.getDecDeviceId(), dataDevice.getSN());
		
		DeviceChannel deviceChannel = channels.get(dataDevice.getSN());
		
		if (deviceChannel != null) {
			LogUtils.d("UserTransportManager", "receive MakeLanDeviceOnlineEvent 1 ,Update DeviceChannel ip and port");
			deviceChannel.updateChannel(ip, port);
			LogUtils.d("UserTransportManager", "receive MakeLanDeviceOnlineEvent 2,Update DeviceChannel ip and port");
			if (deviceChannel.getDevice().isTemporaryDeviceId()) {
				if (!dataDevice.isTemporaryDeviceId()) {
					replaceDeviceId(dataDevice.getSN(), dataDevice.getDecDeviceId());
				}
			}
			
			if (deviceChannel.getMessageIdMap() != null)
				deviceChannel.getMessageIdMap().clear();
		}
	}

	/**
	 * Rewrites the stored id through updateTransportDeviceId, which sends no notification.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(UpdateLocalDeviceIDEvent event) {
		DataDevice dataDevice = event.getDevice();
		updateTransportDeviceId(dataDevice.getSN(), dataDevice.getDecDeviceId());
	}

	/**
	 * If the device is still in the database, the WAN link is released and the WAN flag cleared
	 * with a UI refresh, while the channel stays. Otherwise the flag is cleared without refresh
	 * and the channel is released and removed with its allDevices entry.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(MakeWanDeviceOfflineEvent event) {
		LogUtils.d("UserTransportManager", "receive MakeWanDeviceOfflineEvent : " + event.toString());
		
		DataDevice dataDevice = event.getDevice();
		
		if (channels.containsKey(dataDevice.getSN())) {
			DeviceChannel channel = channels.get(dataDevice.getSN());
			
			if (event.isDeviceInSQL()) {
				channel.releaseWanChannel();
				
				// update onlineStatus of device
				updateWanOnlineStatus(dataDevice.getSN(), false,true);
			} else {
				updateWanOnlineStatus(dataDevice.getSN(), false,false);
				
				channel.release();
				channels.remove(dataDevice.getSN());
				allDevices.remove(dataDevice.getSN());
			}
		}
	}

	/**
	 * updateWanOnlineStatus runs before the channel is created, so for an sn without a channel it
	 * does nothing. In that case the new channel uses the event's DataDevice as given. The
	 * message-id map is cleared as in the LAN online handler.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(MakeWanDeviceOnlineEvent event) {
		LogUtils.d("UserTransportManager", "receive MakeWanDeviceOnlineEvent : " + event.toString());
		
		DataDevice dataDevice = event.getDevice();
		updateWanOnlineStatus(dataDevice.getSN(), true,true);
		
		if (!channels.containsKey(dataDevice.getSN()))
			channels.put(dataDevice.getSN(), new DeviceChannel(context, dataDevice, this, this));
					
		if (!allDevices.containsKey(dataDevice.getSN()))
			allDevices.put(dataDevice.getSN(), event.getDevice());
		
		if (!deviceIdToSnMap.containsKey(dataDevice.getDecDeviceId()))
			deviceIdToSnMap.put(dataDevice.getDecDeviceId(), dataDevice.getSN());
		
		DeviceChannel deviceChannel = channels.get(dataDevice.getSN());
		if (deviceChannel != null) {
			if (deviceChannel.getMessageIdMap() != null)
				deviceChannel.getMessageIdMap().clear();
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(PushApplianceStatusReportEvent event) {
		// recieve appliance status push report message
		LogUtils.d("UserTransportManager", "receive PushApplianceStatusReportEvent : " + event.toString());
		
		// The push response map supplies the appliance id and a hex message string. The bytes are
		// given to the first channel whose device has that id; if no channel matches, the push is
		// dropped.
		Map<String, Object> params = event.getDataPush().getResponse();
		String deviceId = (String)params.get("applianceId");
		String msg = (String)params.get("msg");
		
		for (DeviceChannel deviceChannel : channels.values()) {
			if (deviceChannel.getDevice().getDecDeviceId().equals(deviceId)) {
				byte[] data = Util.hexPushStringToBytes(msg);
				deviceChannel.onReceive(data);
				break;
			}
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(RemoveDeviceChannelEvent event) {
		LogUtils.d("UserTransportManager", "receive RemoveDeviceChannelEvent : " + event.toString());
		
		DataDevice dataDevice = event.getDataDevice();

		if (channels.containsKey(dataDevice.getSN())) {
			LogUtils.d("UserTransportManager", "receive RemoveDeviceChannelEvent success: " + event.getDataDevice().getName());
			
			DeviceChannel deviceChannel = channels.get(dataDevice.getSN());
			deviceChannel.release();
			channels.remove(dataDevice.getSN());
			allDevices.remove(dataDevice.getSN());
			
			EventBus.getDefault().post(new RemoveDeviceChannelSuccessEvent(dataDevice));
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(MakeApplianceReactivateEvent event) {
		LogUtils.d("UserTransportManager", "receive MakeApplianceReactivateEvent : " + event.toString());

		DataDevice dataDevice = event.getDevice();
		if (channels.containsKey(dataDevice.getSN())) {
			DeviceChannel channel = channels.get(dataDevice.getSN());
			LogUtils.v("UserTransportManager", "receive MakeApplianceReactivateEvent remove device : size = " + channels.size());
			updateLanOnlineStatus(dataDevice.getSN(), false, false);
			updateWanOnlineStatus(dataDevice.getSN(), false, false);
			channel.release();
			channels.remove(dataDevice.getSN());
			allDevices.remove(dataDevice.getSN());
		}
	}
	
	/**
	 * The null check lets release() call this before initialize() has built channels. Only the LAN
	 * side of each channel is released.
	 */
	private void releaseLanChannels() {
		if (channels != null) {
			for (DeviceChannel channel : channels.values())
				channel.releaseLanChannel();
		}
	}

	/**
	 * Any earlier callback is unregistered first, so that only one broadcast callback is active.
	 */
	private void registerBroadcast() {
		LogUtils.d("UserTransportManager", "start register Broadcast");
		
		unregisterBroadcast();
		
		broadcastCallback = new RequestCallback<Bundle>() {

			@Override
			public void onError(MSmartError error) {
				LogUtils.e(" get udp Broadcast  failed : " + error.toString());
			}

			@Override
			public void onComplete(Bundle bundle) {
				// Each reported device with a non-empty sn updates its real id, adds an id-to-sn
				// entry if absent and refreshes the channel's IP and port. It may also trigger
				// replaceDeviceId.
				List<DataDevice> result = (ArrayList<DataDevice>)bundle.getSerializable("result_list");
				LogUtils.i("UserTransportManager", " get udp Broadcast : " + result);
				
				LogUtils.v("UserTransportManager", "start compare list : " + channels.size());
				for (DataDevice dataDevice : result) {
					if (!TextUtils.isEmpty(dataDevice.getSN())) {
						// Locks the map so the check and the put happen as one step.
						synchronized (mDevSnRealIDMap) {
							// remember the real deviceId reported for this sn
							if(!mDevSnRealIDMap.containsKey(dataDevice.getSN())){
								LogUtils.i("UserTransportManager", "mDevSnRealIDMap.put, key = " + dataDevice.getSN() + ", value = " + dataDevice.getDecDeviceId());
								mDevSnRealIDMap.put(dataDevice.getSN(), dataDevice.getDecDeviceId());
							}else{
								String devID = mDevSnRealIDMap.get(dataDevice.getSN());
								if(!devID.equals(dataDevice.getDecDeviceId())){
									LogUtils.d("UserTransportManager", "update real deviceId");
									mDevSnRealIDMap.remove(dataDevice.getSN());
									mDevSnRealIDMap.put(dataDevice.getSN(), dataDevice.getDecDeviceId());
								}
							}
						}
						
						if (!deviceIdToSnMap.containsKey(dataDevice.getDecDeviceId()))
							deviceIdToSnMap.put(dataDevice.getDecDeviceId(), dataDevice.getSN());
						
						DeviceChannel deviceChannel = channels.get(dataDevice.getSN());
						if (deviceChannel != null) {
							deviceChannel.updateChannel(dataDevice.getIP(), dataDevice.getPort());
							
							// The id is replaced only when the stored id differs, the stored id is
							// temporary and the reported id is not. A non-temporary stored id is
							// never replaced from here.
							if (!deviceChannel.getDevice().getDecDeviceId().equals(dataDevice.getDecDeviceId())) {
								if (deviceChannel.getDevice().isTemporaryDeviceId()) {
									if (!dataDevice.isTemporaryDeviceId())
										replaceDeviceId(dataDevice.getSN(), dataDevice.getDecDeviceId());
								}
							}
						}
					}
				}
			}
		};
		
		// Starts the periodic broadcast listener with broadcastCallback; the third argument is
		// null.
		BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE , broadcastCallback, null);
	}
	
	/**
	 * Can run before any callback exists, since registerBroadcast calls it first; the field may
	 * then still be null.
	 */
	private void unregisterBroadcast() {
		LogUtils.d("UserTransportManager", "unregister Broadcast");
		BroadcastManager.getInstance().unregisterListener(broadcastCallback);
	}
	
	/**
	 * Called by a DeviceChannel when its TCP link opens; it marks LAN online with a UI refresh.
	 * This method and onDisconnected are synchronized on this object, so their status updates do
	 * not interleave with each other.
	 */
	@Override
	public synchronized void onConnected(String sn, String ip, int port) {
		LogUtils.i("UserTransportManager", "tcp connect : sn = " + sn + " | ip = " + ip + " | port = " + port);
		updateLanOnlineStatus(sn, true, true);
	}

	@Override
	public synchronized void onDisconnected(String sn, String ip, int port) {
		LogUtils.i("UserTransportManager", "tcp disconnect : sn = " + sn + " | ip = " + ip + " | port = " + port);
		updateLanOnlineStatus(sn, false, true);
	}

	/**
	 * Order matters: pending requests are cancelled and LAN links released first. Then every
	 * device is marked offline, with notifications while channels still holds them, and only after
	 * that are the maps cleared. Last come the broadcast listener, EventBus and the context.
	 * initialize() must be called again before reuse.
	 */
	@Override
	public void release() {
		if (client != null)
			client.cancelAllRequests();
		
		releaseLanChannels();
		
		if (channels != null) {
			for (DeviceChannel channel : channels.values()) {
				updateLanOnlineStatus(channel.getDevice().getSN(), false, true);
				updateWanOnlineStatus(channel.getDevice().getSN(), false, true);
			}
			channels.clear();
		}
		
		if (allDevices != null)
			allDevices.clear();
		if (deviceIdToSnMap != null)
			deviceIdToSnMap.clear();
		if (mDevSnRealIDMap != null)
			mDevSnRealIDMap.clear();
		
		unregisterBroadcast();
		
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		
		context = null;
		LogUtils.i("UserTransportManager", "release success");
	}
	
	/**
	 * Cloud query for the WAN status of several devices, used only by loadDevicesFromDb.
	 */
	final class BatchInfoRequest extends InternalRequest {
		private List<String> deviceIds;

		public BatchInfoRequest(List<String> deviceIdList, InternalHandleInterface handle) {
			super(handle);

			deviceIds = new ArrayList<String>();

			// Ids shorter than 10 characters or starting with "28" are left out. For example,
			// "12345" and "28..." are skipped; if all ids are skipped, the request is still posted
			// with an empty list.
			for (String deviceId : deviceIdList) {
				if (!(deviceId.length() < 10 || deviceId.startsWith("28")))
					deviceIds.add(deviceId);
			}
		}

		@Override
		protected void runRequest() throws Throwable {
			try {
				DeviceRequest request = new DeviceRequest();
				// The post runs synchronously inside runRequest. On success the result list is
				// stored under the key "resultList" and passed to the handle's onSuccess; a server
				// failure goes to callOnFailed with the error under BUNDLE_KEY_ERROR.
				SyncClient.post(Urls.command_appliance_batch_info_bind_get, request.appliancesBatchInfoGet(deviceIds), new BaseJsonHttpResponseHandler<ApplianceBatchInfoGetResult> (new TypeToken<BaseResult<ApplianceBatchInfoGetResult>>() {}.getType()) {
					@Override
					public void onSuccess(String rawJsonResponse, BaseResult<ApplianceBatchInfoGetResult> response) {
						List<ApplianceInfoGetResult> result = response.getResult().getList();
						Bundle bundle = new Bundle();
						
						bundle.putSerializable("resultList", (Serializable)result);
						BatchInfoRequest.this.callOnSuccess(bundle);
					}
					@Override
					public void onFailure(MSmartError error) {
						Bundle bundle = new Bundle();
						
						bundle.putSerializable(Code.BUNDLE_KEY_ERROR, error);
						
						BatchInfoRequest.this.callOnFailed(bundle);
					}
				});
			} catch (MSmartError e) {
				// An MSmartError thrown while building or posting the request reaches the handle
				// the same way as a server failure.
				Bundle bundle = new Bundle();
				
				bundle.putSerializable(Code.BUNDLE_KEY_ERROR, e);
				
				callOnFailed(bundle);
			}
		}
	}
}
