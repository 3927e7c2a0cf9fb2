/*
 * Hosts a local HTML plugin page in a CardWebView and acts as the native side of its URL-based
 * bridge. The web view hands every intercepted URL to callFunction. callFunction decodes the URL,
 * picks an action by the first keyword it contains, and answers through callData, which injects a
 * javascript: call into the page. Data transmit requests run on a NetTask, whose success result is
 * fed back through callData. setValue must run before the fragment's view is built, because
 * onActivityCreated loads rootDir/fileName. onDestroy drops the web view, so later callData calls
 * do nothing.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AirFragment extends Fragment implements
        CardWebView.CallBackInterface {
    // handler 消息ID
    public static final int TIMEOUT = 0;
    public static final int CALL_BACK_FUNCTION = 1;
    public static final int CALL_RECEIVE = 2;
    /**
     * callData switches on these codes together with the literal codes 546 to 555 used by
     * callFunction, so a new code must not collide with any of them.
     */
    public static final int TO_REFRESH = 4;
    public static final int TO_GOBACK = 5;

    public static final String PATH = "path";
    // 下载文件名
    public static final String FILENAME = "filename";
    // 实例 初始化相关参数
    private static MSmartJumpOtherPluginListener pluginListener;


    private String rootDir;        // 目录
    private String fileName;
    private CardWebView webView = null;
    private DeviceAPI deviceAPI;
    private NetTask netTask = null;

    /**
     * Replaced by an empty list every time onActivityCreated runs.
     */
    private List<String> pendingIds;

    private boolean activityCreated;
    /**
     * Sent to the page as the reply to getCurrentFamilyCreaterID and on the second getLangCode
     * call. It starts in 0 to 99 in onActivityCreated and is replaced by a value in 500 to 599 on
     * every data transmit request.
     */
    private int randomId;

    /**
     * Counts getLangCode requests since the last controlPanel.html URL; reaching exactly 2
     * triggers an extra randomId reply.
     */
    private int langCallCount;
    /**
     * Command id of the latest data transmit request, read from the cammandId key and handed to
     * NetTask.
     */
    private String commandId;


    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            int index = msg.getData().getInt("id");
            String state = msg.getData().getString("data");

        }
    };

    /**
     * Creates and configures a separate fragment; the instance this is called on is left
     * unchanged.
     */
    public AirFragment newInstance(String rootDir, String fileName,
                                   MSmartJumpOtherPluginListener pluginListener) {

        AirFragment fragment = new AirFragment();

        fragment.setValue(rootDir, fileName, pluginListener);

        return fragment;
    }

    // 设置参数
    public void setValue(String rootDir, String fileName,
                         MSmartJumpOtherPluginListener pluginListener) {
        this.rootDir = rootDir;
        this.fileName = fileName;
        // The listener lives in a static field, so the latest setValue call on any instance
        // decides the listener that every AirFragment uses.
        AirFragment.pluginListener = pluginListener;

    }

    public AirFragment() {

    }

    // 重写 onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The web view is the fragment's whole layout. It is created here, before
        // onActivityCreated, which relies on it being non-null.
        webView = new CardWebView(getActivity());

        return webView;
    }

    // 重写 onActivityCreated
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        deviceAPI = new DeviceAPI();

        // Registering this fragment routes every intercepted URL into callFunction and page-finish
        // events into callPageFinish.
        webView.setCallBackInterface(this);
        String rootDir = this.rootDir;
        String fileName = this.fileName;
        activityCreated = true;
        if (pendingIds != null) {
            pendingIds.clear();
        } else {
            pendingIds = new ArrayList<String>();
        }
        Random rand = new Random();
        randomId = rand.nextInt(100);
        webView.loadUrl("file://" + rootDir + File.separator + fileName);
    }

    /**
     * Turns a reply code into one javascript: call into the page. Payloads placed inside a quoted
     * JS string pass through escapeJs. cmdID is read only by case 554. Nothing happens once
     * onDestroy has cleared webView, and unknown codes are ignored.
     */
    public void callData(int index, String jsonData, String cmdID) {
        if (webView != null) {
            switch (index) {
                case TO_REFRESH:        // 刷新页面

                     LogUtils.i("AirFragment", "TO_REFRESH");
                    webView.loadUrl("javascript:mdSmartios.bridge.updateCard('" + escapeJs(jsonData) + "')");
                    break;
                case TO_GOBACK:          // 返回
                    LogUtils.i("AirFragment", "to_goback:" + jsonData);
                    // Steps back in the web history while possible; on the first page the hosting
                    // activity is finished instead.
                    if (webView.canGoBack()) {
                        LogUtils.i("AirFragment", "canGoBack");
                        webView.goBack();
                    } else if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                // Assigns jsonData as raw script to the page's return-value variable, with no
                // quoting or escaping; callFunction passes random ids and the language code here.
                case 546:

                    LogUtils.i("AirFragment", "javascript:mdSmartios.bridge.retObjcValue = " + jsonData);
                    webView.loadUrl("javascript:mdSmartios.bridge.retObjcValue = " + jsonData);
                    break;
                case 551:

                    // jsonData is wrapped as {"messageBody":{...}} before escaping. It must
                    // therefore be bare key/value pairs without outer braces; cases 552 and 553
                    // follow the same rule.
                    LogUtils.i("AirFragment", "javascript:mdSmartios.bridge.setUserInfo('{\"messageBody\":{" + jsonData + "}}')");
                    webView.loadUrl("javascript:mdSmartios.bridge.setUserInfo('" + escapeJs("{\"messageBody\":{" + jsonData + "}}") + "')");
                    break;

                case 552:

                    webView.loadUrl("javascript:mdSmartios.bridge.setUserApplianceList('" + escapeJs("{\"messageBody\":{" + jsonData + "}}") + "')");
                    break;
                case 553:
                    LogUtils.i("AirFragment", "javascript:mdSmartios.bridge.setUserHomeInfo('{\"messageBody\":{" + jsonData + "}}')");

                    webView.loadUrl("javascript:mdSmartios.bridge.setUserHomeInfo('" + escapeJs("{\"messageBody\":{" + jsonData + "}}") + "')");
                    break;

                case 554:
                    // The page receives
                    // {"messageBody":{"result":{"returnData":X},"errorCode":"0"}}. X is jsonData
                    // after every two-character backslash-n sequence is removed, so it must
                    // already be JSON text. cmdID is written unquoted as the first argument.
                    LogUtils.i("AirFragment", "javascript:mdSmartios.bridge.setDataTransmit(" + cmdID + ",'{\"messageBody\":{\"result\":{\"returnData\":" + jsonData.replace("\\n", "") + "},\"errorCode\":\"0\"}}')");

                    webView.loadUrl("javascript:mdSmartios.bridge.setDataTransmit(" + cmdID + ",'" + escapeJs("{\"messageBody\":{\"result\":{\"returnData\":" + jsonData.replace("\\n", "") + "},\"errorCode\":\"0\"}}") + "')");
                    break;
                case 555:
                    // jsonData is wrapped in an array; callFunction passes an empty string, which
                    // gives {"messageBody":[]}.
                    webView.loadUrl("javascript:mdSmartios.bridge.setGPSInfo('" + escapeJs("{\"messageBody\":[" + jsonData + "]}") + "')");

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches an intercepted URL by keyword. The branches test contains() in order and the
     * first match wins, so a URL holding several keywords is handled only by the earliest branch.
     * A new keyword must not already appear inside URLs caught by an earlier branch.
     */
    @Override
    public void callFunction(String callPath) {

        try {
            // A malformed percent escape is logged, and the undecoded URL is used from then on.
            callPath = URLDecoder.decode(callPath);
        } catch (IllegalArgumentException e) {
            LogUtils.e("AirFragment", "decode callPath failed : " + e.getMessage());
        }

        LogUtils.i("AirFragment", "callPath:" + callPath);

        if (callPath.contains("iosbridge://goBack")) { //返回
            callData(TO_GOBACK, callPath, "");
        } else if (callPath.contains("controlPanel.html")) {
            // Loading the control panel restarts the getLangCode count.
            langCallCount = 0;
        } else if (callPath.contains("requestDataTransmit")) { //透传


            String json = "";
            String[] str2 = callPath.split("requestDataTransmit");
            if (str2.length > 1) {
                json = str2[1];


                LogUtils.i("AirFragment", "json:" + json);
                try {
                    JSONObject jsonObject = new JSONObject((json.startsWith("?") ? json.substring(1) : json));

                    // Expected shape: cammandId at the top level, plus cmdParamers.transmitData
                    // and cmdParamers.queryStrings.serviceUrl. A missing key throws JSONException,
                    // which skips the request but not the id reply below.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("cmdParamers");
                    commandId = jsonObject.getString("cammandId");

                    JSONObject jsonObject2 = jsonObject1.getJSONObject("queryStrings");

                    final String serviceUrl = jsonObject2.getString("serviceUrl");
                    final String transmitData = jsonObject1.getString("transmitData");

                    LogUtils.i("AirFragment", "serviceUrl:" + serviceUrl);
                    LogUtils.i("AirFragment", "transmitData:" + transmitData);

                    netTask = new NetTask(getActivity(), commandId,
                            new NetTask.CallNetTaskInterface() {

                                @Override
                                public BaseResult doInBackground() {
                                    // Always sends protocol type 0x01 with an empty appliance id,
                                    // so DeviceAPI takes its serviceUrl branch.
                                    return deviceAPI.appToBaseDataTransmit("0x01", "", serviceUrl, transmitData);

                                }

                                @Override
                                public void onSuccess(BaseResult baseResult, String index) {
                                    // onError and results where isSucceed() is false send nothing
                                    // to the page.
                                    if (baseResult.isSucceed()) {
                                        LogUtils.i("AirFragment", "index:" + index + ",baseResult:" + ((AppToBaseDataTransmitResult) baseResult.getResult()).getReturnData());
                                        callData(554, ((AppToBaseDataTransmitResult) baseResult.getResult()).getReturnData(), index);
                                    }
                                }

                                @Override
                                public void onError() {

                                }

                            });
                    netTask.go(null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Runs even when parsing failed. nextInt gives 0 to 99 and 500 is added, so the
                // new randomId is in 500 to 599; it is stored and returned to the page at once
                // through case 546.
                Random rand = new Random();
                int n2 = rand.nextInt(100);
                n2 += 500;
                randomId = n2;
                callData(546, n2 + "", "");

            }
        } else if (callPath.contains("getUserInfo")) { //获取用户信息
            // Each getter reads its data from PluginUtil and replies with its own case code; the
            // string must fit the bare key/value form that callData wraps.
            callData(551, PluginUtil.getUserDB(), "");
        } else if (callPath.contains("getUserApplianceList")) { //获取本地全部家电
            callData(552, PluginUtil.queryAllDevice(), "");
        } else if (callPath.contains("getUserHomeInfo")) { //获取家庭信息
            callData(553, PluginUtil.getHomeDB(), "");
        } else if (callPath.contains("getGPSInfo")) { //获取GPS信息
            callData(555, "", "");
        } else if (callPath.contains("qrCodeScan")) { //扫码
        } else if (callPath.contains("jumpOtherPlugin")) { //进入其它插件
            // Navigation to another plugin is delegated with the whole decoded URL; without a
            // listener the request is dropped.
            if (pluginListener != null)
                pluginListener.JumpOtherPlugin(callPath);
        } else if (callPath.contains("getCommunicationMethod")) {
        } else if (callPath.contains("getCurrentFamilyCreaterID")) {
            callData(546, "" + randomId, "");

        } else if (callPath.contains("UMengshare")) { //友盟分享
            if (pluginListener != null) {
                // Only the keyword, not the URL, is passed to the listener for this request.
                pluginListener.JumpOtherPlugin("UMengshare");
            }
        } else if (callPath.contains("showAlert")) {
            if (pluginListener != null) {
                pluginListener.JumpOtherPlugin(callPath);
            }
        } else if (callPath.contains("showProgress") || callPath.contains("closeProgress")
                || callPath.contains("getPlugVersion") || callPath.contains("startVoice")
                || callPath.contains("stopVoice") || callPath.contains("cancelVoice")) {

        } else if (callPath.contains("getLangCode")) {
            // Every call answers with the default locale's language code. The second call after a
            // reset also answers with randomId, so the page receives two values in a row.
            langCallCount++;
            LogUtils.i("AirFragment", "index---> " + langCallCount);


            callData(546, Locale.getDefault().getLanguage(), "");
            if (langCallCount == 2) {
                callData(546, "" + randomId, "");
            }

        } else if (callPath.contains("openWeb")) { //打开网页
            if (pluginListener != null) {
                pluginListener.JumpOtherPlugin(callPath);
            }
        } else if (callPath.contains("setterVal")) {

            String json = "";
            // Everything after the keyword, with every ? removed (including any inside values), is
            // parsed as one JSON object. Each pair is saved in the web_cache store, and numbers
            // are stored as their text. A parse error is ignored.
            String[] str2 = callPath.split("setterVal");
            if (str2.length > 1) {
                json = str2[1];

                try {

                    JSONObject jsonObject = new JSONObject(json.replace("?", ""));
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {

                        String keyName = iterator.next();
                        String keyValue = jsonObject.getString(keyName);

                        this.webView.getJsCallInterface().saveValue(keyName, keyValue);
                    }

                } catch (JSONException e) {

                }
            }
        } else if (callPath.contains("getterVal")) {

            String json = "";
            String[] str2 = callPath.split("getterVal");
            if (str2.length > 1) {

                json = str2[1];

                try {

                    JSONObject jsonObject = new JSONObject(json.replace("?", ""));

                    String keyName = jsonObject.getString("keyName");
                    String keyValye = "";

                    int callId;
                    // Without cammandId, the value is pushed to page storage only if it is
                    // non-empty. With cammandId, the page always gets a reply: callFailure with
                    // code -1 for an empty value, otherwise callbackFunction.
                    if (!jsonObject.has("cammandId")) {

                        keyValye = this.webView.getJsCallInterface().getValue(keyName, "");

                        if (!TextUtils.isEmpty(keyValye)) {
                            LogUtils.i(String.format("%s(%s,%s)", "javascript:mdSmartios.bridge.putValueToStorage", keyName, keyValye));

                            this.webView.loadUrl(String.format("%s('%s','%s')", "javascript:mdSmartios.bridge.putValueToStorage", escapeJs(keyName), escapeJs(keyValye)));
                        }
                    } else {

                        callId = jsonObject.getInt("cammandId");
                        keyValye = this.webView.getJsCallInterface().getValue(keyName, "");

                        if (TextUtils.isEmpty(keyValye)) {
                            LogUtils.i(String.format("%s(%s,%s,%s)", "javascript:mdSmartios.bridge.callFailure", callId, -1, "Empty value for key!"));

                            this.webView.loadUrl(String.format("%s('%d','%d','%s')", "javascript:mdSmartios.bridge.callFailure", callId, -1, "Empty value for key!"));
                        } else {
                            LogUtils.i(String.format("%s(%s,{\"messageBody\":\"%s\"})", "javascript:mdSmartios.bridge.callbackFunction", callId, keyValye));

                            // JSONObject.quote turns the value into a JSON string, e.g. a"b
                            // becomes "a\"b", before the whole body is escaped for the
                            // single-quoted argument.
                            this.webView.loadUrl(String.format("%s(%s,'%s')", "javascript:mdSmartios.bridge.callbackFunction", callId, escapeJs("{\"messageBody\":" + JSONObject.quote(keyValye) + "}")));

                        }


                    }


                } catch (Exception e) {

                    LogUtils.e(e.toString());
                }
            } else {
                // With no text after getterVal, the whole web_cache store is sent to the page as
                // one object; nothing is sent when the store is empty.
                Map<String, String> values = this.webView.getJsCallInterface().getAllValues();

                if (values.size() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(values);
                        LogUtils.i(String.format("%s(%s)", "javascript:mdSmartios.bridge.setValueToStorageValues", jsonObject.toString()));

                        this.webView.loadUrl(String.format("%s('%s')", "javascript:mdSmartios.bridge.setValueToStorageValues", escapeJs(jsonObject.toString())));

                    } catch (Exception ex) {

                        LogUtils.e(ex.toString());
                    }
                }
            }

        }
    }


    /**
     * Called by the web view client when a page finishes at progress 100; no work is done here.
     */
    public void callPageFinish() {

    }

    // 转义为 JS 单引号字符串字面量内容
    private static String escapeJs(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Older JavaScript engines treat these two characters as line ends inside string
                // literals, so they are escaped like \n.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The view is paused and stopped before the reference is dropped. Nulling webView makes
        // callData ignore any late replies.
        if (webView != null) {
            webView.onPause();
            webView.stopLoading();
            webView.removeAllViews();
            webView = null;
        }
        // Only the most recent transmit task is held, so only that task is cancelled here.
        if (netTask != null)
            netTask.cancelNetTask();
    }
}
