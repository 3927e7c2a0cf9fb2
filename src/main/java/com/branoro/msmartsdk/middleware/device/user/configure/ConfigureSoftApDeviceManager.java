/*
 * Runs a soft-AP provisioning flow for one device as a step machine. startConfigure resets state,
 * registers this object with EventBus and registers the alarm receiver, then enters
 * processCurrentStep at ENABLE_WIFI. Each step starts an async Wi-Fi, discovery, TCP or HTTP call,
 * and its callback sets currentStep to the next step and calls processCurrentStep again. Failures
 * either retry the current step through retryOrFail or end the run through reportFailure. Each
 * success goes through notifyProgress, which reports progress and resets the retry counter.
 * stopConfigure tears everything down and reconnects the phone to the router.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigureDeviceRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigureDeviceResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse;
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
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.BindDeviceResult;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.utils.WifiSecurityType;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * 设备配网管理者
 * <p>主要用来实现softap方式的设备配网</p>
 * <h3>使用说明</h3>
 * <p><code>ConfigureSoftApDeviceManager manager = new ConfigureSoftApDeviceManager();</code></p>
 * <h3>配网流程</h3>
 * <p>开启配网:<code>manager.startConfigure(ssid,ssid,bssid,password,capabilities,callback);</code></p>
 * <p>重置配网:<code>manager.stopConfigure();</code></p>
 * <p>1.打开手机的wifi开关</p>
 * <p>2.应用用户连接到美的要配网设备的AP</p>
 * <p>3.向设备写入路由器AP信息(SSID、PASSWORD、CAPABILITIES)</p>
 * <p>4.设备切换模式,由AP模式切换到STA模式</p>
 * <p>5.应用用户连接到家庭中要配网的路由器</p>
 * <p>6.寻找配网设备(根据device SSID的SN寻找)</p>
 * <p>7.创建设备数据传输通道</p>
 * <p>8.激活设备</p>
 * <p>9.存储设备信息到本地数据库</p>
 * <p>10.结束配网后重连路由器wifi</p>
 * @see #startConfigure(String, String, String, String, String, RequestCallback)
 * @see #stopConfigure()
 */
public class ConfigureSoftApDeviceManager implements IConfigureSoftApDeviceManager {
    /**
     * Receives one progress Bundle per completed step, plus onError when the run fails. It is set
     * by startConfigure and is not cleared by clearConfigureInfo.
     */
    private RequestCallback<Bundle> configureCallback;
    /**
     * Target SSIDs and router credentials for the current run. clearConfigureInfo nulls all of
     * them except routerBssid. stopConfigure uses a null routerSsid to mean there is no router to
     * reconnect to.
     */
    private String deviceSsid, routerSsid, routerBssid,
            routerPassword, routerCapabilities;
    /**
     * Counts retries of the current step. notifyProgress and clearConfigureInfo reset it to 0, and
     * retryOrFail gives up once it reaches 3. A step can therefore run at most four times between
     * two successes.
     */
    private int retryCount;
    /**
     * Working device record for the run. It is replaced by the first discovery result in
     * baseInfoCallback and later by the device carried in the channel event. It is null between
     * clearConfigureInfo and the next startConfigure, and retryOrFail treats null as a finished or
     * cancelled run.
     */
    DataDevice device = new DataDevice();
    /**
     * The step processCurrentStep dispatches on. Callbacks set it before re-entering, and retry
     * paths set it back to the step to repeat, which is not always the step that failed.
     */
    ConfigureSoftApDeviceStep currentStep;
    /**
     * stopConfigure sets configureCancelled so that late callbacks do not restart steps.
     * transportChannelPending is true only while this manager waits for a
     * CreateDeviceChannelEvent, so channel events at other times are ignored.
     */
    private boolean configureFinished,    // 配网是否已完成
            configureCancelled, transportChannelPending;
    /**
     * Timestamps used only for duration logs: stepStartTime is reset at the start of each step,
     * and totalStartTime once per run.
     */
    private Long totalStartTime, stepStartTime;
    /**
     * Incremented on every start. stopConfigure captures it so that a reconnect callback from an
     * earlier run cannot clear the fields of a newer run.
     */
    private int configureRun;
    /**
     * Counts every constant of the step enum, including REMOVE_DEVICE_CHANNEL. notifyProgress
     * reports this value as the total against ordinal + 1.
     */
    private int totalSteps = ConfigureSoftApDeviceStep.values().length;

    /**
     * 开始配网
     * @param deviceSsid     要配网设备的wifi name
     * @param routerSsid     要连接的路由器wifi name
     * @param routerPassword 要连接的路由器wifi password;<p>如果路由器无密码，必须填入空字符串</p>
     * @param callback       配网进度回调
     */
    @Override
    public void startConfigure(String deviceSsid, String routerSsid, String routerBssid, String routerPassword, String routerCapabilities, RequestCallback<Bundle> callback) {
        // A null callback is rejected before any state changes.
        Util.notNull(callback, "startConfigure");
        // Empty SSIDs are reported with code 4019 before anything is registered, so this early
        // exit leaves nothing to tear down.
        if (TextUtils.isEmpty(deviceSsid) || TextUtils.isEmpty(routerSsid)) {
            LogUtils.e("ConfigureSoftApDeviceManager", "start configure failed : deviceSSID or routerSSID is null!");
            callback.onError(new MSmartError(4019));
            return;
        }
        // The guard avoids a second EventBus registration when start is called again without
        // stopConfigure.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // All three alarm actions arrive at receiver. stopConfigure unregisters it and swallows
        // the IllegalArgumentException raised when it is not registered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(createChannelTimeoutAction);
        intentFilter.addAction(queryRandomCodeAction);
        intentFilter.addAction(queryRandomCodeCancelAction);
        MSmartSDK.getInstance().getAppContext().registerReceiver(receiver, intentFilter);
        // Must run before the parameters are stored, because it nulls the SSIDs, the password and
        // device. The fresh DataDevice created next replaces that null.
        clearConfigureInfo();
        device = new DataDevice();
        // Marks a new run, so a reconnect callback still pending from a previous stopConfigure
        // will not clear the values set below.
        configureRun++;
        this.deviceSsid = deviceSsid;
        this.routerSsid = routerSsid;
        this.routerBssid = routerBssid;
        this.routerCapabilities = routerCapabilities;
        this.routerPassword = routerPassword;
        this.configureCallback = callback;
        // Both timers start at the same instant, so the first step's duration and the total are
        // measured from the same moment.
        this.stepStartTime = System.currentTimeMillis();
        this.totalStartTime = stepStartTime;
        currentStep = ConfigureSoftApDeviceStep.ENABLE_WIFI;
        processCurrentStep();
    }

    /**
     * Dispatches on currentStep. Steps with async calls return at once and continue from their
     * callbacks. FIND_ROUTER_AP and the no-write branch of WRITE_DEVICE_ID recurse directly.
     * currentStep must be non-null, since switching on a null enum throws NullPointerException.
     */
    final void processCurrentStep() {
        switch (currentStep) {
            case ENABLE_WIFI:
                LogUtils.i("ConfigureSoftApDeviceManager", "enable wifi start");
                // Failing to enable Wi-Fi ends the run through reportFailure; it is not retried.
                WifiConnectivityManager.getInstance().setWifiEnabled(true, new RequestCallback<Void>() {
                    @Override
                    public void onComplete(Void bundle) {
                        LogUtils.d("ConfigureSoftApDeviceManager", "enable wifi success");
                        notifyProgress();
                        currentStep = ConfigureSoftApDeviceStep.FIND_ROUTER_AP;
                        processCurrentStep();
                    }

                    @Override
                    public void onError(MSmartError e) {
                        LogUtils.e("ConfigureSoftApDeviceManager", "enable wifi failed :" + e.toString());
                        reportFailure(e);
                    }
                });
                break;

            case FIND_ROUTER_AP:
                // Each step first logs how long the previous step took, measured from
                // stepStartTime, then restarts that timer.
                logStepDuration(ConfigureSoftApDeviceStep.ENABLE_WIFI.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                // This step does no work: it reports progress and moves straight on, so each run
                // reports it as done.
                notifyProgress();
                currentStep = ConfigureSoftApDeviceStep.CONNECT_MIDEA_AP;
                processCurrentStep(); // 不连接AP，直接进入下一步
                break;

            case CONNECT_MIDEA_AP:
                logStepDuration(ConfigureSoftApDeviceStep.FIND_ROUTER_AP.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                if (deviceSsid != null) {
                    LogUtils.i("ConfigureSoftApDeviceManager", "connect midea ap start :" + deviceSsid);
                }
                // Joins the device's own access point with a fixed passphrase and empty
                // capabilities. A connection error ends the run without a retry.
                WifiConnectivityManager.getInstance().connect(deviceSsid, "12345678", "", true, new RequestCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        LogUtils.d("ConfigureSoftApDeviceManager", "connect midea ap success : " + bundle.getString("ssid"));
                        notifyProgress();
                        currentStep = ConfigureSoftApDeviceStep.GET_BASE_INFORMATION;
                        processCurrentStep();
                    }

                    @Override
                    public void onError(MSmartError e) {
                        LogUtils.e("ConfigureSoftApDeviceManager", "connect midea ap failed :" + e.toString());
                        reportFailure(e);
                    }
                });
                break;

            case GET_BASE_INFORMATION:
                logStepDuration(ConfigureSoftApDeviceStep.CONNECT_MIDEA_AP.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "start get base information");
                // Filtering on the device SSID limits discovery to the target device. Results
                // arrive in baseInfoCallback, which chooses the next step from the device's
                // configure type.
                BroadcastFilter filter = new BroadcastFilter();
                filter.addRules("SSID", deviceSsid);
                BroadcastManager.getInstance().findDeviceImmediately(baseInfoCallback, filter);
                break;

            case WRITE_DEVICE_ID:
                logStepDuration(ConfigureSoftApDeviceStep.GET_BASE_INFORMATION.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                // Status 0 is set before the TCP exchanges over the device AP; CONNECT_ROUTER_AP
                // later sets it to 1.
                setSstDeviceStatus(0);
                LogUtils.i("ConfigureSoftApDeviceManager", "start write deviceID:" + device.toString());
                // The ID is written only when the device still reports the value
                // Util.getDeviceId(null, null) returns. Otherwise it already has its own ID and
                // the step is skipped.
                if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) { // 只有local deviceid才需要写
                    TcpManager tcpManager = TcpManager.getInstance();
                    String deviceIp = device.getIP();
                    int port = device.getPort();
                    byte applianceType = device.getType();
                    String deviceId = device.getSSID();
                    String sn = device.getSN();
                    DataBodyNetAssignDevIDRequest body = new DataBodyNetAssignDevIDRequest();
                    // The new ID is derived from the device SSID and SN. The message header still
                    // carries the null-derived ID, because that is the ID the device answers to
                    // until the write succeeds.
                    body.mDeviceID = Util.getDeviceId(deviceId, sn);
                    body.mDeviceSN = sn;
                    DataMessageAppliances msg = new DataMessageAppliances(applianceType,
                            Util.getDeviceId(null, null), (byte) 0x00, (short) 0x0000, (short) 0x0043);
                    msg.mDataBody = body;
                    // Uses a 5000 ms timeout. On success the device ID is taken from the response
                    // header rather than from the value that was sent.
                    tcpManager.send(deviceIp, port, 5000, msg, new RequestCallback<Bundle>() {
                        @Override
                        public void onComplete(Bundle bundle) {
                            DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                            LogUtils.d("ConfigureSoftApDeviceManager", "write deviceID success : deviceID=" + response.mDeviceID + "\nresponse = " + response.toString());
                            device.setDeviceId(response.mDeviceID);
                            notifyProgress();
                            currentStep = ConfigureSoftApDeviceStep.GET_AO_INFORMATION;
                            processCurrentStep();
                        }

                        @Override
                        public void onError(MSmartError e) {
                            LogUtils.e("ConfigureSoftApDeviceManager", "write deviceId failed : " + e.toString());
                            // Both error branches go back to GET_BASE_INFORMATION, so the device
                            // is rediscovered before the write is tried again. Code 4032 is
                            // reported as 4034.
                            if (e.getErrorCode() == 4032) {
                                currentStep = ConfigureSoftApDeviceStep.GET_BASE_INFORMATION;
                                retryOrFail(new MSmartError(4034));
                            } else {
                                currentStep = ConfigureSoftApDeviceStep.GET_BASE_INFORMATION;
                                retryOrFail(e);
                            }
                        }
                    });
                } else {
                    // The device already has its own ID, so the flow advances to
                    // GET_AO_INFORMATION without any TCP exchange.
                    LogUtils.d("ConfigureSoftApDeviceManager", "no need to write deviceId : " + device.getHexDeviceId());
                    notifyProgress();
                    currentStep = ConfigureSoftApDeviceStep.GET_AO_INFORMATION;
                    processCurrentStep();
                }
                break;

            case GET_AO_INFORMATION:
                logStepDuration(ConfigureSoftApDeviceStep.WRITE_DEVICE_ID.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "start get a0 information");
                TcpManager tcpManager = TcpManager.getInstance();
                String deviceIp = device.getIP();
                int port = device.getPort();
                // The header uses the type, ID, protocol version and subtype known so far. The
                // response supplies the subtype and protocol version that every later message
                // header uses.
                DataMessageAppliances msg = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
                        device.getProtocolVersion(), device.getSubType(), (short) 0x0020);
                msg.mDataBody = new DataBodyDevGetInformationRequest();
                tcpManager.send(deviceIp, port, 5000, msg, new RequestCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                        LogUtils.d("ConfigureSoftApDeviceManager", "get a0 information success : response = " + response.toString());
                        // If the response body is not an information response, the cast fails and
                        // this step is retried with code 4032.
                        try {
                            DataBodyDevGetInformationResponse body = (DataBodyDevGetInformationResponse) response.mDataBody;
                            device.setSubType(body.mDeviceSubType);
                            device.setProtocolVersion(response.mDeviceProtocol);
                            notifyProgress();
                            currentStep = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                            processCurrentStep();
                        } catch (ClassCastException e) {
                            LogUtils.e("ConfigureSoftApDeviceManager", "getA0Information failed : " + e.toString());
                            currentStep = ConfigureSoftApDeviceStep.GET_AO_INFORMATION;
                            retryOrFail(new MSmartError(4032));
                        }
                    }

                    @Override
                    public void onError(MSmartError e) {
                        LogUtils.e("ConfigureSoftApDeviceManager", "get a0 information failed : " + e.toString());
                        // Error 4032 counts as no answer: subtype and protocol default to 0 and
                        // the flow continues instead of retrying. Any other error retries this
                        // step.
                        if (e.getErrorCode() == 4032) {
                            LogUtils.w("ConfigureSoftApDeviceManager", "a0 has no response,set value by default(0)");
                            device.setSubType(((short) 0));
                            device.setProtocolVersion(((byte) 0));
                            notifyProgress();
                            currentStep = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                            processCurrentStep();
                        } else {
                            currentStep = ConfigureSoftApDeviceStep.GET_AO_INFORMATION;
                            retryOrFail(e);
                        }
                    }
                });
                break;

            case WRITE_WIFI_CONFIGURE:
                logStepDuration(ConfigureSoftApDeviceStep.GET_AO_INFORMATION.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                // Types 0, 1 and unknown values go through writeFgWifiConfigure and then
                // SWIFT_AP_TO_STA. Type 2 sends one 0x0070 request and goes straight to
                // CONNECT_ROUTER_AP.
                switch (device.getConfigureType()) {
                    case 0:
                    case 1:
                        writeFgWifiConfigure();
                        break;
                    case 2:
                        LogUtils.i("ConfigureSoftApDeviceManager", "start write SG wifi configure");
                        TcpManager tcpManagerSg = TcpManager.getInstance();
                        String deviceIpSg = device.getIP();
                        int portSg = device.getPort();
                        DataMessageAppliances msgSg = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
                                device.getProtocolVersion(), device.getSubType(), (short) 0x0070);
                        // Besides returning the bytes, initRandomCode stores the same code as text
                        // in randomCode. getResponseFromServer later polls with that text during
                        // FIND_DEVICE_IN_ROUTER.
                        byte[] bRandomCode = initRandomCode();
                        // One request carries the derived device ID, the router SSID, password and
                        // BSSID, and the fresh random code.
                        DataBodyNetConfigureDeviceRequest body = new DataBodyNetConfigureDeviceRequest(Util.getDeviceId(device.getSSID(), device.getSN()),
                                routerSsid, routerPassword, routerBssid, bRandomCode);
                        msgSg.mDataBody = body;
                        // This exchange uses a 2000 ms timeout, shorter than the 5000 ms of the
                        // other TCP steps.
                        tcpManagerSg.send(deviceIpSg, portSg, 2000, msgSg, new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                                LogUtils.d("ConfigureSoftApDeviceManager", "write wifi configure success : response = " + response.toString());
                                DataBodyNetConfigureDeviceResponse configureResponse = (DataBodyNetConfigureDeviceResponse) response.mDataBody;
                                // Error code 0 stores the SSID/SN-derived ID and moves on to the
                                // router. Any other code ends the run with 4036.
                                if (configureResponse.getErrorCode() == 0) {
                                    device.setDeviceId(Util.getDeviceId(device.getSSID(), device.getSN()));
                                    notifyProgress();
                                    currentStep = ConfigureSoftApDeviceStep.CONNECT_ROUTER_AP;
                                    processCurrentStep();
                                } else {
                                    LogUtils.e("ConfigureSoftApDeviceManager", "write wifi configure failed : result = " + (int) configureResponse.getErrorCode());
                                    reportFailure(new MSmartError(4036));
                                }
                            }

                            @Override
                            public void onError(MSmartError e) {
                                LogUtils.e("ConfigureSoftApDeviceManager", "write wifi configure failed ：" + e.toString());
                                // Error 4032 retries this step and is reported as 4035. Every
                                // other error is handled like success: the derived ID is stored
                                // and the flow moves on to the router.
                                if (e.getErrorCode() == 4032) {
                                    currentStep = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                                    retryOrFail(new MSmartError(4035));
                                } else {
                                    device.setDeviceId(Util.getDeviceId(device.getSSID(), device.getSN()));
                                    notifyProgress();
                                    currentStep = ConfigureSoftApDeviceStep.CONNECT_ROUTER_AP;
                                    processCurrentStep();
                                }
                            }
                        });
                        break;
                    default:
                        LogUtils.w("ConfigureSoftApDeviceManager", "configure type invalid!");
                        writeFgWifiConfigure();
                        break;
                }
                break;

            case SWIFT_AP_TO_STA:
                logStepDuration(ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "start swift ap to sta");
                TcpManager tcpManager1 = TcpManager.getInstance();
                String deviceIp1 = device.getIP();
                int port1 = device.getPort();
                DataMessageAppliances msgSw = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
                        device.getProtocolVersion(), device.getSubType(), (short) 0x0081);
                DataBodyNetSwitchWifiModeRequest body = new DataBodyNetSwitchWifiModeRequest();
                // Requests mode 0x02. Success needs the response to echo that mode; any other mode
                // ends the run with 4037.
                body.mode = 0x02;
                msgSw.mDataBody = body;
                tcpManager1.send(deviceIp1, port1, 5000, msgSw, new RequestCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                        LogUtils.d("ConfigureSoftApDeviceManager", "swift ap to sta success : response = " + response.toString());
                        DataBodyNetSwitchWifiModeResponse body1 = (DataBodyNetSwitchWifiModeResponse) response.mDataBody;

                        if (body1.mode == 0x02) {
                            notifyProgress();
                            // The TCP state is reset once the device has left AP mode and before
                            // the phone switches networks.
                            TcpManager.getInstance().reset(null);
                            currentStep = ConfigureSoftApDeviceStep.CONNECT_ROUTER_AP;
                            processCurrentStep();
                        } else {
                            LogUtils.e("ConfigureSoftApDeviceManager", "swift ap to sta failed : mode = " + (int) body1.mode);
                            reportFailure(new MSmartError(4037));
                        }
                    }

                    @Override
                    public void onError(MSmartError e) {
                        LogUtils.e("ConfigureSoftApDeviceManager", "swift ap to sta failed");
                        // Both branches retry this step; 4032 is reported as 4037.
                        if (e.getErrorCode() == 4032) {
                            currentStep = ConfigureSoftApDeviceStep.SWIFT_AP_TO_STA;
                            retryOrFail(new MSmartError(4037));
                        } else {
                            currentStep = ConfigureSoftApDeviceStep.SWIFT_AP_TO_STA;
                            retryOrFail(e);
                        }
                    }
                });
                break;

            case CONNECT_ROUTER_AP:
                // The duration log names the step that actually came before. Type 2 arrives here
                // from WRITE_WIFI_CONFIGURE; the other types arrive from SWIFT_AP_TO_STA.
                switch (device.getConfigureType()) {
                    case 0:
                    case 1:
                        logStepDuration(ConfigureSoftApDeviceStep.SWIFT_AP_TO_STA.name(), stepStartTime);
                        break;
                    case 2:
                        logStepDuration(ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE.name(), stepStartTime);
                        break;
                    default:
                        LogUtils.w("ConfigureSoftApDeviceManager", "configure type invalid!");
                        logStepDuration(ConfigureSoftApDeviceStep.SWIFT_AP_TO_STA.name(), stepStartTime);
                        break;
                }

                stepStartTime = System.currentTimeMillis();
                setSstDeviceStatus(1);
                LogUtils.i("ConfigureSoftApDeviceManager", "start connect router ap");
                // A failed router connection retries this same step, up to three retries, before
                // the run fails.
                WifiConnectivityManager.getInstance().connect(routerSsid, routerPassword, routerCapabilities, true, new RequestCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        LogUtils.d("ConfigureSoftApDeviceManager", "connect router ap success : " + bundle.getString("ssid"));
                        notifyProgress();
                        currentStep = ConfigureSoftApDeviceStep.FIND_DEVICE_IN_ROUTER;
                        processCurrentStep();
                    }

                    @Override
                    public void onError(MSmartError e) {
                        LogUtils.e("ConfigureSoftApDeviceManager", "connect router ap failed :" + e.toString());
                        currentStep = ConfigureSoftApDeviceStep.CONNECT_ROUTER_AP; // 确保连上路由器
                        retryOrFail(e);
                    }
                });
                break;

            case FIND_DEVICE_IN_ROUTER:
                logStepDuration(ConfigureSoftApDeviceStep.CONNECT_ROUTER_AP.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "start find device in router");
                // Filters on the device SSID, and also on the SN when discovery has already
                // supplied one.
                BroadcastFilter refineRulesRouter = new BroadcastFilter();
                refineRulesRouter.addRules("SSID", deviceSsid);
                if (device != null && (!TextUtils.isEmpty(device.getSN()))) {
                    refineRulesRouter.addRules("SN", device.getSN());
                }
                // Two searches now race. Periodic local discovery reports to routerSearchCallback,
                // and a 1000 ms one-shot alarm starts server polling with randomCode. The 40000 ms
                // alarm ends the polling, but not the discovery.
                BroadcastManager.getInstance().registerListenerByPeriod(10, routerSearchCallback, refineRulesRouter);
                startAlarm(queryRandomCodeAction, queryRandomCodeIntervalMs);
                startAlarm(queryRandomCodeCancelAction, queryRandomCodeTimeoutMs);
                break;

            case CHANNEL_IS_CREATE:
                logStepDuration(ConfigureSoftApDeviceStep.FIND_DEVICE_IN_ROUTER.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                // Posts the channel request and arms a 12 s timeout. Completion arrives in the
                // CreateDeviceChannelEvent handler.
                createTransportChannel();
                break;

            case ACTIVATE_DEVICE:
                logStepDuration(ConfigureSoftApDeviceStep.CHANNEL_IS_CREATE.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "activate device start");
                // The bind call runs synchronously on the AsyncTask's worker thread, so the
                // handler has set bindError before doInBackground returns it. onPostExecute then
                // runs on the main thread and either ends the run or continues; a bind failure is
                // never retried.
                new AsyncTask() {
                    MSmartError bindError = null;
                    String bindId = null;
                    DeviceRequest mDeviceRequest = new DeviceRequest();

                    @Override
                    protected Object doInBackground(Object[] params) {
                        BaseJsonHttpResponseHandler<BindDeviceResult> handler = new BaseJsonHttpResponseHandler<BindDeviceResult>(
                                new TypeToken<BaseResult<BindDeviceResult>>() {
                                }.getType()) {
                            @Override
                            public void onSuccess(String rawJsonResponse, BaseResult<BindDeviceResult> response) {
                                BindDeviceResult result = response.getResult();
                                bindId = result.getId();
                                // After binding, the device ID becomes the ID returned by the
                                // server.
                                device.setDeviceId(bindId);
                                LogUtils.d("ConfigureSoftApDeviceManager", "activate device success");
                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                LogUtils.e("ConfigureSoftApDeviceManager", "activate device failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
                                bindError = error;
                            }
                        };
                        SyncClient.post(Urls.command_appliance_user_bind, mDeviceRequest.bindAppliance(device), handler);
                        return bindError;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        MSmartError result = (MSmartError) o;
                        if (result != null) {
                            reportFailure(result);
                        } else {
                            notifyProgress();
                            currentStep = ConfigureSoftApDeviceStep.INSERT_SQLITE;
                            processCurrentStep();
                        }
                    }
                }.execute();
                break;

            case INSERT_SQLITE:
                logStepDuration(ConfigureSoftApDeviceStep.ACTIVATE_DEVICE.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "insert device to sql");
                // The user ID comes from shared preferences, with -1 when none is stored. It is
                // passed as both the first and third argument of insertDevice.
                Long userId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_USER_ID, -1L);
                DataDevice device = this.device;
                LogUtils.i("ConfigureSoftApDeviceManager", "insert device : " + device.toString() + "  familyId" + userId);
                DBManager.getInstance().getUserDeviceDB().insertDevice(userId, device.getDeviceEntity(), userId);
                // Set before notifyProgress, so the final bundle reports the run as finished and
                // notifyProgress then calls stopConfigure.
                configureFinished = true;
                LogUtils.w("ConfigureSoftApDeviceManager", "总耗时: " + String.valueOf(System.currentTimeMillis() - totalStartTime));
                notifyProgress();
                break;

            case REMOVE_DEVICE_CHANNEL:
                // Reached through retryOrFail after a failed channel creation. The
                // RemoveDeviceChannelSuccessEvent handler then calls createTransportChannel again.
                EventBus.getDefault().post(new RemoveDeviceChannelEvent(this.device));
                break;
            default:
                break;
        }
    }


    /**
     * Handles the three alarm actions. Broadcasts without this process's token are dropped. Cancel
     * intents carry no token, but PendingIntent matching ignores extras, so cancellation still
     * works.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.hasExtra(alarmTokenExtra) || intent.getLongExtra(alarmTokenExtra, 0L) != alarmToken) {
                LogUtils.w("ConfigureSoftApDeviceManager", "ignore broadcast : " + intent.getAction());
                return;
            }
            String action = intent.getAction();
            if (createChannelTimeoutAction.equals(action)) {
                LogUtils.d("ConfigureSoftApDeviceManager", "receive create channel timeout : " + action);
                // A channel timeout retries CHANNEL_IS_CREATE, which posts a new channel request,
                // and reports 4078 once the retries run out.
                currentStep = ConfigureSoftApDeviceStep.CHANNEL_IS_CREATE;
                retryOrFail(new MSmartError(4078));
            } else if (queryRandomCodeAction.equals(action)) {
                LogUtils.d("ConfigureSoftApDeviceManager", "receive query randomcode : " + action);
                getResponseFromServer();
            } else if (queryRandomCodeCancelAction.equals(action)) {
                LogUtils.d("ConfigureSoftApDeviceManager", "receive query randomcode timeout : " + action);
                // The 40 s limit stops polling: the next poll alarm is cancelled, and clearing
                // randomCode stops an in-flight failure from re-arming it.
                cancelAlarm(queryRandomCodeAction);
                randomCode = "";
            }
        }
    };


    /**
     * Does nothing while randomCode is empty, which covers types 0 and 1 and any time after a
     * success or timeout. Otherwise it asks the server, with the device SN and the code, whether
     * the device has come online.
     */
    public void getResponseFromServer() {
        if (!TextUtils.isEmpty(this.randomCode)) {
            LogUtils.d("ConfigureSoftApDeviceManager", "getResponseFromServer" + this.randomCode);
            DeviceRequest deviceRequest = new DeviceRequest();
            AsyncClient.post(Urls.command_appliance_ap_exists, deviceRequest.getDeviceApExists(this.device.getSN(), this.randomCode), new BaseJsonHttpResponseHandler<Void>(
                    new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
                    }.getType()
            ) {
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                    LogUtils.e("ConfigureSoftApDeviceManager", "get device info success "  + " mRandomCode:" + randomCode);
                    // A success that arrives after the flow has moved past FIND_DEVICE_IN_ROUTER
                    // is ignored, so the step cannot advance twice.
                    if (currentStep != ConfigureSoftApDeviceStep.FIND_DEVICE_IN_ROUTER) {
                        return;
                    }
                    // Stops both searches, then jumps to ACTIVATE_DEVICE. CHANNEL_IS_CREATE is
                    // skipped on this path, unlike the local-discovery path.
                    randomCode = "";
                    cancelAlarm(queryRandomCodeAction);
                    BroadcastManager.getInstance().unregisterListener(routerSearchCallback);
                    notifyProgress();
                    currentStep = ConfigureSoftApDeviceStep.ACTIVATE_DEVICE;
                    processCurrentStep();
                }

                @Override
                public void onFailure(MSmartError error) {
                    // The poll alarm is one-shot, so each failure re-arms it for another 1000 ms
                    // while a code is still pending. For example, five failures within 40 s mean
                    // five more polls.
                    if (!TextUtils.isEmpty(randomCode)) {
                        startAlarm(queryRandomCodeAction, queryRandomCodeIntervalMs);
                    }
                    LogUtils.e("ConfigureSoftApDeviceManager", "get device info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg() + " mRandomCode:" + randomCode);
                }
            });
        }
    }

    /**
     * Handles the discovery started in GET_BASE_INFORMATION and takes only the first matching
     * device. An empty list retries discovery with 4033.
     */
    RequestCallback<Bundle> baseInfoCallback = new RequestCallback<Bundle>() {

        @Override
        public void onComplete(Bundle bundle) {
            ArrayList<DataDevice> serializable = (ArrayList<DataDevice>) bundle.getSerializable("result_list");
            if (serializable.size() > 0) {
                device = serializable.get(0);
                // The listener is unregistered before the flow continues, so a second result
                // cannot run this callback again.
                BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
                LogUtils.d("ConfigureSoftApDeviceManager", "getBaseInformation success");
                notifyProgress();
                // Type 2 skips the ID write and goes straight to the single-request configure.
                // Types 0, 1 and unknown values go through WRITE_DEVICE_ID first.
                switch (device.getConfigureType()) {
                    case 0:
                    case 1:
                        currentStep = ConfigureSoftApDeviceStep.WRITE_DEVICE_ID;
                        break;
                    case 2:
                        currentStep = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                        break;
                    default:
                        LogUtils.w("ConfigureSoftApDeviceManager", "get base info : configure type invalid!");
                        currentStep = ConfigureSoftApDeviceStep.WRITE_DEVICE_ID;
                        break;
                }
                processCurrentStep();
            } else {
                currentStep = ConfigureSoftApDeviceStep.GET_BASE_INFORMATION;
                retryOrFail(new MSmartError(4033));
            }
        }

        @Override
        public void onError(MSmartError e) {
            // The listener is unregistered before the retry, which registers a new discovery.
            BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
            LogUtils.e("ConfigureSoftApDeviceManager", "get base information failed : " + e.toString());
            currentStep = ConfigureSoftApDeviceStep.GET_BASE_INFORMATION;
            retryOrFail(e);
        }
    };

    /**
     * Called for each periodic discovery result while the device is on the router. remainTimes
     * reaching 0 or below means the discovery period is used up: the listener is removed and the
     * step is retried with 4039, which re-registers it and re-arms both alarms.
     */
    RequestCallback<Bundle> routerSearchCallback = new RequestCallback<Bundle>() {
        @Override
        public void onComplete(Bundle bundle) {
            ArrayList<DataDevice> deviceList = (ArrayList<DataDevice>) bundle.getSerializable("result_list");
            int remainTimes = bundle.getInt("remainTimes");
            if (remainTimes > 0) {
                for (DataDevice device : deviceList) {
                    // Matches on SN. Only the decimal ID, IP, port and random code are copied into
                    // the working record; its other fields, from the AP phase, are kept.
                    if (device.getSN().equals(ConfigureSoftApDeviceManager.this.device.getSN())) {
                        randomCode = "";
                        // Cancels server polling, because local discovery found the device first.
                        cancelAlarm(queryRandomCodeAction);
                        BroadcastManager.getInstance().unregisterListener(routerSearchCallback);
                        ConfigureSoftApDeviceManager.this.device.setDeviceId(device.getDecDeviceId());
                        ConfigureSoftApDeviceManager.this.device.setIP(device.getIP());
                        ConfigureSoftApDeviceManager.this.device.setPort(device.getPort());
                        ConfigureSoftApDeviceManager.this.device.setRandomCode(device.getRandomCode());
                        LogUtils.d("ConfigureSoftApDeviceManager", "find device in router success : " + ConfigureSoftApDeviceManager.this.device.toString());
                        notifyProgress();
                        currentStep = ConfigureSoftApDeviceStep.CHANNEL_IS_CREATE;
                        processCurrentStep();
                        // Stops at the first SN match, so duplicate entries in one result cannot
                        // advance the step twice.
                        break;
                    }
                }
            } else {
                LogUtils.d("ConfigureSoftApDeviceManager", "find device in router 广播扫描超时");
                BroadcastManager.getInstance().unregisterListener(routerSearchCallback);
                currentStep = ConfigureSoftApDeviceStep.FIND_DEVICE_IN_ROUTER;
                retryOrFail(new MSmartError(4039));
            }
        }

        @Override
        public void onError(MSmartError e) {
            BroadcastManager.getInstance().unregisterListener(routerSearchCallback);
            LogUtils.e("ConfigureSoftApDeviceManager", "find device in router failed : " + e.toString());
            currentStep = ConfigureSoftApDeviceStep.FIND_DEVICE_IN_ROUTER;
            retryOrFail(e);
        }
    };

    /**
     * Logs elapsed milliseconds. For example, a step started at 1000 and logged at 3500 is
     * reported as taking 2500.
     */
    private static void logStepDuration(String stepDescription, Long stepStartTime) {
        LogUtils.w("ConfigureSoftApDeviceManager", stepDescription + "完成： \n耗时：" + String.valueOf(System.currentTimeMillis() - stepStartTime));
    }

    /**
     * <p>设置 SST tcp连接状态</p>
     * @param status tcp连接状态
     */
    private void setSstDeviceStatus(int status) {
        // An SstException is only logged, so a failure to set the status never stops the run.
        try {
            LogUtils.d("ConfigureSoftApDeviceManager", "start setSSTStatus: " + status);
            SstInitFactory.INSTANCE.setDeviceStatusBySn(device.getSN(), status);
        } catch (SstException e) {
            LogUtils.e("ConfigureSoftApDeviceManager", "set sst tcp status failed : " + e.getMessage());
        }
    }

    /**
     * Path for configure types 0, 1 and unknown values: sends the router credentials in one 0x0068
     * request. Success leads to SWIFT_AP_TO_STA.
     */
    private void writeFgWifiConfigure() {
        LogUtils.i("ConfigureSoftApDeviceManager", "start write FG wifi configure");
        TcpManager tcpManager = TcpManager.getInstance();
        String deviceIp = device.getIP();
        int port = device.getPort();
        DataMessageAppliances msg = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
                device.getProtocolVersion(), device.getSubType(), (short) 0x0068);
        DataBodyNetConfigWifiRequest dataBodyNetConfigWifiRequest = new DataBodyNetConfigWifiRequest();
        // The encryption mode is the ordinal of the security type parsed from the router
        // capabilities string.
        dataBodyNetConfigWifiRequest.encryptMode = (byte) WifiSecurityType.getScanResultSecurity(routerCapabilities).ordinal();
        // The SSID length is its byte count in the default charset, while the password length
        // below is its character count. Both are cast to byte, so a value of 200 would become -56.
        dataBodyNetConfigWifiRequest.ssidLenght = (byte) routerSsid.getBytes().length;
        dataBodyNetConfigWifiRequest.ssidContent = routerSsid;
        dataBodyNetConfigWifiRequest.passwordLenght = (byte) routerPassword.length();
        dataBodyNetConfigWifiRequest.passwordContent = routerPassword;
        msg.mDataBody = dataBodyNetConfigWifiRequest;
        tcpManager.send(deviceIp, port, 5000, msg, new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                LogUtils.d("ConfigureSoftApDeviceManager", "write wifi configure success : response = " + response.toString());
                DataBodyNetConfigWifiResponse configWifiResponse = (DataBodyNetConfigWifiResponse) response.mDataBody;
                // Result 0 moves on to switching the device to STA mode. Any other result ends the
                // run with 4036.
                if (configWifiResponse.result == 0) {
                    notifyProgress();
                    currentStep = ConfigureSoftApDeviceStep.SWIFT_AP_TO_STA;
                    processCurrentStep();
                } else {
                    LogUtils.e("ConfigureSoftApDeviceManager", "write wifi configure failed : result = " + (int) configWifiResponse.result);
                    reportFailure(new MSmartError(4036));
                }
            }

            @Override
            public void onError(MSmartError e) {
                LogUtils.e("ConfigureSoftApDeviceManager", "write wifi configure failed ：" + e.toString());
                // Both branches retry this step; 4032 is reported as 4035.
                if (e.getErrorCode() == 4032) {
                    currentStep = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                    retryOrFail(new MSmartError(4035));
                } else {
                    currentStep = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                    retryOrFail(e);
                }
            }
        });
    }

    // region 配网逻辑 -- 创建传输通道
    private void createTransportChannel() {
        // The pending flag is set before the event is posted, so that a reply delivered at once is
        // still accepted by the CreateDeviceChannelEvent handler.
        LogUtils.i("ConfigureSoftApDeviceManager", "create transport channel");
        transportChannelPending = true;
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(device));
        // The 12 s timeout reaches receiver, which retries channel creation.
        startAlarm(createChannelTimeoutAction, 12 * 1000);
    }

    /**
     * Ignores events unless a channel request is pending and the SN matches, ignoring case. On
     * success the working device is replaced by the event's device before activation. On failure
     * the flow goes to REMOVE_DEVICE_CHANNEL through retryOrFail, which posts the removal and then
     * recreates the channel.
     */
    public void onEventMainThread(CreateDeviceChannelEvent event) {
        if (transportChannelPending) {
            LogUtils.d("ConfigureSoftApDeviceManager", "receive CreateDeviceChannelEvent : " + event.toString());
            boolean success = event.isSuccess();
            DataDevice dataDevice = event.getDataDevice();
            if (device.getSN().equalsIgnoreCase(dataDevice.getSN())) {
                cancelAlarm(createChannelTimeoutAction);
                if (success) {
                    notifyProgress();
                    device.setLanOnlineStatus(true);
                    device = dataDevice;
                    currentStep = ConfigureSoftApDeviceStep.ACTIVATE_DEVICE;
                    processCurrentStep();
                } else {
                    currentStep = ConfigureSoftApDeviceStep.REMOVE_DEVICE_CHANNEL;
                    retryOrFail(new MSmartError(4078));
                }
                // Clearing the flag after handling makes later duplicate events for this request
                // ignored.
                transportChannelPending = false;
            }
        }
    }

    /**
     * Recreates the channel after any removal success, without checking currentStep or the pending
     * flag.
     */
    public void onEventMainThread(RemoveDeviceChannelSuccessEvent event) {
        LogUtils.d("ConfigureSoftApDeviceManager", "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
        createTransportChannel();
    }

    // 启动闹钟
    private static void startAlarm(String action, int time) {
        LogUtils.d("ConfigureSoftApDeviceManager", "start alarm time : " + action);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        intent.setPackage(MSmartSDK.getInstance().getAppContext().getPackageName());
        // The token lets receiver reject broadcasts of the same action that did not come from
        // these alarms.
        intent.putExtra(alarmTokenExtra, alarmToken);
        PendingIntent sender = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MILLISECOND, time);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    // 关闭闹钟
    private void cancelAlarm(String action) {
        LogUtils.d("ConfigureSoftApDeviceManager", "cancel alarm time : " + action);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        intent.setPackage(MSmartSDK.getInstance().getAppContext().getPackageName());
        PendingIntent sender = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
    }
    //endregion

    private static final String alarmTokenExtra = "time_action_token";
    /**
     * Generated once when the class loads and shared by all instances. Every alarm intent carries
     * it, and receiver compares against it.
     */
    private static final long alarmToken = new SecureRandom().nextLong();
    private final String createChannelTimeoutAction = "time_action_create_channel_new";
    private final String queryRandomCodeAction = "time_action_query_randomcode";
    private final String queryRandomCodeCancelAction = "time_action_query_randomcode_cancel";
    /**
     * Server polling repeats about every second and is cut off after 40 s by the cancel alarm.
     */
    private final int queryRandomCodeIntervalMs = 1000;
    private final int queryRandomCodeTimeoutMs = 40000;
    /**
     * Volatile because it is written on the configuration path and read from the receiver and HTTP
     * callbacks. An empty value means there is no pending server poll.
     */
    private volatile String randomCode = "";

    /**
     * Draws 16 characters from a fixed alphabet string with SecureRandom. It returns them as bytes
     * for the device request and stores the same characters as text in randomCode, so the device
     * and the server poll use the same code.
     */
    public byte[] initRandomCode() {
        byte[] bRandomCode = new byte[16];
        Random random = new SecureRandom();
        randomCode = "";
        for (int i = 0; i < 16; i++) {
            int j = random.nextInt("012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".length());
            bRandomCode[i] = (byte) "012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(j);
            randomCode += "012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(j);
            LogUtils.i("ConfigureSoftApDeviceManager", "writeSGWifiConfigure get :" + j + " " + bRandomCode[i] + " " + "012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(j));
        }
        LogUtils.i("ConfigureSoftApDeviceManager", "writeSGWifiConfigure get mRandomCode:" + randomCode);
        return bRandomCode;
    }

    /**
     * Reports the step held in currentStep, which callers have not yet advanced, so it is the step
     * just completed; a step with ordinal 4 is reported as 5. It also resets retryCount, and ends
     * the run through stopConfigure once configureFinished is set.
     */
    final void notifyProgress() {
        retryCount = 0;
        if (configureCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("configure_device_total_step", totalSteps);
            bundle.putInt("configure_device_current_step", currentStep.ordinal() + 1);
            bundle.putString("configure_device_description", currentStep.toString());
            bundle.putBoolean("configure_device_is_finished", configureFinished);
            // The device record is attached only after GET_BASE_INFORMATION, since earlier steps
            // have no discovered device. baseInfoCallback reports while currentStep is still
            // GET_BASE_INFORMATION, so that report has no device.
            if (currentStep.ordinal() > ConfigureSoftApDeviceStep.GET_BASE_INFORMATION.ordinal()) {
                bundle.putSerializable("configure_device_device", device);
            }
            configureCallback.onComplete(bundle);
        }
        if (configureFinished) {
            stopConfigure();
        }
    }

    /**
     * 结束当前配网流程,配网过程中出现任何问题都要停止配网
     */
    private void reportFailure(MSmartError e) {
        // Failures passed here are final: the callback gets onError and stopConfigure tears the
        // run down.
        LogUtils.e("ConfigureSoftApDeviceManager", "configure device failed : " + e.toString());
        configureCallback.onError(e);
        stopConfigure();
    }

    /**
     * 重试当前步骤
     * 最多重试三遍
     */
    private void retryOrFail(MSmartError e) {
        // A cancelled run or a cleared device means stopConfigure already ran, so late errors are
        // dropped silently.
        if (configureCancelled || device == null) { // 取消任务,或任务已完成
            LogUtils.w("ConfigureSoftApDeviceManager", "task is cancelled,no need to retry");
            return;
        }
        // With retryCount at 0, 1 or 2 the step reruns and the count rises. A failure at count 3,
        // the fourth failure in a row, ends the run.
        if (retryCount >= 3) {
            reportFailure(e);
        } else {
            retryCount++;
            LogUtils.i("ConfigureSoftApDeviceManager", "retry :" + currentStep + "  times:" + retryCount);
            processCurrentStep();
        }
    }

    /**
     * Resets per-run state. routerBssid, the callback, currentStep, configureRun and randomCode
     * are left as they are.
     */
    private void clearConfigureInfo() {
        deviceSsid = null;
        routerSsid = null;
        routerPassword = null;
        routerCapabilities = null;
        retryCount = 0;
        device = null;
        configureFinished = false;
        configureCancelled = false;
        transportChannelPending = false;
        LogUtils.d("ConfigureSoftApDeviceManager", "clean info");
    }

    /**
     * 结束配网流程，并重连路由器wifi
     */
    @Override
    public void stopConfigure() {
        // Unregistration comes first, so channel events posted during teardown no longer reach
        // this manager.
        EventBus.getDefault().unregister(this);
        // Unregistering a receiver that is not registered, as when stopConfigure is called twice,
        // throws IllegalArgumentException, which is ignored here.
        try {
            if (receiver != null) {
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
        }
        // Set before the resets below, so any retry triggered while tearing down returns without
        // restarting a step.
        configureCancelled = true;
        TcpManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
        BroadcastManager.getInstance().unregisterListener(routerSearchCallback);
        WifiConnectivityManager.getInstance().reset(null);
        // Fields are cleared once the reconnect callback returns, unless a new run has started
        // meanwhile. A null routerSsid means
        // there is nothing to reconnect to, so state is cleared at once.
        final int run = configureRun;
        // The reconnect uses the stored credentials with false as the last argument, where the
        // steps pass true.
        if (routerSsid != null) {
            LogUtils.d("ConfigureSoftApDeviceManager", "start reconnect : " + routerSsid);
            WifiConnectivityManager.getInstance().connect(routerSsid, routerPassword, routerCapabilities, false, new RequestCallback<Bundle>() {
                @Override
                public void onComplete(Bundle bundle) {
                    LogUtils.i("ConfigureSoftApDeviceManager", "reconnect success : " + bundle.getString("ssid"));
                    if (run == configureRun) {
                        clearConfigureInfo();
                    }
                }

                @Override
                public void onError(MSmartError e) {
                    LogUtils.i("ConfigureSoftApDeviceManager", "reconnect failed : " + e.toString());
                    if (run == configureRun) {
                        clearConfigureInfo();
                    }
                }
            });
        } else {
            LogUtils.d("ConfigureSoftApDeviceManager", "reset success");
            clearConfigureInfo();
        }
    }
}
