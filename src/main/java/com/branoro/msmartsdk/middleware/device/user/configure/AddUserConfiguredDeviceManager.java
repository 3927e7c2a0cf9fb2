/*
 * Adds a device that is already connected to the router to the signed-in user's account, using a
 * step machine driven by mStep and advance(). The flow finds the device by SSID in LAN broadcasts,
 * writes it a device id over TCP if it still holds the default id, and checks its cloud bind
 * status. It then reads subtype and protocol version over TCP, binds it over HTTP, and opens a LAN
 * channel through EventBus with a 12-second alarm timeout. Finally it stores the device in the
 * user device database, refreshes its online status and hands the device to the caller's callback.
 * Each async callback sets mStep and calls advance() again; errors go through retry(), which
 * shares one counter per session, or fail(), which calls reset() and then reports the error.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.event.CreateDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelSuccessEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.BindDeviceResult;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.device.IAddConfiguredDevice;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps one configure session in instance fields that every async callback reads and writes, so
 * startConfigure must run before any step and only one session can be active at a time.
 */
public class AddUserConfiguredDeviceManager implements IAddConfiguredDevice {
	private static final String TAG = "AddUserConfiguredDeviceManager";
	
	/**
	 * Null until routerCallback picks the first matching broadcast result; replaced by the device
	 * carried in a successful CreateDeviceChannelEvent; cleared by reset().
	 */
	DataDevice mDevice;
	/**
	 * The step that the next advance() call will run; every path sets it before calling advance()
	 * or retry().
	 */
	AddUserConfiguredDeviceStep mStep;
	/**
	 * When false, getDeviceBindStatus skips the cloud bind-status query and goes straight to the
	 * A0 step.
	 */
	private boolean mCheckBind = true;
	private String mSsid;
	/**
	 * Id returned by bindDevice; getDeviceInfo queries with it instead of the decimal device id
	 * and then copies it into mDevice.
	 */
	private String mApplianceId;

	/**
	 * One counter for the whole session: it is not zeroed when a step succeeds, only in reset()
	 * and getDeviceInfo, so earlier retries reduce the ones left for later steps.
	 */
	int mRetryCount;
	RequestCallback<Bundle> mCallback;
	/**
	 * Gates CreateDeviceChannelEvent handling so that channel events arriving before createChannel
	 * runs are ignored.
	 */
	private boolean mWaitResponse;

	@Override
	public void startConfigure(String ssid, RequestCallback<Bundle> callback) {
		startConfigure(ssid, true, callback);
	}
	
	@Override
	public void startConfigure(String ssid, boolean checkBind, RequestCallback<Bundle> callback) {

		Util.notNull(callback, "startConfigure callBack");
		LogUtils.i(TAG, "start add configured device: " + " ssid= " + ssid);

		// Greenrobot EventBus throws when an already registered subscriber registers again, hence
		// the check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		IntentFilter filter = new IntentFilter();  
        filter.addAction(timeoutAction);
        // The timeout receiver is registered before any step runs, because createChannel may be
        // reached without further setup on the configure-type-2 path.
        MSmartSDK.getInstance().getAppContext().registerReceiver(timeoutReceiver, filter); 
		
		mStep = AddUserConfiguredDeviceStep.FIND_DEVICE_IN_ROUTER;
		mCheckBind = checkBind;
		mSsid = ssid;
		// Cleared so that getDeviceInfo does not use an appliance id left over from a previous
		// session.
		mApplianceId = null;
		mCallback = callback;
		mWaitResponse = false;
		advance();
	}
	
	@SuppressWarnings("unchecked")
	final void advance() {
		switch (mStep) {
		case FIND_DEVICE_IN_ROUTER:
			findDeviceInRouter();
			break;
		case WRITE_DEVICE_ID:
			writeDeviceId();
			break;
		case GET_DEVICE_BIND_STATUS:
			getDeviceBindStatus();
			break;
		case GET_AO_INFORMATION:
			getA0Information();
			break;
		case BIND_DEVICE:
			bindDevice();
			break;
		case GET_DEVICE_INFO:
			getDeviceInfo();
			break;
		case CHANNEL_IS_CREATE:
			createChannel();
			break;
		case INSERT_SQLITE:
			insertDevice();
			break;
		case REMOVE_DEVICE_CHANNEL:
			EventBus.getDefault().post(new RemoveDeviceChannelEvent(mDevice));
			break;
		default:
			break;
		}
	}

	/**
	 * Waits for LAN broadcast results whose SSID matches mSsid; routerCallback receives each batch
	 * together with a remaining-count value.
	 */
	private void findDeviceInRouter() {
		LogUtils.i(TAG,"find device in router start");
		// 根据SSID查找设备
		BroadcastFilter filter = new BroadcastFilter();
		filter.addRules("SSID", mSsid);

		BroadcastManager.getInstance().registerListenerByPeriod(10,routerCallback, filter);
	}
	
	/**
	 * Util.getDeviceId(null, null) serves as the default id here: a device still holding it gets a
	 * new id derived from its SSID and SN, and any other device skips straight to the bind-status
	 * step.
	 */
	private void writeDeviceId(){
		LogUtils.i(TAG,"start write deviceID:" + mDevice.toString());
		
		if (mDevice.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
			// 需要WriteDeviceId
			String ssid = mDevice.getSSID();
			String sn = mDevice.getSN();
			DataBodyNetAssignDevIDRequest request = new DataBodyNetAssignDevIDRequest();
			request.mDeviceID = Util.getDeviceId(ssid, sn);
			request.mDeviceSN = sn;
			// The request is addressed with the default id, which the equality check above shows
			// the device currently holds.
			DataMessageAppliances message = new DataMessageAppliances(mDevice.getType(),Util.getDeviceId(null, null),(byte)0x00,(short) 0x0000, (short) 0x0043);
			message.mDataBody = request;
			TcpManager.getInstance().send(mDevice.getIP(), mDevice.getPort(), 5000,
					message, new RequestCallback<Bundle>() {

						@Override
						public void onComplete(Bundle data) {
							DataMessageAppliances response = (DataMessageAppliances)data.getSerializable(Code.BUNDLE_KEY_DATA);
							LogUtils.d(TAG, "write deviceID success : deviceID="+response.mDeviceID+"\nresponse = "+ response.toString());
							// The id echoed back in the response, not the locally computed one,
							// becomes the device id used by later steps.
							mDevice.setDeviceId(response.mDeviceID);
							mStep = AddUserConfiguredDeviceStep.GET_DEVICE_BIND_STATUS;
							advance();
						}
						@Override
						public void onError(MSmartError error) {
							LogUtils.e(TAG, "write deviceId failed : " + error.toString());
							// Both branches restart from the router search; error 0x0FC0 is
							// replaced by 4034 so that, once retries run out, fail reports 4034,
							// while any other error is passed through unchanged.
							if (error.getErrorCode() == 0x0FC0) {
								mStep = AddUserConfiguredDeviceStep.FIND_DEVICE_IN_ROUTER;
								retry(new MSmartError(4034));
							} else {
							mStep = AddUserConfiguredDeviceStep.FIND_DEVICE_IN_ROUTER;
							retry(error);
							}
						}
					});
		} else {
			LogUtils.d(TAG,"no need to write deviceId : " + mDevice.getHexDeviceId());
			mStep = AddUserConfiguredDeviceStep.GET_DEVICE_BIND_STATUS;
			advance();
		}
		
	}
	
	/**
	 * Either skips the query or asks the cloud for the bind status; an HTTP failure fails the
	 * session directly without retrying.
	 */
	private void getDeviceBindStatus() {
		if(!mCheckBind) {
			mStep = AddUserConfiguredDeviceStep.GET_AO_INFORMATION;
			advance();
			return;
		}

		LogUtils.i(TAG,"start get device bind status");
		// Devices whose decimal id starts with "28" skip the cloud query, just like when
		// mCheckBind is false.
		if (mDevice.getDecDeviceId().startsWith("28"))
		{
			mStep = AddUserConfiguredDeviceStep.GET_AO_INFORMATION;
			advance();
			return;
		}
		AsyncClient.post(Urls.command_appliance_info_bind_get, 
		new DeviceRequest().appliancesInfoGet(mDevice.getDecDeviceId()),
		new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(new TypeToken<BaseResult<ApplianceInfoGetResult>>(){}.getType()) {
			
			@Override
			public void onSuccess(String rawJsonResponse, BaseResult<ApplianceInfoGetResult> response) {
				// Only status "2" stops the flow, with error 4077 naming the account that owns the
				// device; any other status continues to the A0 step.
				if (response.getResult()
						     .getBindStatus()
						     .equals("2")) {
					fail(new MSmartError(4077,"设备已经被账号为 "
						                     +response.getResult()
									      .getUserAccount()+" 的用户绑定"));
					return;
				}
				mStep = AddUserConfiguredDeviceStep.GET_AO_INFORMATION;
				advance();
			}
			
			@Override
			public void onFailure(MSmartError error) {
				LogUtils.e(TAG,"get device info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
				fail(error);
			}
		});
		
	}
	
	/**
	 * Sends a 0x0020 request addressed with the current id, protocol version and subtype, and
	 * copies the subtype and protocol version from the reply into mDevice.
	 */
	private void getA0Information() {
	    LogUtils.i(TAG,"startet a0 information");
	    
	    DataMessageAppliances message = new DataMessageAppliances(mDevice.getType(),mDevice.getHexDeviceId(),mDevice.getProtocolVersion(), mDevice.getSubType(), (short) 0x0020);
	    message.mDataBody = new DataBodyDevGetInformationRequest();
        TcpManager.getInstance().send(mDevice.getIP(), mDevice.getPort(), 5000,
                                      message,
                                      new RequestCallback<Bundle>() {
                                          @Override
                                          public void onComplete(Bundle data) {
                                              DataMessageAppliances response = (DataMessageAppliances) data.getSerializable(Code.BUNDLE_KEY_DATA);
                                              LogUtils.i(TAG, "get a0 information success : response = " + response.toString());
                                              try {
                                            	  // A reply whose body is a different type throws
                                            	  // ClassCastException, which is caught below and
                                            	  // retries this same step with error 4032.
                                            	  DataBodyDevGetInformationResponse dataBodyDevGetInformationResponse = (DataBodyDevGetInformationResponse)response.mDataBody;
                                            	  LogUtils.i(TAG, "get a0,the device subtype ="+dataBodyDevGetInformationResponse.mDeviceSubType);
                                            	  mDevice.setSubType(dataBodyDevGetInformationResponse.mDeviceSubType);
                                            	  mDevice.setProtocolVersion(response.mDeviceProtocol);
                                            	  LogUtils.i(TAG, "get a0 information success");
                                            	  mStep = AddUserConfiguredDeviceStep.BIND_DEVICE;
                                            	  advance();
                                              }catch(ClassCastException e){
                                                  LogUtils.e(TAG, "getA0Information failed : " + e.toString());
                                                  mStep = AddUserConfiguredDeviceStep.GET_AO_INFORMATION;
                                                  retry(new MSmartError(4032));
                                              }


                                          }

                                          @Override
                                          public void onError(MSmartError error) {
                                              LogUtils.e(TAG, "get a0 information failed : " + error.toString());
                                              //发送0x20失败后直接给item赋值
                                              if (error.getErrorCode()==0x0FC0){
                                                  LogUtils.w(TAG,"a0 has no response,set value by default(0)");
                                                  mDevice.setSubType((short) 0x0000);
                                                  mDevice.setProtocolVersion((byte) 0x01);
                                                  LogUtils.i(TAG, "get a0 information success");
                                                  mStep = AddUserConfiguredDeviceStep.BIND_DEVICE;
                                                  advance();
                                              } else {
                                                  LogUtils.e(TAG, "getA0Information failed : " + error.toString());
                                                  mStep = AddUserConfiguredDeviceStep.GET_AO_INFORMATION;
                                                  retry(error);
                                              }
                                          }
                            });
	}
	
	/**
	 * Binds mDevice to the user; the returned id is kept for getDeviceInfo, and an HTTP failure
	 * fails the session directly without retrying.
	 */
	private void bindDevice(){
		LogUtils.i(TAG, "bind device");
		AsyncClient.post(Urls.command_appliance_user_bind,
		                 new DeviceRequest().bindAppliance(mDevice),
		                 new BaseJsonHttpResponseHandler<BindDeviceResult>(new TypeToken<BaseResult<BindDeviceResult>>(){}.getType()) {
                            @Override
                            public void onSuccess(String rawJsonResponse, BaseResult<BindDeviceResult> response) {
                                mApplianceId = response.getResult().getId();
                                mStep = AddUserConfiguredDeviceStep.CHANNEL_IS_CREATE;
                                
                                LogUtils.d(TAG, "bind device success");
                                advance();
                            }
                            
                            @Override
                            public void onFailure(MSmartError error) {
                                LogUtils.e(TAG, "bind device failed :Code  ="+error.getErrorCode()+"   msg = "+error.getErrorMsg());
                                fail(error);
                            }
		                 });
	}
	
	/**
	 * Falls back to the decimal device id when no bind ran, as on the configure-type-2 path, which
	 * goes from the router search straight to channel creation, insert and this step.
	 */
	private void getDeviceInfo(){
		LogUtils.d(TAG, "get device info");
		AsyncClient.post(Urls.command_appliance_info_bind_get, new DeviceRequest().appliancesInfoGet(mApplianceId != null ? mApplianceId : mDevice.getDecDeviceId()),
						  new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(new TypeToken<BaseResult<ApplianceInfoGetResult>>(){}.getType()) {

                            @Override
                            public void onSuccess(String rawJsonResponse, BaseResult<ApplianceInfoGetResult> response) {
                                LogUtils.d(TAG, "get device info success");

                                // The WAN online flag goes both onto the object and into the
                                // device database row keyed by the device's SN.
                                mDevice.setWanOnlineStatus(response.getResult().isOnline());

                                if (response.getResult().isOnline()){
                                    DBManager.getInstance().getDeviceDB().updateWanOnlineStatusBySingle(mDevice.getSN(), true);
                                } else {
                                    DBManager.getInstance().getDeviceDB().updateWanOnlineStatusBySingle(mDevice.getSN(), false);
                                }

                                // The device id is replaced with the appliance id returned by
                                // binding, when binding ran.
                                if (mApplianceId != null) {
                                    // Runs after the database update, so the row is still looked
                                    // up by SN whichever id the device ends up with.
                                    mDevice.setDeviceId(mApplianceId);
                                }

                                mRetryCount = 0;
                                if (mCallback != null){
                                	Bundle data = new Bundle();
                                	data.putSerializable("device", mDevice);
                                	// The bundle holds the device reference, so the caller still
                                	// gets the device after reset() nulls mDevice.
                                	mCallback.onComplete(data);
                                }
                                reset(null);
                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                LogUtils.e(TAG, "get device info failed :Code  ="+error.getErrorCode()+"   msg = "+error.getErrorMsg());
                                mRetryCount = 0;
                                if (mCallback != null){
                                	Bundle data = new Bundle();
                                	data.putSerializable("device", mDevice);
                                	mCallback.onComplete(data);
                                }
                                reset(null);
                            }
		                 });
	}
	
	/**
	 * One action string is shared by the alarm intent, the receiver filter and the cancel call, so
	 * the PendingIntent built for cancel matches the one set in createChannel.
	 */
	private final String timeoutAction = "time_action_create_channel_user_configured";
	
	/**
	 * When the alarm fires before any matching channel event arrives, channel creation is retried
	 * with error 4079; on the session's first retry this removes the channel instead of calling
	 * createChannel directly.
	 */
	BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (timeoutAction.equals(action)) {
				LogUtils.d(TAG, "receive create channel timeout : " + action);
				mStep = AddUserConfiguredDeviceStep.CHANNEL_IS_CREATE;
				retry(new MSmartError(4079));
			}
		}
	};
	
	/**
	 * Requests a LAN channel through EventBus and sets a wake-up alarm 12000 ms ahead; the
	 * matching CreateDeviceChannelEvent cancels it, otherwise timeoutReceiver retries.
	 */
	private void createChannel() {
		LogUtils.d(TAG,"create transport channel");
		mWaitResponse = true;
		EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(mDevice));
		
		LogUtils.d(TAG, "start alarm time : " + timeoutAction);
        AlarmManager am = (AlarmManager)MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);  
        Intent intent = new Intent(timeoutAction);  
        // Action and request code 0 must match those used in the event handler, or am.cancel would
        // not find this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);  
        am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 12000, pi);
	}

	/**
	 * Acts only after createChannel has set mWaitResponse and only for a device whose SN matches
	 * mDevice's, ignoring case; events for other devices leave the alarm running.
	 */
	public void onEventMainThread(CreateDeviceChannelEvent event) {
		if (mWaitResponse) {
			LogUtils.d(TAG, "create transport receive CreateDeviceChannelEvent : " + event.toString());
			boolean isAddSuccess = event.isSuccess();
			DataDevice device = event.getDataDevice();
			
			if (mDevice.getSN().equalsIgnoreCase(device.getSN())) {
				// 取消超时闹钟
				LogUtils.d(TAG, "cancel alarm time : " + timeoutAction);
		        AlarmManager am = (AlarmManager)MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);  
		        Intent intent = new Intent(timeoutAction);  
		        PendingIntent pi = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);  
		        am.cancel(pi);
				
		        // Android throws IllegalArgumentException when the receiver is not registered, so
		        // that case is caught and only logged.
		        try {  
		        	if (timeoutReceiver != null) {
		        		MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver); 
		        	}
		        } catch(IllegalArgumentException e) {
		        	LogUtils.d(TAG, "unregisterReceiver success!");
		        }
		        
				//lan登录成功后插入数据库，否则广而告之
				if(isAddSuccess) {
					LogUtils.d(TAG, "create transport success" + device.toString());
					//创建成功后插入数据库
					mStep = AddUserConfiguredDeviceStep.INSERT_SQLITE;
					// The device from the event replaces mDevice, so later steps store and report
					// the channel's version of it.
					mDevice=device;
					mDevice.setLanOnlineStatus(true);
					advance();
				} else {
					LogUtils.d(TAG, "create transport failed");
					// The receiver was just unregistered; registering it again lets the alarm from
					// the next createChannel attempt reach it.
					MSmartSDK.getInstance().getAppContext().registerReceiver(timeoutReceiver, new IntentFilter(timeoutAction));
					
					//失败的话取消lan 连接，并且广而告之
					mStep = AddUserConfiguredDeviceStep.REMOVE_DEVICE_CHANNEL;
					retry(new MSmartError(4079));
				}
				
			}
		}

	}

	/**
	 * Reached after removals posted from advance() and from retry(); it runs whenever this object
	 * is still registered, whatever mStep holds.
	 */
	public void onEventMainThread(RemoveDeviceChannelSuccessEvent event) {
		LogUtils.d(TAG, "receive RemoveDeviceChannelSuccessEvent : "+ event.toString());
		createChannel();
	}
	
	/**
	 * Stores the device under the user id kept in shared preferences, or -1 when none is stored,
	 * and then moves on to fetching device info.
	 */
	private void insertDevice() {
		LogUtils.i(TAG, "insert device to sql, .isLanOnline() = "+mDevice.isLanOnline());
        {//更新UserDeviceDB
        	mDevice.setBindUserId(getUserId());
    		Long userId = getUserId();
    		DataDevice device = mDevice;
    		LogUtils.i(TAG, "insert device : " + device.toString()+"  userId"+userId);
    		DBManager.getInstance().getUserDeviceDB().insertDevice(userId,device.getDeviceEntity(),getUserId());
		}
		mStep = AddUserConfiguredDeviceStep.GET_DEVICE_INFO;
		advance();
	}
	
	/**
	 * Resets first and then reports the original error from both callback paths; reset() does not
	 * clear mCallback, so it is still available to receive the error.
	 */
	final void fail(final MSmartError error) {
		reset(new RequestCallback<Void>() {
			@Override
			public void onComplete(Void data) {
				LogUtils.e(TAG, "call on failure : " + error.toString());
				Util.callOnFailure(mCallback, error);
			}

			@Override
			public void onError(MSmartError e) {
				Util.callOnFailure(mCallback, error);
			}
		});
	}

	@Override
	public void reset(RequestCallback<Void> callback) {
		LogUtils.d(TAG, "start reset");
		
		// The receiver may already have been unregistered by the channel event handler, which is
		// why the exception is caught.
		try {  
			if (timeoutReceiver != null) {
				MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
			}
        } catch(IllegalArgumentException e) {
        	LogUtils.d(TAG, "unregisterReceiver success!");
        }
		
        EventBus.getDefault().unregister(this);
        TcpManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(routerCallback);
		// The callback runs before the fields are cleared, so fail's callback still sees the
		// session's mDevice while it reports the error.
		Util.callOnSuccess(callback, null);
		mSsid = null;
		mDevice = null;
		mWaitResponse = false;
		mRetryCount = 0;
		LogUtils.d(TAG, "clean info");
	}

	/**
	 * Returns the stored user id, or -1L when no id is stored; the cast relies on the stored value
	 * being a Long.
	 */
	private static Long getUserId() {
		return (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_USER_ID,-1L);
	}

	/**
	 * Called once per broadcast batch; an empty list while remainTimes is above zero simply waits
	 * for the next batch, and the first device in the first non-empty list wins.
	 */
	private RequestCallback<Bundle> routerCallback = new RequestCallback<Bundle>() {
		public void onComplete(Bundle result) {
			@SuppressWarnings("unchecked")
			ArrayList<DataDevice> resultList = (ArrayList<DataDevice>)result.getSerializable("result_list");
			int remainTimes = result.getInt("remainTimes");
			
			if (remainTimes > 0) {
				if( resultList.size() > 0 ){
					mDevice = resultList.get(0);
					BroadcastManager.getInstance().unregisterListener(routerCallback);
					LogUtils.i(TAG,"find device in router success : " + mDevice.toString());
					// Types 0 and 1 go through the id write, bind check, A0 read and bind; type 2
					// goes straight to channel creation; any other value is logged and handled
					// like 0 and 1.
					switch ( mDevice.getConfigureType() ){
					    case 0:
					    case 1:{
					    	mStep = AddUserConfiguredDeviceStep.WRITE_DEVICE_ID;//需要校验SN
					    	break;
					    }
					    case 2:{
					    	mStep = AddUserConfiguredDeviceStep.CHANNEL_IS_CREATE;//不需要校验SN
					    	break;
					    }
                        default:{
                            LogUtils.w(TAG,"find device in router : configure type invalid!");
                            mStep = AddUserConfiguredDeviceStep.WRITE_DEVICE_ID;
                            break;
                        }

                    }
                    advance();
				}
			} else {
				// When remainTimes reaches zero the session fails with 4039, even if this last
				// batch contains devices.
				BroadcastManager.getInstance().unregisterListener(routerCallback);
				LogUtils.e(TAG,"find device in router timeout ");
				fail(new MSmartError(4039));
			}
		}

		@Override
		public void onError(MSmartError error) {
			// The listener is removed before failing so no further batches reach this session.
			BroadcastManager.getInstance().unregisterListener(routerCallback);
			LogUtils.e(TAG, "find device in router failed : " + error.toString());
			fail(error);
		}
	};

	/**
	 * Callers set mStep first. With mRetryCount at 0, 1 and 2 a retry runs, so the fourth call in
	 * a session fails with the given error.
	 */
	final void retry(MSmartError error) {
		if (mRetryCount >= 3) {
			fail(error);
		} else {
			mRetryCount++;

			// On the first retry of channel creation, the existing channel is removed and the
			// RemoveDeviceChannelSuccessEvent handler creates it again.
			if (mRetryCount == 1 && mStep == AddUserConfiguredDeviceStep.CHANNEL_IS_CREATE) {
				EventBus.getDefault().post(new RemoveDeviceChannelEvent(mDevice));
				return;
			}
			
			LogUtils.i(TAG, "retry :" + mStep + "  times:" + mRetryCount);
			advance();
		}
	}

}
