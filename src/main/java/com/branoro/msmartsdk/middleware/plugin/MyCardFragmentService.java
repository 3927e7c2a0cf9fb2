/*
 * Runs a local HTML page in a CardWebView as a two-way bridge between page scripts and one device.
 * The page calls callFunction with bridge URLs, and the class answers by evaluating script strings
 * through callData. newInstance runs setValue, which builds the web view, looks up the device
 * record, loads the page and registers a transport listener. Each command sent to the device is
 * tracked in commandIds and by a delayed timeout message; a reply or the timeout removes the id
 * and calls back into the page. onDestroyView unregisters the listener and drops the web view,
 * after which callData does nothing.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardFragmentService implements CardWebView.CallBackInterface{
	/**
	 * Type codes for callData, each choosing which bridge script is evaluated; callData also
	 * handles the bare codes 551, 552 and 554, which have no constant here.
	 */
	public static final int CALL_BACK_FUNCTION = 1;
	public static final int CALL_RECEIVE = 2;
	public static final int CALL_OBJVALUE = 3;
	public static final int TO_CONTROLPANEL = 4;
	public static final int TO_GOBACK = 5;
	public static final int TO_TIMEOUT = 6;
	public static final int TO_OTHERPLUGIN=7;
	public static final int TO_SENDDATE=8;
	public static final int TO_REFRESH=9;
	public static final int TO_DEVICESN=10;
	public static final int TO_DEVICETY=11;
	public static final int TO_CONFIGINFO=12;
	public static final int TO_CARDTITLE=13;
	public static final int TO_APPLICATIONID=14;
	
	public static final int TO_USER_APPLIANCE_LIST=15;
	public static final int TO_RECIEVE_APNS=16;
	/**
	 * Codes 96 to 99 are reached from onSendDataPluginVie, which forwards results handed back by
	 * other plugins.
	 */
	public static final int TO_PHONENUMBER=96;
	public static final int TO_ANDROID_GOBACK=97;
	// 小米手环
	public static final int TO_XIAOMI_WRISTBAND_LOGIN = 98;
	public static final int TO_XIAOMI_WRISTBAND_SCAN = 99;
	public static final int TYPE_CARD = 1;
	
	/**
	 * newInstance sets this to the instance itself; the transport listener delivers device replies
	 * through it, and skips them while it is null.
	 */
	private MyCardFragmentService parentService = null;
	private CardFragmentEventCallback eventCallback;
	private Context context;
	private CardWebView webView;
	private String deviceId; //设备ID
	private String rootPath; //设备文件夹路径
	private String pageFile;
	private ProgressDialog progressDialog;
	/**
	 * Ids of commands sent to the device that still wait for a reply or a timeout, kept as decimal
	 * strings so int ids and short message ids compare equal after String.valueOf.
	 */
	private List<String> commandIds;
	/**
	 * Last id parsed from a startCmdProcess call; loadPage seeds it with a value from 500 to 599.
	 */
	private int commandId; 
	/**
	 * Raw id text from the latest requestDataTransmit call; each call overwrites it, so the async
	 * callback uses the copy held in TransmitRequest instead.
	 */
	private String commandIdText;
	private DeviceAPI deviceApi;
	
	private int backgroundColor;
	
	private boolean singleMode = false;
	private String defaultType;
	private DataDevice device;
	
	private MSmartJumpOtherPluginListener pluginListener;
	
	private MSmartTransportManager transportManager;
	private MSmartTransportDataListener transportListener;
	
	private boolean pageLoading = false;
	
	private String curDeviceId = "";
	
	/**
	 * Milliseconds a sent command waits for a device reply before the page gets a timeout
	 * callback.
	 */
	public static final int TIMEOUT = 10000;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this object. Each
	 * message carries a command id under "id", and the timeout fires only if that id is still
	 * pending, so a reply that already removed the id suppresses it.
	 */
	private Handler timeoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(commandIds != null){
				Bundle data = msg.getData();
				int commandId = data.getInt("id");
				if(commandIds.contains(String.valueOf(commandId))){
					callData(TO_TIMEOUT, "", commandId);
					removeCommandIds(String.valueOf(commandId));
				}
			}
		}
	};
	public static final String DEVICE_ID = "device_id";
	
	/**
	 * The new instance becomes its own parent, which the transport listener uses to route replies;
	 * no event callback is set yet, so onViewCreated is reached later through setEventCallback.
	 */
	public static MyCardFragmentService newInstance(Context context,String deviceId,String rootPath,String pageFile,int backgroundColor,boolean singleMode,String defaultType,MSmartJumpOtherPluginListener pluginListener){
		MyCardFragmentService cardFragment = new MyCardFragmentService();
		cardFragment.setValue(cardFragment, context, deviceId, rootPath, pageFile,backgroundColor,singleMode,defaultType,pluginListener);
		return cardFragment;
	}
	
	/**
	 * Order matters: the web view must exist before the callback, the device record and the page
	 * load, and the transport listener is registered last, once the page has started loading.
	 */
	public void setValue(MyCardFragmentService parent,Context context,String deviceId,String rootPath,String pageFile,int backgroundColor,boolean singleMode,String defaultType,MSmartJumpOtherPluginListener pluginListener){
		this.parentService = parent;
		this.deviceId = deviceId;
		this.rootPath = rootPath;
		this.pageFile = pageFile;
		this.backgroundColor = backgroundColor;
		this.singleMode = singleMode;
		this.defaultType = defaultType;
		this.pluginListener = pluginListener;
		this.context = context;
		
		webView = new CardWebView(this.context);
		webView.setHorizontalScrollBarEnabled(false);//水平不显示滑条
		webView.setVerticalScrollBarEnabled(false); //垂直不显示滑条
		
		if(eventCallback != null){
			eventCallback.onViewCreated(webView);
		}
		
		// The device lookup runs only while no record is held; BuildConfig.isFamilyType picks the
		// query. A null result is only logged, and getDeviceSn, getDeviceName and getSubType then
		// return empty strings.
		if(device == null){
			deviceApi = new DeviceAPI();
			if(BuildConfig.isFamilyType){
				device = DBManager.getInstance().getDeviceDB().queryDeviceByDeviceId(this.deviceId);
			} else {
				device = DBManager.getInstance().getDeviceDB().queryDeviceByDeviceIdBySingle(this.deviceId);
			}
			
			if(device==null){
				LogUtils.e("query device by id:"+this.deviceId+" return null!-----------------------------------------");
			}
		}
		
		webView.setCallBackInterface(this);
		// -1 keeps the web view's default background.
		if (backgroundColor != -1) {
			webView.setBackgroundColor(backgroundColor);
		}
		loadPage(this.rootPath,this.pageFile);
		
		transportManager = MSmartSDK.getInstance().getTransportManager();
		// Registers the listener that routes device replies and errors for deviceId back into this
		// page.
		initTransportManager(this.context, this.pluginListener);
	}
	
	/**
	 * Fires onViewCreated at once when the web view already exists, so a callback set after
	 * newInstance still receives the view.
	 */
	public void setEventCallback(CardFragmentEventCallback callback){
		this.eventCallback=callback;
		if(eventCallback != null && webView != null){
			eventCallback.onViewCreated(webView);
		}
	}
	
	private void loadPage(String rootPath,String pageFile){
		pageLoading = true;
		if(commandIds != null){
			commandIds.clear();
		} else {
			commandIds = new ArrayList<String>();
		}
		commandId = new Random().nextInt(100)+500;
		LogUtils.i("MyCardFragmentService", "file://"+rootPath+File.separator+pageFile);
		webView.loadUrl("file://"+rootPath+File.separator+pageFile);
	}
	
	/**
	 * Wraps the SN in single quotes so it can be spliced as a JS string literal. For example, SN
	 * ABC123 gives 'ABC123', which is used in setSnValue(...) and in the showYB200Video JSON; the
	 * result is empty when no device record exists.
	 */
	public String getDeviceSn(){
		String sn = "";
		if(device!=null){
			LogUtils.i("'"+device.getSN()+"'");
			sn = "'"+device.getSN()+"'";
		}else{
			LogUtils.i("m data device is null ( ⊙o⊙ )哇");
		}
		return sn;
	}
	
	/**
	 * JSONObject.quote returns a double-quoted, escaped JSON string, so a name Fridge becomes
	 * "Fridge" with the quotes. A null name becomes the text null through String.valueOf.
	 */
	public String getDeviceName(){
		String name = "";
		if(device != null){
			name = JSONObject.quote(String.valueOf(device.getName()));
		}
		return name;
	}
	
	/**
	 * The subtype is converted to its text form and later spliced unquoted into
	 * setcurrentApplianceSubtype(...).
	 */
	public String getSubType(){
		String sub = "";
		if(device!=null){
			sub = device.getSubType()+"";
		}
		return sub;
	}
	
	/**
	 * Only the id used for later commands, error messages and reply matching changes; the device
	 * record, and with it the SN, name and subtype, stays the one looked up in setValue.
	 */
	public void updateDeviceId(String deviceId){
		this.deviceId = deviceId;
	}
	
	public String getmCurDviceId() {
		return curDeviceId;
	}
	
	public void setmCurDviceId(String mCurDviceId) {
		this.curDeviceId = mCurDviceId;
	}
	
	/**
	 * loadUrl runs the string as script only when it starts with javascript:.
	 */
	public void postJSToWebview(String js) {
		webView.loadUrl(js);
	}
	
	public void onRefresh(){
		callData(TO_REFRESH, "refresh", 0);
	}
	
	/**
	 * The text after the first marker is forwarded, so "MiScan{...}" sends {...} to setMiScanBack.
	 * Markers are tested in the order MiScan, MiLogin, goBackWeb (exact match) and phoneNumber. A
	 * value with nothing after its marker is dropped, because split discards trailing empty
	 * strings and leaves one element. value must not be null.
	 */
	public void onSendDataPluginVie(String key,String value){
		if(value.contains("MiScan")){
			String[] arr = value.split("MiScan");
			if(arr.length>1){
				callData(TO_XIAOMI_WRISTBAND_SCAN, arr[1], 0);
			}
		}else if(value.contains("MiLogin")){
			String[] arr = value.split("MiLogin");
			if(arr.length>1){
				callData(TO_XIAOMI_WRISTBAND_LOGIN, arr[1], 0);
			}
		}else if(value.equals("goBackWeb")){ 
			callData(TO_ANDROID_GOBACK, value, 0);
		}else if(value.contains("phoneNumber")){
			String[] arr = value.split("phoneNumber");
			if(arr.length>1){
				callData(TO_PHONENUMBER, arr[1], 0);
			}
		}
	}
	
	/**
	 * Turns a type code into a script and evaluates it through loadUrl, and does nothing once
	 * onDestroyView has cleared the web view. Unknown codes fall to default. data is spliced as
	 * given, except that TO_CARDTITLE and 554 pass it through escapeJsString first.
	 */
	public void callData(int type, String data,int mCommandId){
		if(webView != null){
			switch (type) {
			case CALL_BACK_FUNCTION:
				LogUtils.i("MyCardFragmentService","call_back_functionmCommandId:"+"javascript:mdSmartios.bridge.callbackFunction("+mCommandId+",'{\"messageBody\":[" + data+ "]}')");
				// Only the evaluated script uses the adjusted id; the log line above still shows
				// the id as received.
				if(mCommandId == 1){// 命令ID为1时按0回传
					mCommandId = 0;
				}
				webView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("+mCommandId+",'{\"messageBody\":[" + data+ "]}')");
				break;
			case CALL_RECEIVE:
				LogUtils.i("MyCardFragmentService","call_receive:"+ data);
				// An empty data string evaluates no script at all.
				if (!TextUtils.isEmpty(data)) {
					webView.loadUrl("javascript:mdSmartios.bridge.recieveMessage('{\"messageBody\":["+data+"]}')");
				}
				break;
			case CALL_OBJVALUE:
				LogUtils.i("MyCardFragmentService","CALL_OBJVALUE(),mCommandId:"+"javascript:mdSmartios.bridge.retObjcValue = "+mCommandId);
				// Reached right after a command is sent, so the page can read back the id under
				// which its command was registered.
				webView.loadUrl("javascript:mdSmartios.bridge.retObjcValue = "+mCommandId);
				break;
			case TO_CONTROLPANEL:
				LogUtils.i("MyCardFragmentService","to_controlpanel:" + data);
				// Reads the controlPanel: entry from the properties under rootPath and loads that
				// page; loadPage clears the pending ids.
				loadPage(rootPath, FileUtil.ReadPropertiesFile(rootPath,"controlPanel:"));
				break;
			// This case only logs.
			case TO_GOBACK:
				LogUtils.i("MyCardFragmentService","to_goback:" + data);
				break;
			case TO_TIMEOUT:
				LogUtils.i("MyCardFragmentService","to_timeout:"+"javascript:mdSmartios.bridge.callbackFunction("+mCommandId+",'{\"messageBody\":[" + data+ "],\"errCode\":1,\"errMessage\":\"TimeOut\"}')");
				// Uses the same callbackFunction as a reply but adds errCode 1 and errMessage
				// TimeOut; the timeout handler passes empty data, giving messageBody [].
				webView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("+mCommandId+",'{\"messageBody\":[" + data+ "],\"errCode\":1,\"errMessage\":\"TimeOut\"}')");
				break;
			case TO_REFRESH:
				LogUtils.i("MyCardFragmentService","TO_REFRESH");
				// reload does not go through loadPage, so pending ids and the commandId seed are
				// kept.
				webView.reload();
				break;
			case TO_DEVICESN:
				LogUtils.i("MyCardFragmentService","" + "javascript:mdSmartios.bridge.setSnValue(" + data + ")");
				webView.loadUrl("javascript:mdSmartios.bridge.setSnValue(" + data + ")");
				break;
			case TO_DEVICETY:
				LogUtils.i("MyCardFragmentService","" + "javascript:mdSmartios.bridge.setcurrentApplianceSubtype(" + data + ")");
				webView.loadUrl("javascript:mdSmartios.bridge.setcurrentApplianceSubtype(" + data + ")");
				break;
			case TO_CONFIGINFO:
				LogUtils.i("MyCardFragmentService","TO_CONFIGINFO " + "javascript:mdSmartios.bridge.setConfigInfo("
						+ mCommandId + ",'" + data + "')");
				webView.loadUrl("javascript:mdSmartios.bridge.setConfigInfo("
						+ mCommandId + ",'" + data + "')");
				break;
			case TO_CARDTITLE:
				LogUtils.i("MyCardFragmentService","TO_CARDTITLE " + "javascript:mdSmartios.bridge.setCardTitle('{\"messageBody\":"
						 + data + "}')");
				webView.loadUrl("javascript:mdSmartios.bridge.setCardTitle('{\"messageBody\":"
						 + escapeJsString(data) + "}')");
				break;
			case TO_APPLICATIONID:
				LogUtils.i("MyCardFragmentService","TO_APPLICATIONID " + "javascript:mdSmartios.bridge.setApplicationIdValue('"
						 + data + "')");
				webView.loadUrl("javascript:mdSmartios.bridge.setApplicationIdValue('"
						 + data + "')");
				break;
			case TO_RECIEVE_APNS://推送消息
				LogUtils.i("MyCardFragmentService","" + "javascript:mdSmartios.bridge.recieveAPNS(" + data + ")");
				webView.loadUrl("javascript:mdSmartios.bridge.recieveAPNS(" + data + ")");
				break;
			case 551:
				LogUtils.i("MyCardFragmentService","javascript:mdSmartios.bridge.setUserInfo('{\"messageBody\":{" + data + "}}')");
				webView.loadUrl("javascript:mdSmartios.bridge.setUserInfo('{\"messageBody\":{" + data + "}}')");
				break;
			case 552:
				LogUtils.i("MyCardFragmentService","javascript:mdSmartios.bridge.setUserApplianceList('{\"messageBody\":{" + data + "}}')");
				webView.loadUrl("javascript:mdSmartios.bridge.setUserApplianceList('{\"messageBody\":{" + data + "}}')");
				break;
			case 554: //CALL_BACK_FUNCTION_REQUEST_DATA_TRANSMIT
				LogUtils.i("MyCardFragmentService","javascript:mdSmartios.bridge.setDataTransmit(" + mCommandId + ",'{\"messageBody\":{\"result\":{\"returnData\":" + data.replace("\\n", "") + "},\"errorCode\":\"0\"}}')");
				// The replace removes the two-character text backslash-n, not real newline
				// characters, before the value is escaped for the single-quoted argument.
				webView.loadUrl("javascript:mdSmartios.bridge.setDataTransmit(" + mCommandId + ",'{\"messageBody\":{\"result\":{\"returnData\":" + escapeJsString(data.replace("\\n", "")) + "},\"errorCode\":\"0\"}}')");
				break;
			case TO_PHONENUMBER:
				LogUtils.i("MyCardFragmentService","" + "TO_PHONENUMBER:" + data);
				webView.loadUrl("javascript:mdSmartios.bridge.setPhoneNumber(" + data + ")");
				break;
			case TO_ANDROID_GOBACK: //Android goBack()
				LogUtils.i("MyCardFragmentService","" + "TO_ANDROID_GOBACK:" + data);
				webView.loadUrl("javascript:mdSmartios.bridge.setAndroidGoBack()");
				break;
			case TO_XIAOMI_WRISTBAND_LOGIN: //小米手环登录信息
				LogUtils.i("MyCardFragmentService","" + "TO_XIAOMI_WRISTBAND_LOGIN " + "javascript:mdSmartios.bridge.setMiLoginBack(" + data + ")");
				LogUtils.i("MyCardFragmentService","" + "TO_XIAOMI_WRISTBAND_LOGIN " + "WebView" + webView.hashCode());
				webView.loadUrl("javascript:mdSmartios.bridge.setMiLoginBack(" + data + ")");
				break;
			case TO_XIAOMI_WRISTBAND_SCAN: //小米手环扫描信息
				LogUtils.i("MyCardFragmentService","" + "TO_XIAOMI_WRISTBAND_SCAN " + "javascript:mdSmartios.bridge.setMiScanBack(" + data + ")");
				LogUtils.i("MyCardFragmentService","" + "TO_XIAOMI_WRISTBAND_SCAN " + "WebView" + webView.hashCode());
				webView.loadUrl("javascript:mdSmartios.bridge.setMiScanBack(" + data + ")");
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Escapes text for a single-quoted JavaScript literal inside a javascript: URL. It handles
	 * backslash, single quote, CR, LF and the two Unicode line separators that end a JS line, and
	 * turns % into \x25 so loading the URL cannot read it as a percent escape. For example, it's
	 * 5% becomes it\'s 5\x25. null gives an empty string.
	 */
	private static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '%': sb.append("\\x25"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	@Override
	public synchronized void callFunction (String str) {
		String callPath = str;
		try{
			// The one-argument URLDecoder.decode uses the platform default charset and throws
			// IllegalArgumentException on malformed % sequences.
			callPath = URLDecoder.decode(str);
		}catch(IllegalArgumentException exception){
			LogUtils.e("MyCardFragmentService","decode callPath failed : "+exception.getMessage());
			//callPath keeps the undecoded value
		}
		LogUtils.i("MyCardFragmentService", "callPath:" + callPath);
		if (callPath.contains("iosbridge://startCmdProcess")) {
			//发送数据
			String[] arr = callPath.split("iosbridge://startCmdProcess");
			if (arr.length > 1) {
				// json is everything after the marker, such as ?{"cammandId":7,...}. Removing
				// every ? lets JSONObject parse it, but it also strips any ? inside values.
				String json = arr[1];
				try {
					JSONObject jsonObj = new JSONObject(json.replace("?", ""));
					// A missing cammandId throws JSONException, and then nothing is registered or
					// sent.
					commandId = jsonObj.getInt("cammandId");
					
					int mCommandId = commandId;
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("id", mCommandId);
					// The id is registered and its timeout scheduled before sending, so a fast
					// reply already finds it pending. For example, id 7 adds "7" and arms a
					// message that fires after 10000 ms.
					commandIds.add(String.valueOf(mCommandId));
					message.setData(data);
					timeoutHandler.sendMessageDelayed(message, TIMEOUT);
					//获取[]中的参数
					String str2 = callPath.substring(callPath.indexOf("[")+1, callPath.indexOf("]"));
					// The payload is the decimal text between the first [ and the first ], turned
					// into bytes by Util.decStringToBytes; the id is cast to short as the message
					// id.
					switchTransparent(deviceId, (short)commandId,Util.decStringToBytes(str2));
					callData(CALL_OBJVALUE, "", commandId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (callPath.contains("iosbridge://showControlPanelPage")) {
			if(pluginListener!=null)
				pluginListener.JumpOtherPlugin(callPath);
		}else if(callPath.contains("iosbridge://goBack")){
			callData(TO_GOBACK, callPath, 0);
		} else if(callPath.contains("iosbridge://jumpOtherPlugin")){
			if(callPath.contains("showYB200Video")){
				callPath = "iosbridge://showYB200Video?{\"sn\":"+getDeviceSn()+"}";
			}
			LogUtils.i("MyCardFragmentService", "jumpOtherPlugin = " + callPath);
			if(pluginListener!=null)
				pluginListener.JumpOtherPlugin(callPath);
		} else if(callPath.contains("getCurrentDevSN")){
			callData(TO_DEVICESN, getDeviceSn(), 0);
		} else if(callPath.contains("getCurrentApplianceID")){
			LogUtils.i("MyCardFragmentService", "----------getCurrentApplianceID = " + deviceId);
			callData(TO_APPLICATIONID, deviceId, 0);
		} else if(callPath.contains("UMengshare")){
			if(pluginListener!=null)
				pluginListener.JumpOtherPlugin("UMengshare");
		} else if(callPath.contains("getCurrentApplianceSubtype")) {
			callData(TO_DEVICETY, getSubType(), 0);
		}else if(callPath.contains("getCardTitle")) {
			callData(TO_CARDTITLE, getDeviceName(), 0);
		} else if(callPath.contains("getUserInfo")) {
			LogUtils.i("MyCardFragmentService", "========GetUserInfo");
			callData(551, PluginUtil.getUserDB(), 0);
		} else if(callPath.contains("getUserApplianceList")) {
			LogUtils.i("MyCardFragmentService", "----------getUserApplianceList = " + PluginUtil.queryAllDeviceNew());
			callData(552, PluginUtil.queryAllDeviceNew(), 0);
		} else if(callPath.contains("showAlert")) {
			if(pluginListener!=null)
				pluginListener.JumpOtherPlugin(callPath);
		} else if(callPath.contains("getConfigInfo")) {
			String[] arr = callPath.split("getConfigInfo");
			if (arr.length > 1) {
				String json = arr[1];
				try {
					JSONObject jsonObj = new JSONObject(json.replace("?", ""));
					String fileName = jsonObj.getString("fileName");
					
					// Unlike startCmdProcess, this id is local and is neither registered nor timed
					// out; it only tags the setConfigInfo reply.
					int mCommandId = jsonObj.getInt("cammandId");
					String[] arr2 = fileName.split("/config/");
					if (arr2.length > 1) {
						// Only the part after /config/ is used. For example, fileName a/config/fan
						// reads rootPath/config/fan.txt.
						String configPath = rootPath + "/config/" + arr2[1] + ".txt";
						LogUtils.i("MyCardFragmentService", "str " +configPath);
						String data = FileUtil.ReadPropertiesFile(configPath);
						// Single quotes are escaped because the text is spliced into the
						// single-quoted setConfigInfo argument.
						data = data.replace("'", "\\'");
						callData(TO_CONFIGINFO, data, mCommandId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			}
		} else if (callPath.contains("requestDataTransmit")) {
			String[] arr = callPath.split("requestDataTransmit");
			if (arr.length > 1) {
				String json = arr[1];
				LogUtils.i("MyCardFragmentService", "JSON----》" + json);
				try {
					JSONObject jsonObj = new JSONObject(json.replace("?", ""));
					JSONObject cmdParamers = jsonObj.getJSONObject("cmdParamers");
					commandIdText = jsonObj.getString("cammandId");
					
					String queryString = "";
					JSONObject queryStrings = null;
					// queryStrings is optional. Without it, the post URL ends in a bare ? and an
					// empty string is sent as the query parameter.
					if(cmdParamers.has("queryStrings")){
						queryStrings = cmdParamers.getJSONObject("queryStrings");
						queryString = Util.jsonObjectToAppendString(queryStrings);
					}
					
					// Without a type in cmdParamers, the defaultType given at construction is
					// used.
					String type = defaultType;
					if(cmdParamers.has("type")){
						type = cmdParamers.getString("type");
					}
					
					JSONObject transmitDataObj = cmdParamers.getJSONObject("transmitData");
					// When transmitData has a data field, that string goes through
					// Util.appendStringToJsonObject; otherwise the whole transmitData object is
					// sent as JSON text.
					String transmitData = transmitDataObj.has("data") ? Util.appendStringToJsonObject(transmitDataObj.optString("data")).toString() : transmitDataObj.toString();
					
					//send request
					try{
						// Integer.valueOf throws NumberFormatException for non-numeric id text,
						// which the catch below handles by sending no request. The final copy
						// keeps the id and type fixed for the async callback.
						final TransmitRequest request = new TransmitRequest(Integer.valueOf(commandIdText),type);
						AsyncClient.post(Urls.command_app_to_base+"?"+queryString, 
								new DeviceRequest().appToBaseDataTransmit(request.type, 
									queryStrings == null ? "" : queryStrings.toString(), 
									transmitData), 
								new BaseJsonHttpResponseHandler<AppToBaseDataTransmitResult>(
								new TypeToken<BaseResult<AppToBaseDataTransmitResult>>(){}.getType()) {
								
										@Override
										public void onSuccess(String rawJsonResponse, BaseResult result) {
											if(result.isSucceed()){
												LogUtils.i("MyCardFragmentService", "index "+request.commandId+" baseResult "+((AppToBaseDataTransmitResult)result.getResult()).getReturnData());
												callData(554, ((AppToBaseDataTransmitResult)result.getResult()).getReturnData(),request.commandId);
											}
										}
										
										@Override
										public void onFailure(MSmartError error) {
											LogUtils.w("TAG", "Post request to app server failed! errorCode: "+error.getErrorCode()+" error message: "+error.getErrorMsg());
									}
										
							});
					}catch(NumberFormatException exception){
						exception.printStackTrace();
					}
				}catch (JSONException jsonException) {
					LogUtils.e("MyCardFragmentService", "handle RequestDataTransmit failed :"+jsonException.getMessage());
				}
				
			}
		} else if (callPath.contains("openWeb")) {
			LogUtils.e("MyCardFragmentService", "callPathcallPath :"+callPath);
			if(pluginListener!=null)
				pluginListener.JumpOtherPlugin(callPath);
		} else if (callPath.contains("showProgress")) {
			showProgress();
		} else if (callPath.contains("closeProgress")) {
			closeProgress();
		} else if (callPath.contains("MiScan")) {
			//小米穿戴设备扫描方法
				if(pluginListener!=null){
					LogUtils.i("MyCardFragmentService", "TO_XIAOMI_WRISTBAND " + "WebView" + webView.hashCode());
					// The listener receives the marker plus deviceId; its answer comes back
					// through onSendDataPluginVie.
					pluginListener.JumpOtherPlugin("MiScan" + deviceId);
				}
		} else if (callPath.contains("MiLogin")) {
			//小米穿戴设备登录
				if(pluginListener!=null){
					LogUtils.i("MyCardFragmentService", "TO_XIAOMI_WRISTBAND " + "WebView" + webView.hashCode());
					pluginListener.JumpOtherPlugin("MiLogin" + deviceId);
				}
		}else if(callPath.contains("stopService")){
			// Lets the page run the full teardown, including the stopService notice to the
			// listener.
			onDestroyView();
		}
	}
	
	@Override
	public void callPageFinish() {
		if (pluginListener != null) {
			pluginListener.JumpOtherPlugin("pagefinish" + deviceId);
		}
	}
	/**
	 * Any earlier dialog is dismissed first so dialogs do not stack; without a context, no dialog
	 * is shown.
	 */
	public void showProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if(context!=null){
			progressDialog = ProgressDialog.show(context, null, null);
			progressDialog.setCancelable(true);
		}
	}
	public void closeProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Removes one matching string through List.remove(Object).
	 */
	public void removeCommandIds(String id) {
		if (commandIds != null && commandIds.size() != 0) 
			commandIds.remove(id);
	}
	/**
	 * Returns false when the list is null or empty, so replies are then treated as device
	 * notifications.
	 */
	public boolean checkCommandIds(int commandId) {
		return commandIds == null || commandIds.size() == 0 ? false : commandIds.contains(String.valueOf(commandId));
	}
	
	/**
	 * The listener is unregistered first so no reply reaches a dying view. Clearing the web view
	 * turns callData into a no-op, and clearing the ids makes any timeout messages still queued do
	 * nothing. The listener is told last, with stopService plus deviceId.
	 */
	public void onDestroyView(){
		if (transportManager != null) {
			transportManager.unregisterDataResponseListener(transportListener);
		}
		if (webView != null) {
			webView.onPause();
			webView.stopLoading();
			webView.removeAllViews();
			webView = null;
		}
		if (commandIds != null) {
			commandIds.clear();
		}
		
		if(pluginListener!=null){
			LogUtils.i("MyCardFragmentService", "onDestroyView");
			pluginListener.JumpOtherPlugin("stopService"+deviceId);
		}
	}
	
	/**透传指令*/
	public void switchTransparent(String deviceId,short messageId, byte[] data) {
		// Sends nothing when no transport manager is available, and no error reaches the page.
		LogUtils.i("MyCardFragmentService", "switchTransparent()," + "deviceId------------------------:"+deviceId + " commandId " + messageId); 
		if(transportManager != null){
			transportManager.sendDataMessage(deviceId, messageId, data, false);
		}
	}
	
	/**
	 * Registers one listener per instance. The listener sees replies for any device and acts only
	 * on those for this instance's deviceId.
	 */
	public void initTransportManager(final Context context,final MSmartJumpOtherPluginListener pluginListener){
		transportManager = MSmartSDK.getInstance().getTransportManager();
		if(transportManager != null){
			transportListener = new MSmartTransportDataListener(){
				@Override
				public void onSuccess(Map<String,Object> params) {
					if(params!=null){
						String devId = (String)params.get(Code.BUNDLE_KEY_DEVICE_ID);
						byte[] resultData = (byte[]) params.get(Code.BUNDLE_KEY_DATA);
						short messageId = (Short) params.get(Code.BUNDLE_KEY_MESSAGE_ID);
						
						LogUtils.i("MyCardFragmentService", "---------------------Transport onSuccess(). devId:"+devId+",data:"+Util.bytesToDecString(resultData)+",commandId:"+messageId+" ,listener: "+(pluginListener == null ? 0 : pluginListener.hashCode()));
						MyCardFragmentService fragmentService  = null;
						// Only replies for this instance's device are routed, and only through
						// parentService.
						if(devId.equals(deviceId)){
							fragmentService = parentService;
						}
						// Only frames whose first byte is 0xAA are handled; others are ignored.
						if(resultData!=null&&resultData[0]==(byte)0xAA&&fragmentService!=null){
							// A pending id means the frame answers a page command and goes to
							// callbackFunction; otherwise it is passed on as an unsolicited
							// notification.
							if(fragmentService.checkCommandIds(messageId)){
								LogUtils.i("MyCardFragmentService", "----------CALL_BACK_FUNCTION------------ " + Util.bytesToDecString(resultData, true));
							    fragmentService.callData(CALL_BACK_FUNCTION, Util.bytesToDecString(resultData, true), messageId);
								}else{
									// 消息类型为2、3时不作为设备通知回传
									if (resultData[9] != 3 && resultData[9] != 2) {
										LogUtils.i("MyCardFragmentService", "----------CALL_RECEIVE------------ " + Util.bytesToDecString(resultData, true));
									    fragmentService.callData(CALL_RECEIVE, Util.bytesToDecString(resultData, true), messageId);
									}
								}
								// Removing the id stops the timeout. For example, when id 7 gets a
								// reply at 2 s, the handler message at 10 s finds no "7" and does
								// nothing.
								fragmentService.removeCommandIds(String.valueOf(messageId));
						}
					}
				}

				@Override
				public void onFailure(Map<String,Object> params) {
					if(params!=null){
						// This local deviceId hides the field, which is why the field is named
						// through MyCardFragmentService.this.
						String deviceId = (String)params.get(Code.BUNDLE_KEY_DEVICE_ID);
						if(deviceId.equals(MyCardFragmentService.this.deviceId)){
							int errorCode = (Integer)params.get("errorCode");
							String errorMsg = (String)params.get("errorMsg");
							short commandId= (Short)params.get(Code.BUNDLE_KEY_MESSAGE_ID);
							LogUtils.i("MyCardFragmentService", "------Transport onError(),errorCode:"+errorCode+"devId " + deviceId +",commandId:"+(int)commandId);
							MyCardFragmentService fragmentService = MyCardFragmentService.this.parentService;
							if(fragmentService!=null){ 
								LogUtils.i("MyCardFragmentService", "Transport onError(),errorCode:"+errorCode+",msg:"+errorMsg);
								// && binds tighter than ||, so this reads as (listener present and
								// id pending) or one of the three listed codes.
								if(pluginListener != null && fragmentService.checkCommandIds(commandId) || errorCode == 4032 
										|| errorCode == 4106 ||errorCode == 1009){
									LogUtils.i("MyCardFragmentService", "JumpOtherPlugin:"+errorCode+",msg:"+errorMsg);
									if(errorCode == 4032 || errorCode == 4106 ||errorCode == 1009){
										LogUtils.e("MyCardFragmentService", "send data timeout!");
										LogUtils.i("MyCardFragmentService", "----------CALL_RECEIVE------------: null ");
										// Passes empty data, so callData evaluates no script for
										// it; the pending id is not removed here, and the timeout
										// still fires later.
										fragmentService.callData(CALL_RECEIVE, "", commandId);
									}
									LogUtils.i("MyCardFragmentService", "JumpOtherPlugin:"+errorCode+",msg:"+errorMsg);
									if(pluginListener != null){
										// deviceId is spliced unquoted. For example, code 4106
										// with id 123 gives
										// error?{"errorCode":4106,"deviceId":123}.
										pluginListener.JumpOtherPlugin("error?{\"errorCode\":"+errorCode+",\"deviceId\":"+deviceId+"}");
									}
								}
							}
						}
					}
				}
			};
			transportManager.registerDataResponseListener(transportListener);
		}
		
	}

    /**
     * Holds the id and type of one requestDataTransmit call, so the async response uses the values
     * of its own request.
     */
    final class TransmitRequest{
    	final int commandId;
    	final String type;
    	public TransmitRequest(int id,String type){
    		this.commandId = id;
    		this.type = type;
    	}
    }
	
}
