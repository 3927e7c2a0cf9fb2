package com.branoro.msmartsdk.middleware.plugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.FileUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片执行fragment
 */

public class MyCardFragment extends Fragment implements CardWebView.CallBackInterface {

	public static final String DEVICE_ID = "device_id";
	private String deviceId;
	public static final int TYPE_CARD = 1;
	private boolean pageLoading;
	/**
	 * Kept as a field because onDestroyView must unregister the same instance that
	 * initTransportManager registered.
	 */
	private MSmartTransportDataListener dataListener;
	private String curDeviceId = "";
	private MSmartTransportManager transportManager;
	private Context activity;
	/**
	 * Only the most recent dialog is tracked, so showProgress dismisses the old one before it
	 * creates another.
	 */
	private ProgressDialog progressDialog;

	// 发送
	public static final int CALL_BACK_FUNCTION = 1;
	/**
	 * Codes dispatched by callData; each one selects which bridge function the page receives, and
	 * TO_TIMEOUT (6) is also sent as a literal by timeoutHandler.
	 */
	public static final int CALL_RECEIVE = 2;
	public static final int CALL_OBJVALUE = 3;
	public static final int TO_CONTROLPANEL = 4;
	public static final int TO_GOBACK = 5;
	public static final int TO_TIMEOUT = 6; // 超时
	public static final int TO_OTHERPLUGIN = 7;
	public static final int TO_SENDDATE = 8;
	public static final int TO_REFRESH = 9;
	public static final int TO_DEVICESN = 10;
	public static final int TO_DEVICETY = 11;
	public static final int TO_CONFIGINFO = 12;
	public static final int TO_CARDTITLE = 13;
	public static final int TO_APPLICATIONID = 14;
	public static final int TO_USER_APPLIANCE_LIST = 15;
	public static final int TO_RECIEVE_APNS = 16;
    public static final int TO_WEB_CACHE_DATA = 17;

    // 小米手环相关信息
	public static final int TO_XIAOMI_WRISTBAND_LOGIN = 0x62; // 登录
	/**
	 * These values run from 0x5F to 0x63 (95 to 99), so they do not collide with codes 1 to 17 or
	 * with the literal cases 551, 552 and 554 in callData.
	 */
	public static final int TO_XIAOMI_WRISTBAND_SCAN = 0x63; // 扫描
	public static final int TO_ANDROID_GOBACK = 0x61; // 返回
    public static final int TO_FIRMWARE_UPDATE = 0x60; // 固件升级
    public static final int TO_MI_UPGRADE_PROGRESS = 0x5F; // 升级进度

    /**
     * Delay in milliseconds before timeoutHandler checks whether a command sent from
     * startCmdProcess is still unanswered.
     */
    public static final int TIMEOUT = 10 * 1000; // 超时时间 10s
	/**
	 * Ids of commands awaiting a device reply, stored as decimal strings. Created or cleared by
	 * loadPage and cleared again in onDestroyView; contains and remove act on the first matching
	 * entry only.
	 */
	private List<String> commandIds;
	/**
	 * Uses the no-argument Handler constructor, so it is bound to the Looper of the thread that
	 * constructs the fragment. If the id is still pending when the delayed message arrives, the
	 * page gets a TimeOut callback for it; if a reply already removed it, nothing happens.
	 */
	private Handler timeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (commandIds != null) {
				Bundle data = msg.getData();
				int commandId4Back = data.getInt("id");
				if (commandIds.contains(String.valueOf(commandId4Back))) {
					callData(6, "", commandId4Back);
					removeCommandIds(String.valueOf(commandId4Back));
				}
			}
		}
	};
	private TransportUtil transportUtil;
	/**
	 * Set by setValue to the fragment built in newInstance, which is this same object; the
	 * transport listener dispatches through this reference.
	 */
	private MyCardFragment cardFragment;
	/**
	 * Used as the transmit type in requestDataTransmit when cmdParamers carries no "type".
	 */
	private String defaultType;
	/**
	 * Passed unchanged to TransportUtil.insertMap and removeMap.
	 */
	private boolean retainMapping;
	private DeviceAPI deviceApi;
	private MSmartJumpOtherPluginListener jumpListener;
	private DataDevice dataDevice;
	private String basePath;
	private String pagePath;
	/**
	 * Overwritten by every requestDataTransmit call; each async reply uses the id captured in its
	 * TransmitRequest instead.
	 */
	private String appCommandId;
	private int backgroundColor;
	private CardWebView cardWebView;
	private CardFragmentEventCallback eventCallback;

	//应答
	private int currentCommandId;

	/**
	 * Captures the command id and type of one transmit request, so the HTTP callback answers the
	 * right page command even after later requests change appCommandId.
	 */
	final class TransmitRequest {
        final int commandId;
		final String type;

		public TransmitRequest(int commandId, String type) {
            this.commandId = commandId;
            this.type = type;
        }
	}

	/**
	 * An instance method that builds a separate fragment, hands it its own reference and the card
	 * settings through setValue, and registers it with TransportUtil under deviceId.
	 */
	public MyCardFragment newInstance(String deviceId, String basePath,
			String pagePath, int backgroundColor, boolean retainMapping,
			String defaultType, MSmartJumpOtherPluginListener jumpListener) {

		MyCardFragment fragment = new MyCardFragment();
		fragment.setValue(fragment, deviceId, basePath, pagePath,
				backgroundColor, retainMapping, defaultType, jumpListener);

		// 缓存fragment信息
		TransportUtil.insertMap(deviceId, fragment, retainMapping);

		return fragment;
	}

	/**
	 * Only stores the values; nothing is loaded or registered until onCreateView and
	 * onActivityCreated run.
	 */
	public void setValue(MyCardFragment fragment, String deviceId,
			String basePath, String pagePath, int backgroundColor,
			boolean retainMapping, String defaultType,
			MSmartJumpOtherPluginListener jumpListener) {
		this.cardFragment = fragment;
		this.deviceId = deviceId;
		this.basePath = basePath;
		this.pagePath = pagePath;
		this.backgroundColor = backgroundColor;
		this.retainMapping = retainMapping;
		this.defaultType = defaultType;
		this.jumpListener = jumpListener;
	}

	/**
	 * The callback is invoked only from onCreateView, so it must be set before the view is created
	 * to receive onViewCreated.
	 */
	public void setEventCallback(CardFragmentEventCallback callback) {
		this.eventCallback = callback;
	}

	/**
	 * Builds a new WebView on every view creation and registers the fragment again, because
	 * onDestroyView removes the mapping.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cardWebView = new CardWebView(getActivity());
		cardWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		cardWebView.setVerticalScrollBarEnabled(false); // 垂直不显示
		TransportUtil.insertMap(deviceId, cardFragment, retainMapping);

		if (null != eventCallback) {
			eventCallback.onViewCreated(cardWebView);
		}

		return cardWebView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		LogUtils.i("MyCardFragment", "onActivityCreated!!!");
		// 获取设备信息
		if (null == dataDevice) {
			// Runs only while no device record is held, so a recreated view reuses the record
			// already loaded.
			deviceApi = new DeviceAPI();
			// The build flag selects which DBManager query finds the device; a null result is only
			// logged, and the SN, name and subtype getters then return empty strings.
			if(BuildConfig.isFamilyType){
				dataDevice = DBManager.getInstance().getDeviceDB()
						.queryDeviceByDeviceId(deviceId);
			}else {
				dataDevice = DBManager.getInstance().getDeviceDB()
						.queryDeviceByDeviceIdBySingle(deviceId);
			}

			if (null == dataDevice) {
				LogUtils.e("query device by id:"
						+ deviceId
						+ " return null!-----------------------------------------");
			}
		}

		// The callback interface must be set before loadPage so that bridge calls from the page
		// reach callFunction.
		cardWebView.setCallBackInterface(this);
		// -1 表示不设置背景色
		if (backgroundColor != -1) {
			cardWebView.setBackgroundColor(backgroundColor);
		}

		// The page starts loading before the transport listener is registered in the next steps.
		loadPage(basePath, pagePath);
		transportUtil = new TransportUtil();
		transportManager = MSmartSDK.getInstance().getTransportManager();
		initTransportManager(getActivity(), jumpListener);
	}

	/**
	 * Starting a page resets the pending command list and picks a fresh default currentCommandId.
	 */
	private void loadPage(String basePath, String pagePath){
		pageLoading = true;

		if (commandIds != null) {
			commandIds.clear();
		} else {
			commandIds = new ArrayList<>();
		}

		// nextInt(100) returns 0 to 99, so the start id lies in 500 to 599; for example, 37 gives
		// 537.
		currentCommandId = new Random().nextInt(100) + 500;

		LogUtils.i("MyCardFragment","file://" + basePath + java.io.File.separator + pagePath);

		cardWebView.loadUrl("file://" + basePath + java.io.File.separator + pagePath);
	}

	// 获得设备sn
	public String getDeviceSn() {
		// The SN is wrapped in single quotes so it can be pasted straight into script as a string
		// literal, for example in setSnValue('ABC').
		String getDeviceSN = "";
		if (dataDevice != null) {
			LogUtils.i("'" + dataDevice.getSN() + "'");
			getDeviceSN = "'" + dataDevice.getSN() + "'";
		} else {
			LogUtils.i("m data device is null ( \u2299o\u2299 )\u54c7");
		}
		return getDeviceSN;
	}

	// 获得设备名称
	public String getDeviceName() {
		// Wrapped in double quotes so that setCardTitle receives it as a JSON string value inside
		// messageBody.
		String getDeviceName = "";
		if (dataDevice != null) {
			getDeviceName = "\"" + dataDevice.getName() + "\"";

		}
		return getDeviceName;
	}

	// 获得设备子类型
	public String getSubType() {
		// The subtype is cast to int and turned into decimal text, for example 3 gives "3";
		// without a device it returns an empty string.
		String getDeviceName = "";
		if (dataDevice != null) {
			getDeviceName = (int) dataDevice.getSubType() + "";
		}
		return getDeviceName;
	}

	/**
	 * Changes only the field; it neither re-registers with TransportUtil nor reloads the page.
	 * Later id checks, the reply filter and removeMap use the new value.
	 */
	public void updateDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	public String getmCurDviceId() {
		return curDeviceId;
	}

	public void setmCurDviceId(String mCurDviceId) {
		this.curDeviceId = mCurDviceId;
	}

    // 发送JavaScript
	public void postJSToWebview(String postJS) {
		// The string goes straight to loadUrl, so the caller must include the "javascript:" prefix
		// for it to run as script.
		cardWebView.loadUrl(postJS);
	}

	public void onRefresh() {
		// Goes through callData so that a destroyed view is ignored; it reloads the current page.
		callData(TO_REFRESH, "refresh", 0);
	}

	public void onSendDataPluginVie(String typeName, String type, String putData){

		// typeName is ignored and unknown types are dropped; "goBackWeb" sends the type itself,
		// because its bridge call takes no argument.
		if("MiScan".equals(type)){
			callData(TO_XIAOMI_WRISTBAND_SCAN,putData,0);
		}else if("MiLogin".equals(type)){
			callData(TO_XIAOMI_WRISTBAND_LOGIN,putData,0);
		} else if ("goBackWeb".equals(type)) {
			callData(TO_ANDROID_GOBACK,type,0);
		} else if ("FirmwareUpdate".equals(type)) {
            callData(TO_FIRMWARE_UPDATE, putData, 0);
        } else if ("MiUpgradeProgress".equals(type)) {
            callData(TO_MI_UPGRADE_PROGRESS, putData, 0);
        }
	}

	/**
	 * 回调网页
	 * @param type 回调类型
	 * @param mCallData 回调数据
	 * @param mCommandId 命令id
     */
	public void callData(int type, String mCallData, int mCommandId) {
		// Asynchronous replies can arrive after onDestroyView has nulled the view; this guard
		// drops them.
		if (cardWebView == null) {
			return;
		}

		switch (type) {
			case CALL_BACK_FUNCTION:// 打开通道有回调
				LogUtils.i("MyCardFragment", "call_back_function" + "mCommandId:javascript:mdSmartios.bridge.callbackFunction(" + mCommandId + ",'{\"messageBody\":[" + mCallData + "]}')");
				// 命令id为1时按0回调
				if (mCommandId == 1) {
					mCommandId = 0;
				}

				// mCallData is placed inside a JSON array, so "170,1" becomes
				// callbackFunction(537,'{"messageBody":[170,1]}') for id 537.
				cardWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction(" + mCommandId + ",'{\"messageBody\":[" + mCallData + "]}')");
				break;

			case CALL_RECEIVE:// 没有打开通道收到的消息传递给卡片
				LogUtils.i("MyCardFragment", "call_receive:" + mCallData);
				// An empty payload posts nothing to the page.
				if (!TextUtils.isEmpty(mCallData)) {
					cardWebView.loadUrl("javascript:mdSmartios.bridge.recieveMessage('{\"messageBody\":[" + mCallData + "]}')");
				}
				break;

			case CALL_OBJVALUE:
				LogUtils.i("MyCardFragment", "CALL_OBJVALUE(),mCommandId:javascript:mdSmartios.bridge.retObjcValue = " + mCommandId);
				// An assignment rather than a call: the page reads retObjcValue after
				// startCmdProcess to learn the id it was given.
				cardWebView.loadUrl("javascript:mdSmartios.bridge.retObjcValue = " + mCommandId);
				break;
			case TO_CONTROLPANEL:
				LogUtils.i("MyCardFragment", "to_controlpanel:" + mCallData);
				// Reloads the WebView with the page named under the "controlPanel:" key read from
				// basePath, which also resets the pending ids.
				loadPage(basePath, FileUtil.ReadPropertiesFile(basePath, "controlPanel:"));
				break;
			case TO_GOBACK:
				LogUtils.i("MyCardFragment", "to_goback:" + mCallData);
				// Finishes the host activity before TransportUtil.refreshFragment is told about
				// this deviceId.
				getActivity().finish();
				TransportUtil.refreshFragment(deviceId);
				break;
			case TO_TIMEOUT:
				LogUtils.i("MyCardFragment", "to_timeout:javascript:mdSmartios.bridge.callbackFunction(" + mCommandId + ",'{\"messageBody\":[" + mCallData + "],\"errCode\":1,\"errMessage\":\"TimeOut\"}')");
				// Same callbackFunction shape as CALL_BACK_FUNCTION, but with errCode 1 and
				// errMessage "TimeOut" added.
				cardWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction(" + mCommandId + ",'{\"messageBody\":[" + mCallData + "],\"errCode\":1,\"errMessage\":\"TimeOut\"}')");
				break;
			case TO_REFRESH:
				LogUtils.i("MyCardFragment", "TO_REFRESH");
				cardWebView.reload();
				break;
			case TO_DEVICESN:// 获取设备sn
				LogUtils.i("MyCardFragment", "javascript:mdSmartios.bridge.setSnValue(" + mCallData + ")");
				// mCallData comes from getDeviceSn and already carries its quotes, so no quotes
				// are added here.
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setSnValue(" + mCallData + ")");
				break;
			case TO_DEVICETY:
				LogUtils.i("MyCardFragment", "javascript:mdSmartios.bridge.setcurrentApplianceSubtype(" + mCallData + ")");
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setcurrentApplianceSubtype(" + mCallData + ")");
				break;
			case TO_CONFIGINFO:
				LogUtils.i("MyCardFragment", "TO_CONFIGINFO javascript:mdSmartios.bridge.setConfigInfo(" + mCommandId + ",'"+ mCallData + "')");
				// mCallData must have its single quotes escaped already, because it is wrapped in
				// a quoted script string; getConfigInfo does this.
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setConfigInfo(" + mCommandId + ",'"+ mCallData + "')");
				break;
			case TO_CARDTITLE:
				LogUtils.i("MyCardFragment", "TO_CARDTITLE javascript:mdSmartios.bridge.setCardTitle('{\"messageBody\":" + mCallData + "}')");
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setCardTitle('{\"messageBody\":" + mCallData + "}')");
				break;
			case TO_APPLICATIONID:
				LogUtils.i("MyCardFragment", "TO_APPLICATIONID javascript:mdSmartios.bridge.setApplicationIdValue('" + mCallData + "')");
				// Unlike the SN, the raw id is quoted here.
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setApplicationIdValue('" + mCallData + "')");
				break;
			case MyCardFragment.TO_RECIEVE_APNS:
				LogUtils.i("MyCardFragment", "javascript:mdSmartios.bridge.recieveAPNS(" + mCallData + ")");
				cardWebView.loadUrl("javascript:mdSmartios.bridge.recieveAPNS(" + mCallData + ")");
				break;

			case MyCardFragment.TO_MI_UPGRADE_PROGRESS:
				LogUtils.i("MyCardFragment", "TO_MI_UPGRADE_PROGRESS:" + mCallData);
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setMiUpgradeProgressBack(" + mCallData + ")");
				break;

			case MyCardFragment.TO_FIRMWARE_UPDATE:
				LogUtils.i("MyCardFragment", "TO_FIRMWARE_UPDATE:" + mCallData);
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setFirmwareUpdateBack(" + mCallData + ")");
				break;

			case MyCardFragment.TO_ANDROID_GOBACK:
				LogUtils.i("MyCardFragment", "TO_ANDROID_GOBACK:" + mCallData);
				// The payload is only logged; the bridge function takes no argument.
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setAndroidGoBack()");
				break;

			case MyCardFragment.TO_XIAOMI_WRISTBAND_LOGIN:
				LogUtils.i("MyCardFragment", "TO_XIAOMI_WRISTBAND_LOGIN javascript:mdSmartios.bridge.setMiLoginBack(" + mCallData + ")");
				LogUtils.i("MyCardFragment", "TO_XIAOMI_WRISTBAND_LOGIN WebView" + cardWebView.hashCode());
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setMiLoginBack(" + mCallData + ")");
				break;

			case MyCardFragment.TO_XIAOMI_WRISTBAND_SCAN:
				LogUtils.i("MyCardFragment", "TO_XIAOMI_WRISTBAND_SCAN javascript:mdSmartios.bridge.setMiScanBack(" + mCallData + ")");
				LogUtils.i("MyCardFragment", "TO_XIAOMI_WRISTBAND_SCAN WebView" + cardWebView.hashCode());
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setMiScanBack(" + mCallData + ")");
				break;

			case 551: // 用户信息
				// mCallData supplies the members of the inner object, so its text must be
				// key/value pairs without braces.
				LogUtils.i("MyCardFragment", "javascript:mdSmartios.bridge.setUserInfo('{\"messageBody\":{" + mCallData
						+ "}}')");
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setUserInfo('{\"messageBody\":{"
						+ mCallData + "}}')");
				break;

			case 552: // 获取用户已绑定的设备信息
				LogUtils.i("MyCardFragment", "javascript:mdSmartios.bridge.setUserApplianceList('{\"messageBody\":{" + mCallData
						+ "}}')");
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setUserApplianceList('{\"messageBody\":{"
						+ mCallData + "}}')");
				break;

			case 554: // 服务器透传结果
				// Two-character backslash-n sequences are removed from the payload, which is
				// embedded as the value of returnData with errorCode "0".
				LogUtils.i("MyCardFragment", "javascript:mdSmartios.bridge.setDataTransmit(" + mCommandId
						+ ",'{\"messageBody\":{\"result\":{\"returnData\":" + mCallData.replace("\\n", "")
						+ "},\"errorCode\":\"0\"}}')");
				cardWebView.loadUrl("javascript:mdSmartios.bridge.setDataTransmit(" + mCommandId
						+ ",'{\"messageBody\":{\"result\":{\"returnData\":" + mCallData.replace("\\n", "")
						+ "},\"errorCode\":\"0\"}}')");
				break;

			default:
				break;
		}

	}

	/** 卡片回调 */
	@Override
	public synchronized void callFunction(String path) {
        // 终端回调的命令
        String callPath;
        try {
            // The single-argument URLDecoder.decode uses the platform default charset and throws
            // IllegalArgumentException on a malformed % escape; in that case the raw path is used.
            callPath = URLDecoder.decode(path);
        } catch (IllegalArgumentException e) {
            callPath = path;
            LogUtils.e("MyCardFragment", "decode callPath failed : " + e.getMessage());
        }
        LogUtils.i("MyCardFragment", "callPath:" + callPath);

		// Paths are matched by substring in this order and the first match wins, so a new keyword
		// that contains, or sits inside, an earlier one can be shadowed.
		if (callPath.contains("iosbridge://startCmdProcess")) {
            String[] url = callPath.split("iosbridge://startCmdProcess");
            if (url.length > 1) {
                String str = url[1];
                JSONObject jsonobject;
                try {
                    // Every "?" is removed, not just the separator, so a "?" inside a JSON value
                    // is lost as well.
                    jsonobject = new JSONObject(str.replace("?", ""));
                    // The page's id replaces currentCommandId and is tracked as pending before
                    // anything is sent.
                    currentCommandId = jsonobject.getInt("cammandId");
                    int commandId = currentCommandId;
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    b.putInt("id", commandId);
                    commandIds.add(String.valueOf(commandId));
                    msg.setData(b);
                    // The timeout is armed before sending, so a reply that arrives quickly still
                    // finds the id pending and then cancels the timeout.
                    timeoutHandler.sendMessageDelayed(msg, TIMEOUT);
                    int commandInt = callPath.indexOf("[");
                    int commandInt1 = callPath.indexOf("]");
                    // The command is the text between the first "[" and the first "]" in the whole
                    // path; for example "[170,2,3]" yields "170,2,3", which Util.decStringToBytes
                    // converts.
                    String commandString = callPath.substring(commandInt + 1, commandInt1);
                    // The command id is narrowed to short for the transport call.
                    switchTransparent(deviceId, (short) currentCommandId, Util.decStringToBytes(commandString));
                    // Tells the page the id it was given straight away; the device reply follows
                    // later through CALL_BACK_FUNCTION.
                    callData(CALL_OBJVALUE, "", currentCommandId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (callPath.contains("iosbridge://showControlPanelPage")) {
			if (jumpListener != null) {
				jumpListener.JumpOtherPlugin(callPath);
			}
		} else if (callPath.contains("iosbridge://goBack")) {
			callData(TO_GOBACK, callPath, 0);
		} else if (callPath.contains("iosbridge://jumpOtherPlugin")) {
			if (callPath.contains("showYB200Video")) {
				callPath = "iosbridge://showYB200Video?{\"sn\":" + getDeviceSn() + "}";
			}

			LogUtils.i("MyCardFragment", "jumpOtherPlugin = " + callPath);
			if (jumpListener != null) {
				jumpListener.JumpOtherPlugin(callPath);
			}
		} else if (callPath.contains("getDeviceSN") || callPath.contains("getApplianceID") || callPath.contains("getApplianceSubtype")) {
			try {
				String[] rets = callPath.split("iosbridge://");
				if (rets.length == 2) {
					String[] rets1 = rets[1].split("\\?");
					if (rets1.length == 2) {
						String key = rets1[0];
						JSONObject jsonobject = new JSONObject(rets1[1]);
						if (jsonobject.has("cammandId") && !TextUtils.isEmpty(key)) {
							int commandId = jsonobject.getInt("cammandId");
							String value = null;
							if (key.contains("getDeviceSN")) {
								if (dataDevice == null) {
									value = "";
								} else {
									value = dataDevice.getSN();
								}

							} else if (key.contains("getApplianceID")) {
								value = deviceId;
							} else if (key.contains("getApplianceSubtype")) {
								value = getSubType();
							}
							// A missing SN, id or subtype is reported through callFailure with
							// code -1 instead of an empty success.
							if (TextUtils.isEmpty(value)) {
								LogUtils.i(String.format("%s(%s,%s,%s)", "javascript:mdSmartios.bridge.callFailure", commandId, -1, "Empty value!"));
								cardWebView.loadUrl(String.format("%s('%d','%d','%s')", "javascript:mdSmartios.bridge.callFailure", commandId, -1, "Empty value for key!"));
								return;
							}
							LogUtils.i(String.format("%s(%s,{\"messageBody\":\"%s\"})", "javascript:mdSmartios.bridge.callbackFunction", commandId, value));
							cardWebView.loadUrl(String.format("%s(%s,'{\"messageBody\":\"%s\"}')", "javascript:mdSmartios.bridge.callbackFunction", commandId, value));
							return;
						}
					}
				}

				LogUtils.e("Call native method value failed: " + callPath);
			} catch (Exception e) {
				LogUtils.e(e.toString());
			}
		} else if (callPath.contains("getCurrentDevSN")) {
			// Push-style requests without a command id; the page receives the value through a
			// dedicated setter.
			callData(TO_DEVICESN, getDeviceSn(), 0);
		} else if (callPath.contains("getCurrentApplianceID")) {
			LogUtils.i("MyCardFragment", "----------getCurrentApplianceID = " + deviceId);
			callData(TO_APPLICATIONID, deviceId, 0);
		} else if (callPath.contains("UMengshare")) {
			if (jumpListener != null) {
				jumpListener.JumpOtherPlugin("UMengshare");
			}
		} else if (callPath.contains("getCurrentApplianceSubtype")) {
			callData(TO_DEVICETY, getSubType(), 0);
		} else if (callPath.contains("getCardTitle")) {
			callData(TO_CARDTITLE, getDeviceName(), 0);
		} else if (callPath.contains("getUserInfo")) {
			// 获取个人信息
			LogUtils.i("MyCardFragment", "========GetUserInfo");
			// The user record text from PluginUtil is inserted as the members of messageBody.
			callData(551, PluginUtil.getUserDB(), 0);
		} else if (callPath.contains("getUserApplianceList")) {
			// 获取用户已绑定的设备
			LogUtils.i("MyCardFragment",
					"----------getUserApplianceList = "
							+ PluginUtil.queryAllDeviceNew());
			callData(552, PluginUtil.queryAllDeviceNew(), 0);
		} else if (callPath.contains("showAlert")) {
			if (jumpListener != null) {
				jumpListener.JumpOtherPlugin(callPath);
			}
		} else if (callPath.contains("getConfigInfo")) {

			String[] url = callPath.split("getConfigInfo");
			if (url.length > 1) {
				String str = url[1];
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(str.replace("?", ""));
					String fileName = jsonobject.getString("fileName");
					int commandId = jsonobject.getInt("cammandId");
					// Only the text after the first "/config/" is kept and ".txt" is appended; for
					// example "x/config/theme" reads basePath + "/config/theme.txt".
					String[] str1 = fileName.split("/config/");
					if (str1.length > 1) {
						String configPath = basePath + "/config/" + str1[1] + ".txt";
						LogUtils.i("MyCardFragment", "str " + configPath);
						// If the resolved file lies outside basePath/config, nothing is sent back
						// to the page.
						if (!isInsideFolder(new File(basePath + "/config"), new File(configPath))) {
							LogUtils.e("MyCardFragment", "config file outside config folder: " + configPath);
							return;
						}
						String json = FileUtil.ReadPropertiesFile(configPath);
						// Single quotes are escaped because setConfigInfo wraps the text in a
						// single-quoted script string.
						callData(TO_CONFIGINFO, json.replace("'", "\\'"), commandId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (callPath.contains("requestDataTransmit")) {
			String[] url = callPath.split("requestDataTransmit");
			if (url.length > 1) {
				String str = url[1];
				LogUtils.i("MyCardFragment", "JSON----》" + str);
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(str.replace("?", ""));
					JSONObject cmdParams = jsonobject.getJSONObject("cmdParamers");
					// A non-numeric cammandId is caught by the NumberFormatException handler
					// below, and no request is sent.
					appCommandId = jsonobject.getString("cammandId");

					String query = "";

					JSONObject queryObj = null;
					if (cmdParams.has("queryStrings")) {
						queryObj = cmdParams.getJSONObject("queryStrings");
						// queryStrings is appended to the URL after "?" and is also sent as JSON
						// text in the request body.
						query = Util.jsonObjectToAppendString(queryObj);
					}

					String type = defaultType;
					if (cmdParams.has("type")) {
						type = cmdParams.getString("type");
					}

					JSONObject transmitData = cmdParams.getJSONObject("transmitData");

					String data = "";
					if (transmitData.has("data")) {
						// When transmitData has a "data" member, that string goes through
						// Util.appendStringToJsonObject; otherwise the whole transmitData object
						// is sent as text.
						data = Util.appendStringToJsonObject(transmitData.optString("data")).toString();
					} else {
						data = transmitData.toString();
					}

                    try {
                        final TransmitRequest request = new TransmitRequest(Integer.valueOf(appCommandId), type);
                        // The response is parsed as BaseResult<AppToBaseDataTransmitResult>;
                        // success answers through code 554 and any failure answers through
                        // callFailure.
                        AsyncClient.post(Urls.command_app_to_base + "?" + query,
                                new DeviceRequest().appToBaseDataTransmit(request.type, queryObj == null ? "" : queryObj.toString(), data),
                                new BaseJsonHttpResponseHandler<AppToBaseDataTransmitResult>(new TypeToken<BaseResult<AppToBaseDataTransmitResult>>() {
                                }.getType()) {
                                    @Override
                                    public void onSuccess(String s, BaseResult baseResult) {
                                        if (baseResult.isSucceed()) {
                                            AppToBaseDataTransmitResult data = (AppToBaseDataTransmitResult) baseResult.getResult();
                                            String returnData = data.getReturnData();

                                            LogUtils.i("MyCardFragment", "index " + request.commandId + " baseResult " + returnData);
                                            // An empty returnData is replaced by a single newline
                                            // before dispatch.
                                            if (TextUtils.isEmpty(returnData)) {
                                                returnData = "\n";
                                            }
                                            callData(554, returnData, request.commandId);
                                        } else {
                                            callTransmitFailure(request.commandId);
                                        }
                                    }

                                    @Override
                                    public void onFailure(MSmartError mSmartError) {
                                        LogUtils.w("TAG", "Post request to app server failed! errorCode: "
                                                + mSmartError.getErrorCode()
                                                + " error message: "
                                                + mSmartError.getErrorMsg());
                                        callTransmitFailure(request.commandId);
                                    }
                                });
                    } catch (NumberFormatException e) {
						// In this case the page gets neither a reply nor a failure for its
						// command.
						e.printStackTrace();
					}

				} catch (JSONException e) {
                    LogUtils.e("MyCardFragment", "handle RequestDataTransmit failed :" + e.getMessage());
				}
			}

		}
		else if (callPath.contains("openWeb")){
			LogUtils.e("MyCardFragment", "callPathcallPath :" + callPath);
			if (jumpListener != null) {
				jumpListener.JumpOtherPlugin(callPath);
			}
		}
		else if (callPath.contains("showProgress")){
			// Also reachable as a public method; the paths below forward device-specific actions
			// to the listener.
			showProgress();
		}
		else if (callPath.contains("closeProgress")){
			closeProgress();
		}
		else if (callPath.contains("MiScan")){
			if (jumpListener != null) {
				LogUtils.i("MyCardFragment", "TO_XIAOMI_WRISTBAND WebView" + cardWebView.hashCode());
				// The device id is appended to the keyword, for example "MiScan" plus "123" gives
				// "MiScan123".
				jumpListener.JumpOtherPlugin("MiScan" +deviceId );
			}
		}
		else if (callPath.contains("MiLogin")){
			if (jumpListener != null) {
				LogUtils.i("MyCardFragment", "TO_XIAOMI_WRISTBAND WebView" + cardWebView.hashCode());
				jumpListener.JumpOtherPlugin("MiLogin" + deviceId);
			}
		}
		else if (callPath.contains("FirmwareUpdate")){
			if (jumpListener != null) {
				LogUtils.i("MyCardFragment", "" +
						"FirmwareUpdate WebView" + cardWebView.hashCode());
				String[] str = callPath.split("FirmwareUpdate");
				if (str.length > 1) {
					String str1 = str[1];
					// The result has the form deviceId + "FirmwareUpdate" + arguments with every
					// "?" removed.
					jumpListener.JumpOtherPlugin(deviceId+ "FirmwareUpdate" + str1.replace("?", ""));

				}
			}
		}
		else if (callPath.contains("MiUpgradeProgress")){
			if (jumpListener != null) {
				LogUtils.i("MyCardFragment", "MiUpgradeProgress WebView" + cardWebView.hashCode());
				jumpListener.JumpOtherPlugin("MiUpgradeProgress" +deviceId );
			}
		}
		else if(callPath.contains("setterVal")){
			// Every top-level member is stored by its key as text; malformed JSON stores nothing.
			String[] str = callPath.split("setterVal");
			if (str.length > 1) {
				String str1 = str[1];
				String jsonString = str1.replace("?", "");
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(jsonString);
					Iterator<String> keys = jsonobject.keys();
					while (keys.hasNext()){
						String keyName = keys.next();
						String value = jsonobject.getString(keyName);
						cardWebView.getJsCallInterface().saveValue(keyName,value);
					}

				} catch (JSONException e) {
					// 忽略格式错误的数据
				}
			}
		}
		else if (callPath.contains("getterVal")) {
			// With a cammandId the value is returned through callbackFunction or callFailure;
			// without one it is pushed through putValueToStorage. Nothing after "getterVal" makes
			// split return one part, which sends the whole store instead.
			String[] str = callPath.split("getterVal");
			if (str.length > 1) {
				String str1 = str[1];
				String jsonString = str1.replace("?", "");
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(jsonString);
					String keyName = jsonobject.getString("keyName");
					if (jsonobject.has("cammandId")) {
						int commandId = jsonobject.getInt("cammandId");
						String value = cardWebView.getJsCallInterface().getValue(keyName, "");
						if (TextUtils.isEmpty(value)) {
							LogUtils.i(String.format("%s(%s,%s,%s)","javascript:mdSmartios.bridge.callFailure",commandId,-1,"Empty value for key!"));
							cardWebView.loadUrl(String.format("%s('%d','%d','%s')","javascript:mdSmartios.bridge.callFailure",commandId,-1,"Empty value for key!"));
						} else {
							LogUtils.i(String.format("%s(%s,{\"messageBody\":\"%s\"})","javascript:mdSmartios.bridge.callbackFunction",commandId, value));
							cardWebView.loadUrl(String.format("%s(%s,'{\"messageBody\":\"%s\"}')","javascript:mdSmartios.bridge.callbackFunction", commandId, value));
						}
					} else {
						String value = cardWebView.getJsCallInterface().getValue(keyName, "");
						// An empty or missing value is skipped silently when no command id is
						// waiting.
						if (!TextUtils.isEmpty(value)) {
							LogUtils.i(String.format("%s(%s,%s)","javascript:mdSmartios.bridge.putValueToStorage",keyName,value));
							cardWebView.loadUrl(String.format("%s('%s','%s')","javascript:mdSmartios.bridge.putValueToStorage",keyName,value));
						}
					}
				}catch (Exception e){
					LogUtils.e(e.toString());
				}
			} else {
				if (null != cardWebView) {
					Map<String, String> values = cardWebView.getJsCallInterface().getAllValues();
					// An empty store sends nothing; otherwise all pairs go out as one JSON object.
					if (values.size() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							LogUtils.i(String.format("%s(%s)","javascript:mdSmartios.bridge.setValueToStorageValues",jsonObject.toString()));
							cardWebView.loadUrl(String.format("%s('%s')","javascript:mdSmartios.bridge.setValueToStorageValues",jsonObject.toString()));
						}catch (Exception e){
							LogUtils.e(e.toString());
						}
					}
				}
			}
		}

	}

	/**
	 * Reports a failed server transmit with code -1, unless the view has already been destroyed.
	 */
	private void callTransmitFailure(int commandId) {
		if (cardWebView != null) {
			cardWebView.loadUrl(String.format("%s('%d','%d','%s')", "javascript:mdSmartios.bridge.callFailure", commandId, -1, "Data transmit failed!"));
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. For
	 * example "/a/config/../b.txt" becomes "/a/b.txt", which does not start with "/a/config/".
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			// The trailing separator stops a sibling such as "/a/configX" from matching the prefix
			// "/a/config".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// An unresolvable path counts as outside the folder.
			return false;
		}
	}

	/**
	 * Called by the WebView when a page finishes loading; the listener receives "pagefinish?"
	 * followed by the device id.
	 */
	@Override
	public void callPageFinish(){
		if(jumpListener != null){
			jumpListener.JumpOtherPlugin("pagefinish?" + deviceId);
		}
	}

	/**
	 * Without an attached activity, the old dialog is still dismissed but no new one is shown.
	 */
	public void showProgress(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
        if (this.getActivity() != null) {
            progressDialog = ProgressDialog.show(this.getActivity(), null, null);
            progressDialog.setCancelable(true);
        }
	}

	public void closeProgress(){
		// The field is not cleared, so a later call dismisses the same dialog again.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * 移除等待应答的命令id
	 *
	 * @param deviceId 命令id
	 */
	public void removeCommandIds(String deviceId) {
		// Uses equals on the string form of the id; only the first matching entry is removed.
		if (commandIds == null || commandIds.size() == 0)
			return;

		commandIds.remove(deviceId);
	}

	/**
	 * 判断命令id是否在等待应答
	 * @param deviceId 命令id
	 * @return booleans
	 */
	public boolean checkCommandIds(int deviceId) {
		// The int id is turned into its decimal string to match the stored entries.
		boolean booleans = false;
		if (commandIds == null || commandIds.size() == 0) {
			return booleans;
		}
		booleans = commandIds.contains(String.valueOf(deviceId));
		return booleans;
	}

	/**
	 * Releases the WebView and unregisters from TransportUtil and the transport manager, so late
	 * replies are dropped by the null check in callData.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		TransportUtil.removeMap(deviceId, retainMapping);
		transportManager.unregisterDataResponseListener(dataListener);
		if (cardWebView != null) {
			cardWebView.onPause();
			cardWebView.stopLoading();
			cardWebView.removeAllViews();
			// After this, callData, callTransmitFailure and the transport listener find no view
			// and do nothing.
			cardWebView = null;
		}
		if (commandIds != null) {
			commandIds.clear();
		}
	}

	// 传输
	public void switchTransparent(String deviceId, short type, byte[] codes) {
		// The id argument travels as the message id in sendDataMessage, and replies carry it back
		// as BUNDLE_KEY_MESSAGE_ID.
		LogUtils.i("MyCardFragment","switchTransparent(),deviceId------------------------:" + deviceId + " commandId " + type);
		if (transportManager != null){
			transportManager.sendDataMessage(deviceId, type, codes, false);
		}
	}

	/**
	 * 接收数据
	 *
	 * @param mcontext
	 * @param listener
	 */
	public void initTransportManager(final Context mcontext,
			final MSmartJumpOtherPluginListener listener) {

		// Fetched again here because the method is public and may run before onActivityCreated
		// assigns the field.
		transportManager = MSmartSDK.getInstance().getTransportManager();
		if (transportManager != null) {
			dataListener = new MSmartTransportDataListener() {

				@Override
				public void onSuccess(Map<String, Object> map) {
					if (map != null) {
						// The device id, payload and message id are read from the map under Code
						// keys; the message id is cast to short.
						String devId = (String) map.get(Code.BUNDLE_KEY_DEVICE_ID);
						byte[] data = (byte[]) map.get(Code.BUNDLE_KEY_DATA);
						short commandId = (short) map.get(Code.BUNDLE_KEY_MESSAGE_ID);
						LogUtils.i(
								"MyCardFragment",
								"---------------------Transport onSuccess(). devId:" + devId + ","
										+ "data:" + Util.bytesToDecString(data) + "," + "commandId:" + commandId + " ,listener: " + listener.hashCode());
						// Replies for other devices are ignored; the comparison uses the deviceId
						// current when the reply arrives.
						if (devId.equals(deviceId)) {
							MyCardFragment fragment = cardFragment;
							// Only payloads whose first byte is 0xAA are handled.
							if (data != null && data[0] == (byte) 0xAA && fragment != null) {
								// A reply to a pending command goes to its callback, but only
								// while the fragment is visible.
								if (fragment.checkCommandIds(commandId) && fragment.isVisible()) {
									LogUtils.i("MyCardFragment" , "----------CALL_BACK_FUNCTION------------ " + Util.bytesToDecString(data, true));
									fragment.callData(CALL_BACK_FUNCTION, Util.bytesToDecString(data, true), commandId);
								} else if (fragment.isVisible() && data[9] != 3 && data[9] != 2) {
									LogUtils.i("MyCardFragment" , "----------CALL_RECEIVE------------ " + Util.bytesToDecString(data, true));
									fragment.callData(CALL_RECEIVE, Util.bytesToDecString(data, true), commandId);
								}

								// Removed in every handled case, so a later timeout message for
								// this id does nothing.
								fragment.removeCommandIds(String.valueOf(commandId));
							}
						}
					}
				}

				@Override
				public void onFailure(Map<String, Object> map) {
					if (map != null) {
						String devId = (String) map.get(Code.BUNDLE_KEY_DEVICE_ID);
						if (devId.equals(deviceId)) {
							int errorCode = (int) map.get("errorCode");
							String errorMsg = (String) map.get("errorMsg");
							short commandId = (short) map.get(Code.BUNDLE_KEY_MESSAGE_ID);
							LogUtils.i("MyCardFragment", "------Transport onError(),errorCode:" + errorCode + "devId " + devId + ",commandId:" + commandId);
							MyCardFragment fragment = cardFragment;
							if (fragment != null){
								LogUtils.i("MyCardFragment", "Transport onError(),errorCode:" + errorCode + ",msg:" + errorMsg);
								// Error codes 4032, 4106 and 1009 are handled even when the
								// command is not pending; any other error needs a listener and a
								// pending id.
								if ((listener != null && fragment.checkCommandIds(commandId)) || (errorCode == 4032) || (errorCode == 4106) || (errorCode == 1009)) {
										LogUtils.i("MyCardFragment","JumpOtherPlugin:" + errorCode + ",msg:" + errorMsg);
										if (errorCode == 4032 || errorCode == 4106 || errorCode == 1009) {
											LogUtils.e("MyCardFragment", "send data timeout!");
											LogUtils.i("MyCardFragment" , "----------CALL_RECEIVE------------: null ");
											// CALL_RECEIVE skips empty payloads, so this posts
											// nothing to the page.
											fragment.callData(CALL_RECEIVE, "", commandId);
									}
									LogUtils.i("MyCardFragment","JumpOtherPlugin:" + errorCode + ",msg:" + errorMsg);
									if (listener != null) {
										// The listener receives the error as "error?" followed by
										// JSON holding errorCode and the device id, which is not
										// quoted.
										listener.JumpOtherPlugin("error?{\"errorCode\":" + errorCode + ",\"deviceId\":" + devId + "}");
									}
								}
							}
						}
					}
				}
			};

			/** 注册数据监听 */
			transportManager.registerDataResponseListener(dataListener);
		}
	}
}
