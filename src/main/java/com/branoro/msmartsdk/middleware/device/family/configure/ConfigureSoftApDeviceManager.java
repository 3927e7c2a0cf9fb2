/*
 * Drives a Wi-Fi appliance through soft-AP provisioning as a chain of asynchronous steps. The
 * phone enables Wi-Fi and joins the device's own access point, then discovers the device and
 * writes its ID and the router credentials over TCP. It then rejoins the router, finds the device
 * again on that network, opens a transport channel over EventBus, activates the device with the
 * server and stores it locally. All state lives in instance fields: processStep dispatches on
 * step, and every callback sets step before calling processStep again, so the callbacks fix the
 * order. notifyProgress reports each finished step, retryOrFail reruns a failing step, and
 * failConfigure or stopConfigure tears the run down, with AlarmManager broadcasts supplying the
 * timeouts.
 */
package com.branoro.msmartsdk.middleware.device.family.configure;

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
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.DataUser;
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
import com.branoro.msmartsdk.common.net.http.models.ApplianceFamilyBindResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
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
import java.util.List;
import java.util.Random;

/**
 * 配置WIFI模块专用
 */
@SuppressWarnings("all")
public class ConfigureSoftApDeviceManager implements IConfigureSoftApDeviceManager {

    /**
     * Copied from startConfigure. routerSsid also tells stopConfigure whether to rejoin the
     * router. resetConfigureInfo nulls every one of these except userAccount.
     */
    private String deviceSsid, routerSsid, userAccount, routerPassword, routerCapabilities;
    /**
     * Receives one progress Bundle per notifyProgress and at most one onError through
     * failConfigure. resetConfigureInfo does not clear it.
     */
    private RequestCallback<Bundle> callback;
    /**
     * Starts as an empty placeholder and is replaced by the first discovery result in
     * baseInfoCallback, then by the event's device once the channel is created. resetConfigureInfo
     * sets it to null, which retryOrFail checks before retrying.
     */
    DataDevice device = new DataDevice();
    /**
     * Retries of the current step. Every notifyProgress and resetConfigureInfo set it back to
     * zero, so the limit in retryOrFail applies between two progress reports rather than to the
     * whole run.
     */
    private int retryCount;
    /**
     * Set only in INSERT_SQLITE. notifyProgress puts it into the bundle and calls stopConfigure
     * when it is true.
     */
    private boolean finished;
    /**
     * Set by stopConfigure so that late failures reaching retryOrFail are dropped.
     * resetConfigureInfo clears it again.
     */
    private boolean cancelled;
    /**
     * True from createTransportChannel until a CreateDeviceChannelEvent for this device is
     * handled. Events that arrive while it is false are ignored.
     */
    private boolean channelCreating;
    /**
     * Current step. Callbacks assign it before calling processStep. retryOrFail reruns whatever it
     * holds, and notifyProgress reports it, so the order of assignment matters.
     */
    ConfigureSoftApDeviceStep step;
    /**
     * Counts every enum constant, including steps that a given run skips, such as SWIFT_AP_TO_STA
     * for configure type 2 or REMOVE_DEVICE_CHANNEL, which is reached only on a channel retry.
     */
    private int totalSteps = ConfigureSoftApDeviceStep.values().length;
    /**
     * Start of the current step. Each case logs the elapsed time under the previous step's name
     * and then resets this value.
     */
    private Long stepStartTime;
    /**
     * Set once in startConfigure and read in INSERT_SQLITE for the total-time log.
     */
    private Long totalStartTime;
    /**
     * Text form of the code made by initRandomCode. While it is non-empty, getResponseFromServer
     * keeps polling. It is declared volatile so that a write on one thread is seen by readers on
     * another.
     */
    private volatile String randomCode = "";

    /**
     * Entry point; the callback must be non-null. It returns as soon as the first step has
     * started, and every later result reaches the caller only through the callback.
     */
    @Override
    public void startConfigure(String deviceSsid, String routerSsid, String userAccount, String routerPassword, String routerCapabilities, RequestCallback<Bundle> callback) {
        Util.notNull(callback, "startConfigure");

        // Fails at once with 4019 before anything is registered, so there is nothing to tear down
        // and stopConfigure is not called.
        if (TextUtils.isEmpty(deviceSsid) || TextUtils.isEmpty(routerSsid)) {
            LogUtils.e("ConfigureSoftApDeviceManager", "start configure failed : deviceSSID or routerSSID is null!");
            callback.onError(new MSmartError(4019));
            return;
        }

        // The guard matters because EventBus throws if the same subscriber is registered twice,
        // and this object is unregistered only in stopConfigure.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // One receiver handles all three alarm actions for the whole run. stopConfigure
        // unregisters it.
        IntentFilter timeOutIntent = new IntentFilter();
        timeOutIntent.addAction(actionCreateChannel);
        timeOutIntent.addAction(actionQueryRandomCode);
        timeOutIntent.addAction(actionQueryRandomCodeCancel);
        MSmartSDK.getInstance().getAppContext().registerReceiver(timeoutReceiver, timeOutIntent);

        this.deviceSsid = deviceSsid;
        this.routerSsid = routerSsid;
        this.userAccount = userAccount;
        this.routerCapabilities = routerCapabilities;
        this.routerPassword = routerPassword;
        this.callback = callback;
        // Both timers share one origin, so the first step's time and the total start from the same
        // instant.
        stepStartTime = System.currentTimeMillis();
        totalStartTime = stepStartTime;
        step = ConfigureSoftApDeviceStep.ENABLE_WIFI;
        processStep();
    }

    /**
     * Runs the single step held in step. Most cases start an asynchronous call whose callback
     * advances step and re-enters this method. FIND_ROUTER_AP advances directly in the same call.
     * Each case first logs the time spent in the step before it, looked up by name.
     */
    final void processStep() {
        switch (step) {
            case ENABLE_WIFI:
                LogUtils.i("ConfigureSoftApDeviceManager", "start connect enable wifi");
                // Failure here is not retried: failConfigure ends the run directly.
                WifiConnectivityManager.getInstance().setWifiEnabled(true, new RequestCallback() {
                    @Override
                    public void onComplete(Object result) {
                        LogUtils.d("ConfigureSoftApDeviceManager", "enable wifi success");
                        notifyProgress();
                        step = ConfigureSoftApDeviceStep.FIND_ROUTER_AP;
                        processStep();
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e("ConfigureSoftApDeviceManager", "enable wifi failed :" + error.toString());
                        failConfigure(error);
                    }
                });
                break;
            // Does no work of its own. It reports progress and moves to CONNECT_MIDEA_AP within
            // this same call.
            case FIND_ROUTER_AP:
                logStepDuration(ConfigureSoftApDeviceStep.ENABLE_WIFI.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                notifyProgress();
                step = ConfigureSoftApDeviceStep.CONNECT_MIDEA_AP;
                processStep();
                break;
            case CONNECT_MIDEA_AP:
                logStepDuration(ConfigureSoftApDeviceStep.FIND_ROUTER_AP.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                if (deviceSsid != null) {
                    LogUtils.i("ConfigureSoftApDeviceManager", "start connect midea ap:" + deviceSsid);
                }

                // Joins the device's access point with a fixed password and an empty capabilities
                // string. The true flag matches CONNECT_ROUTER_AP, while stopConfigure passes
                // false. A failure ends the run without a retry.
                WifiConnectivityManager.getInstance().connect(deviceSsid, "12345678", "", true, new RequestCallback() {
                    @Override
                    public void onComplete(Object result) {
                        Bundle bundle = (Bundle) result;
                        LogUtils.d("ConfigureSoftApDeviceManager", "connect midea ap success : " + bundle.getString("ssid"));
                        notifyProgress();
                        step = ConfigureSoftApDeviceStep.GET_BASE_INFORMATION;
                        processStep();
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e("ConfigureSoftApDeviceManager", "connect midea ap failed :" + error.toString());
                        failConfigure(error);
                    }
                });
                break;
            case GET_BASE_INFORMATION:
                logStepDuration(ConfigureSoftApDeviceStep.CONNECT_MIDEA_AP.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "start get base information");
                // Limits discovery results to the device whose SSID matches. The result arrives in
                // baseInfoCallback, which picks the next step.
                BroadcastFilter filter = new BroadcastFilter();
                filter.addRules("SSID", deviceSsid);
                BroadcastManager.getInstance().findDeviceImmediately(baseInfoCallback, filter);
                break;
            case WRITE_DEVICE_ID:
                logStepDuration(ConfigureSoftApDeviceStep.GET_BASE_INFORMATION.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                // Status 0 is set before any TCP traffic on the device's network.
                // CONNECT_ROUTER_AP later sets 1 for the same SN.
                setSstDeviceStatus(0);
                LogUtils.i("ConfigureSoftApDeviceManager", "start write deviceID:" + device.toString());
                // only a device still carrying the default id gets one assigned
                if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
                    // The new ID is derived from the device's SSID and SN. The type-2 path derives
                    // it the same way, so both paths give one device the same ID.
                    DataBodyNetAssignDevIDRequest assignRequest = new DataBodyNetAssignDevIDRequest();
                    assignRequest.mDeviceID = Util.getDeviceId(device.getSSID(), device.getSN());
                    assignRequest.mDeviceSN = device.getSN();
                    // The header still carries the default ID, with zero protocol and subtype,
                    // because the device has no other ID yet.
                    DataMessageAppliances assignMessage = new DataMessageAppliances(device.getType(), Util.getDeviceId(null, null),
                            (byte) 0, (short) 0, (short) 67);
                    assignMessage.mDataBody = assignRequest;
                    TcpManager.getInstance().send(
                            device.getIP(),
                            device.getPort(),
                            5000,
                            assignMessage,
                            new RequestCallback() {
                                @Override
                                public void onComplete(Object result) {
                                    DataMessageAppliances response = (DataMessageAppliances) ((Bundle) result).getSerializable(Code.BUNDLE_KEY_DATA);
                                    LogUtils.d("ConfigureSoftApDeviceManager", "write deviceID success : deviceID=" + response.mDeviceID + "\nresponse = " + response.toString());
                                    // Stores the ID taken from the reply header rather than the
                                    // requested one, so whatever the device returns becomes its
                                    // ID.
                                    device.setDeviceId(response.mDeviceID);
                                    notifyProgress();
                                    step = ConfigureSoftApDeviceStep.GET_AO_INFORMATION;
                                    processStep();
                                }

                                @Override
                                public void onError(MSmartError error) {
                                    LogUtils.e("ConfigureSoftApDeviceManager", "write deviceId failed : " + error.toString());
                                    // Both branches go back to GET_BASE_INFORMATION, so the device
                                    // is rediscovered before the write is tried again. Only the
                                    // reported error differs: 4032 is replaced by 4034.
                                    if (error.getErrorCode() == 4032) {
                                        step = ConfigureSoftApDeviceStep.GET_BASE_INFORMATION;
                                        retryOrFail(new MSmartError(4034));
                                    } else {
                                        step = ConfigureSoftApDeviceStep.GET_BASE_INFORMATION;
                                        retryOrFail(error);
                                    }
                                }
                            });
                } else {
                    // The device already has a non-default ID, so the write is skipped. Progress
                    // is still reported so that the step count stays in order.
                    LogUtils.d("ConfigureSoftApDeviceManager", "no need to write deviceId : " + device.getHexDeviceId());
                    notifyProgress();
                    step = ConfigureSoftApDeviceStep.GET_AO_INFORMATION;
                    processStep();
                }
                break;
            // Queries the device using the ID current at this point. The reply supplies the
            // subtype and protocol version that go into every later message header.
            case GET_AO_INFORMATION: {
                logStepDuration(ConfigureSoftApDeviceStep.WRITE_DEVICE_ID.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "start get a0 information");
                DataMessageAppliances informationMessage = new DataMessageAppliances(device.getType(),
                        device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 32);
                informationMessage.mDataBody = new DataBodyDevGetInformationRequest();
                TcpManager.getInstance().send(
                        device.getIP(),
                        device.getPort(),
                        5000,
                        informationMessage,
                        new RequestCallback() {
                            @Override
                            public void onComplete(Object result) {
                                DataMessageAppliances response = (DataMessageAppliances) ((Bundle) result).getSerializable(Code.BUNDLE_KEY_DATA);
                                LogUtils.d("ConfigureSoftApDeviceManager", "get a0 information success : response = " + response.toString());
                                // A reply body of any other class throws ClassCastException. It is
                                // caught and this step is retried, reporting 4032 if the retries
                                // run out.
                                try {
                                    DataBodyDevGetInformationResponse subType = (DataBodyDevGetInformationResponse) response.mDataBody;
                                    device.setSubType(subType.mDeviceSubType);
                                    device.setProtocolVersion(response.mDeviceProtocol);
                                    notifyProgress();
                                    step = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                                    processStep();
                                } catch (ClassCastException classCastException) {
                                    LogUtils.e("ConfigureSoftApDeviceManager", "getA0Information failed : " + classCastException.toString());
                                    step = ConfigureSoftApDeviceStep.GET_AO_INFORMATION;
                                    retryOrFail(new MSmartError(4032));
                                }
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("ConfigureSoftApDeviceManager", "get a0 information failed : " + error.toString());
                                // Here 4032 is not treated as a failure. Subtype and protocol
                                // default to zero and the run moves on. Any other error retries
                                // this step.
                                if (error.getErrorCode() == 4032) {
                                    LogUtils.w("ConfigureSoftApDeviceManager", "a0 has no response,set value by default(0)");
                                    device.setSubType((short) 0);
                                    device.setProtocolVersion((byte) 0);

                                    notifyProgress();
                                    step = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                                    processStep();
                                } else {
                                    step = ConfigureSoftApDeviceStep.GET_AO_INFORMATION;
                                    retryOrFail(error);
                                }
                            }
                        }
                );
                break;
            }
            case WRITE_WIFI_CONFIGURE:
                logStepDuration(ConfigureSoftApDeviceStep.GET_AO_INFORMATION.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                // The configure type comes from base-info discovery. Types 0, 1 and unknown values
                // use writeWifiConfigure, which leads on to SWIFT_AP_TO_STA. Type 2 sends one
                // type-112 message and goes straight to CONNECT_ROUTER_AP.
                switch (device.getConfigureType()) {
                    case 0:
                    case 1:
                        writeWifiConfigure();
                        break;
                    case 2: {
                        LogUtils.i("ConfigureSoftApDeviceManager", "start write SG wifi configure");
                        DataMessageAppliances configureMessage = new DataMessageAppliances(device.getType(),
                                device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 112);
                        // Must run before the request is built, because it also sets randomCode,
                        // which FIND_DEVICE_IN_ROUTER later polls the server with. Each retry
                        // makes a new code.
                        byte[] randomCodeBytes = initRandomCode();
                        // Carries the derived ID. For type 2, baseInfoCallback jumps past
                        // WRITE_DEVICE_ID and GET_AO_INFORMATION, so the ID is set here.
                        configureMessage.mDataBody = new DataBodyNetConfigureDeviceRequest(Util.getDeviceId(device.getSSID(),
                                device.getSN()), routerSsid, routerPassword, userAccount, randomCodeBytes);
                        // Uses a 2000 ms timeout, against 5000 ms for the other TCP requests.
                        TcpManager.getInstance().send(
                                device.getIP(),
                                device.getPort(),
                                2000,
                                configureMessage,
                                new RequestCallback() {
                                    @Override
                                    public void onComplete(Object result) {
                                        DataMessageAppliances response = (DataMessageAppliances) ((Bundle) result).getSerializable(Code.BUNDLE_KEY_DATA);
                                        LogUtils.d("ConfigureSoftApDeviceManager", "write wifi configure success : response = " + response.toString());
                                        DataBodyNetConfigureDeviceResponse body = (DataBodyNetConfigureDeviceResponse) response.mDataBody;
                                        // A non-zero code ends the run at once with 4036, without
                                        // a retry.
                                        if (body.getErrorCode() == 0) {
                                            // Records the derived ID locally, since this path
                                            // never ran WRITE_DEVICE_ID.
                                            device.setDeviceId(Util.getDeviceId(device.getSSID(), device.getSN()));
                                            notifyProgress();
                                            step = ConfigureSoftApDeviceStep.CONNECT_ROUTER_AP;
                                            processStep();
                                        } else {
                                            LogUtils.e("ConfigureSoftApDeviceManager", "write wifi configure failed : result = " + (int) body.getErrorCode());
                                            failConfigure(new MSmartError(4036));
                                        }
                                    }

                                    @Override
                                    public void onError(MSmartError error) {
                                        LogUtils.e("ConfigureSoftApDeviceManager", "write wifi configure failed ：" + error.toString());
                                        // Only 4032 retries, reported as 4035. Every other error
                                        // takes the same path as success: the ID is set and the
                                        // flow continues to CONNECT_ROUTER_AP.
                                        if (error.getErrorCode() == 4032) {
                                            step = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                                            retryOrFail(new MSmartError(4035));
                                        } else {
                                            device.setDeviceId(Util.getDeviceId(device.getSSID(), device.getSN()));
                                            notifyProgress();
                                            step = ConfigureSoftApDeviceStep.CONNECT_ROUTER_AP;
                                            processStep();
                                        }
                                    }
                                });
                        break;
                    }
                    default:
                        LogUtils.w("ConfigureSoftApDeviceManager", "configure type invalid!");
                        writeWifiConfigure();
                        break;
                }
                break;
            // Reached only from writeWifiConfigure, so never for configure type 2. It sends
            // message type 129 asking for mode 2.
            case SWIFT_AP_TO_STA: {
                logStepDuration(ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "start swift ap to sta");
                DataMessageAppliances switchMessage = new DataMessageAppliances(device.getType(),
                        device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 129);
                DataBodyNetSwitchWifiModeRequest switchRequest = new DataBodyNetSwitchWifiModeRequest();
                switchRequest.mode = 2;
                switchMessage.mDataBody = switchRequest;
                TcpManager.getInstance().send(
                        device.getIP(),
                        device.getPort(),
                        5000,
                        switchMessage,
                        new RequestCallback() {
                            @Override
                            public void onComplete(Object result) {
                                DataMessageAppliances response = (DataMessageAppliances) ((Bundle) result).getSerializable(Code.BUNDLE_KEY_DATA);
                                LogUtils.d("ConfigureSoftApDeviceManager", "swift ap to sta success : response = " + response.toString());
                                DataBodyNetSwitchWifiModeResponse body = (DataBodyNetSwitchWifiModeResponse) response.mDataBody;
                                // The reply must repeat mode 2. TcpManager is reset before the
                                // phone leaves the device's network. Any other mode ends the run
                                // with 4037, without a retry.
                                if (body.mode == 2) {
                                    notifyProgress();
                                    TcpManager.getInstance().reset(null);
                                    step = ConfigureSoftApDeviceStep.CONNECT_ROUTER_AP;
                                    processStep();
                                } else {
                                    LogUtils.e("ConfigureSoftApDeviceManager", "swift ap to sta failed : mode = " + (int) body.mode);
                                    failConfigure(new MSmartError(4037));
                                }
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("ConfigureSoftApDeviceManager", "swift ap to sta failed");
                                // Both branches retry this same step. A 4032 is reported as 4037
                                // if the retries run out.
                                if (error.getErrorCode() == 4032) {
                                    step = ConfigureSoftApDeviceStep.SWIFT_AP_TO_STA;
                                    retryOrFail(new MSmartError(4037));
                                } else {
                                    step = ConfigureSoftApDeviceStep.SWIFT_AP_TO_STA;
                                    retryOrFail(error);
                                }
                            }
                        });
                break;
            }
            case CONNECT_ROUTER_AP:
                // The step before this one depends on the configure type. For types 0 and 1 and
                // unknown values it was SWIFT_AP_TO_STA; for type 2 it was WRITE_WIFI_CONFIGURE.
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
                // Status 1 mirrors the 0 set in WRITE_DEVICE_ID and is set before the phone
                // rejoins the router.
                setSstDeviceStatus(1);
                LogUtils.i("ConfigureSoftApDeviceManager", "start connect router ap");
                // Rejoins the router with the caller's credentials. A failure ends the run without
                // a retry.
                WifiConnectivityManager.getInstance().connect(routerSsid, routerPassword, routerCapabilities, true, new RequestCallback() {
                    @Override
                    public void onComplete(Object result) {
                        Bundle bundle = (Bundle) result;
                        LogUtils.d("ConfigureSoftApDeviceManager", "connect router ap success : " + bundle.getString("ssid"));
                        notifyProgress();
                        step = ConfigureSoftApDeviceStep.FIND_DEVICE_IN_ROUTER;
                        processStep();
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e("ConfigureSoftApDeviceManager", "connect router ap failed :" + error.toString());
                        failConfigure(error);
                    }
                });
                break;
            case FIND_DEVICE_IN_ROUTER:
                logStepDuration(ConfigureSoftApDeviceStep.CONNECT_ROUTER_AP.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "start find device in router");
                // Filters by SSID and also by SN when one is known. Two paths can finish this
                // step: a broadcast match in findDeviceCallback, or server confirmation in
                // getResponseFromServer. Whichever wins clears randomCode, cancels the query alarm
                // and unregisters the listener, which stops the other path.
                BroadcastFilter findDeviceFilter = new BroadcastFilter();
                findDeviceFilter.addRules("SSID", deviceSsid);
                if (device != null && !TextUtils.isEmpty(device.getSN())) {
                    findDeviceFilter.addRules("SN", device.getSN());
                }
                BroadcastManager.getInstance().registerListenerByPeriod(10, findDeviceCallback, findDeviceFilter);
                // The first server query comes after 1000 ms and polling stops at 40000 ms.
                // Scheduling again replaces a pending alarm with the same action, so a retry of
                // this step restarts both timers.
                scheduleAlarm(actionQueryRandomCode, 1000);
                scheduleAlarm(actionQueryRandomCodeCancel, cancelTimeoutMillis);
                break;
            case CHANNEL_IS_CREATE:
                logStepDuration(ConfigureSoftApDeviceStep.FIND_DEVICE_IN_ROUTER.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                // The result arrives either as a CreateDeviceChannelEvent or as the 12 s alarm
                // handled by timeoutReceiver.
                createTransportChannel();
                break;
            case ACTIVATE_DEVICE:
                logStepDuration(ConfigureSoftApDeviceStep.CHANNEL_IS_CREATE.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "start activate device");
                // Runs two blocking HTTP posts on a background thread. onPostExecute then fails
                // the run or moves to INSERT_SQLITE. This step has no retry.
                new AsyncTask<Void, Void, MSmartError>() {
                    // These are fields of the task so that the synchronous handlers inside
                    // doInBackground can write results that doInBackground then returns.
                    MSmartError error = null;
                    String applianceId = null;
                    DeviceRequest deviceRequest = new DeviceRequest();

                    // Loads the families of the user id stored in shared preferences. A null or
                    // empty list returns 4053 without any network call.
                    @Override
                    protected MSmartError doInBackground(Void... params) {
                        List<DataFamily> familyList = DBManager.getInstance().getFamilyDB().queryAllFamilies((Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_USER_ID, DataUser.INVALID_USER_ID));
                        if (familyList != null && familyList.size() > 0) {
                            // Picks the first family flagged as default, or else the first in the
                            // list. For example, with families A and B where B is the default, B
                            // is used; with A and C and no default, A is used.
                            Long familyId = DataFamily.INVALID_FAMILY_ID;
                            for (DataFamily family : familyList) {
                                if (family.isDefaultFamily()) {
                                    familyId = family.getFamilyId();
                                    break;
                                }
                            }

                            if (familyId.equals(DataFamily.INVALID_FAMILY_ID)) {
                                familyId = familyList.get(0).getFamilyId();
                            }

                            // Binds the device to the chosen family. On success the returned id
                            // becomes applianceId for the next post. On failure the error is
                            // stored in the task.
                            SyncClient.post(Urls.command_appliance_home_bind, deviceRequest.activateDeviceWithoutSN(String.valueOf(familyId), device), new BaseJsonHttpResponseHandler<ApplianceFamilyBindResult>(new TypeToken<BaseResult<ApplianceFamilyBindResult>>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<ApplianceFamilyBindResult> response) {
                                    applianceId = response.getResult().getId();
                                }

                                @Override
                                public void onFailure(MSmartError failure) {
                                    LogUtils.e("ConfigureSoftApDeviceManager", "activate failed :Code  =" + failure.getErrorCode() + "   msg = " + failure.getErrorMsg());
                                    error = failure;
                                }
                            });

                            // Fetches the appliance's info and, on success, marks the device
                            // activated and records its WAN online status. Its own failure is only
                            // logged. The first post's error is also passed to this call.
                            SyncClient.post(Urls.command_appliance_info_bind_get, deviceRequest.appliancesInfoGet(applianceId), new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<ApplianceInfoGetResult> response) {
                                    device.setActivateStatus(true);
                                    device.setWanOnlineStatus(response.getResult().isOnline());
                                }

                                @Override
                                public void onFailure(MSmartError failure) {
                                    LogUtils.e("ConfigureSoftApDeviceManager", "activate failed :Code  =" + failure.getErrorCode() + "   msg = " + failure.getErrorMsg());
                                }
                            }, error);
                            // Returns the first post's error, which is null when binding
                            // succeeded.
                            return error;
                        }
                        return new MSmartError(4053);
                    }

                    // Runs on the main thread, so failConfigure and processStep are called there.
                    @Override
                    protected void onPostExecute(MSmartError error) {
                        super.onPostExecute(error);
                        if (error != null) {
                            LogUtils.e("ConfigureSoftApDeviceManager", "activated device by SN failed : " + error.toString());
                            failConfigure(error);
                        } else {
                            LogUtils.i("ConfigureSoftApDeviceManager", "activated device success!");
                            notifyProgress();
                            step = ConfigureSoftApDeviceStep.INSERT_SQLITE;
                            processStep();
                        }
                    }
                }.execute();
                break;
            // Final step. It inserts the device under the current family id from shared
            // preferences. Setting finished before notifyProgress makes that report the last one
            // and triggers stopConfigure.
            case INSERT_SQLITE: {
                logStepDuration(ConfigureSoftApDeviceStep.ACTIVATE_DEVICE.name(), stepStartTime);
                stepStartTime = System.currentTimeMillis();
                LogUtils.i("ConfigureSoftApDeviceManager", "insert device to sql");
                Long familyId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID);
                // This local shadows the field but refers to the same object.
                DataDevice device = this.device;
                LogUtils.i("ConfigureSoftApDeviceManager", "insert device : " + device.toString() + "  familyId" + familyId);
                DBManager.getInstance().getDeviceDB().insertDevice(familyId, device.getDeviceEntity(), device.isActivated());
                finished = true;
                LogUtils.w("ConfigureSoftApDeviceManager", "总耗时: " + String.valueOf(System.currentTimeMillis() - totalStartTime));
                notifyProgress();
                break;
            }
            // Reached only through retryOrFail after a failed channel creation. Once removal
            // succeeds, the RemoveDeviceChannelSuccessEvent handler creates the channel again.
            case REMOVE_DEVICE_CHANNEL:
                EventBus.getDefault().post(new RemoveDeviceChannelEvent(device));
                break;
            default:
                break;
        }
    }
    /**
     * Called by the query alarm. It asks the server whether the device with this SN has reported
     * randomCode. Success clears the code and jumps to ACTIVATE_DEVICE, skipping
     * CHANNEL_IS_CREATE. Failure schedules another query in 1000 ms, so a device that never shows
     * up is queried about once a second from 1 s until the 40 s cancel alarm clears the code.
     */
    public void getResponseFromServer(){
        // With an empty code nothing is sent and no alarm is rescheduled, so polling ends here.
        if(!TextUtils.isEmpty(randomCode)){
            LogUtils.d("ConfigureSoftApDeviceManager", "getResponseFromServer"+ randomCode);
            DeviceRequest deviceRequest = new DeviceRequest();
            AsyncClient.post(Urls.command_appliance_ap_exists, deviceRequest.getDeviceApExists(device.getSN(), randomCode), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult<ApplianceInfoGetResult>>(){}.getType()){
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                    LogUtils.e("ConfigureSoftApDeviceManager", "get device info success "+ " mRandomCode:"+randomCode);
                    // Clearing the code first means a failure handler that arrives later will not
                    // reschedule.
                    randomCode = "";
                    cancelAlarm(actionQueryRandomCode);
                    BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
                    notifyProgress();
                    step = ConfigureSoftApDeviceStep.ACTIVATE_DEVICE;
                    processStep();
                }

                @Override
                public void onFailure(MSmartError error) {
                    // Reschedules only while the code is still set. After the cancel alarm or a
                    // success has cleared it, the loop stops.
                    if(!TextUtils.isEmpty(randomCode)){
                        scheduleAlarm(actionQueryRandomCode, queryIntervalMillis);
                    }
                    LogUtils.e("ConfigureSoftApDeviceManager", "get device info failed : errorCode = "
                            + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg()+ " mRandomCode:"+randomCode);
                }
            });
        }
    }
    /**
     * Logs the milliseconds since startTime under the given name. startTime is unboxed, so
     * stepStartTime must already be set, which startConfigure does before the first step.
     */
    private static void logStepDuration(String step, Long startTime) {
        LogUtils.w("ConfigureSoftApDeviceManager", step + "完成： " + "\n耗时：" + String.valueOf(System.currentTimeMillis() - startTime));
    }

    /**
     * Passes the device's SN and the status to SstInitFactory. An SstException is only logged, so
     * the run continues either way.
     */
    private void setSstDeviceStatus(int status) {
        try {
            LogUtils.d("ConfigureSoftApDeviceManager", "start setSSTStatus: " + status);
            SstInitFactory.INSTANCE.setDeviceStatusBySn(device.getSN(), status);
        } catch (SstException e) {
            LogUtils.e("ConfigureSoftApDeviceManager", "set sst tcp status failed : " + e.getMessage());
        }
    }

    /**
     * Sends the type-104 request used for configure types 0, 1 and unknown values. The SSID length
     * is its byte count in the default charset; the password length is its character count.
     */
    private void writeWifiConfigure() {
        LogUtils.i("ConfigureSoftApDeviceManager", "start write FG wifi configure");
        DataMessageAppliances configureMessage = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
                device.getProtocolVersion(), device.getSubType(), (short) 104);
        DataBodyNetConfigWifiRequest configureRequest = new DataBodyNetConfigWifiRequest();
        // Sends the ordinal of the detected security type, so the wire value depends on the
        // declaration order of WifiSecurityType's constants.
        configureRequest.encryptMode = (byte) WifiSecurityType.getScanResultSecurity(routerCapabilities).ordinal();
        configureRequest.ssidLenght = (byte) routerSsid.getBytes().length;
        configureRequest.ssidContent = routerSsid;
        configureRequest.passwordLenght = (byte) routerPassword.length();
        configureRequest.passwordContent = routerPassword;
        configureMessage.mDataBody = configureRequest;
        TcpManager.getInstance().send(
                device.getIP(),
                device.getPort(),
                5000,
                configureMessage,
                new RequestCallback() {
                    @Override
                    public void onComplete(Object result) {
                        DataMessageAppliances response = (DataMessageAppliances) ((Bundle) result).getSerializable(Code.BUNDLE_KEY_DATA);
                        LogUtils.d("ConfigureSoftApDeviceManager", "write wifi configure success : response = " + response.toString());
                        DataBodyNetConfigWifiResponse body = (DataBodyNetConfigWifiResponse) response.mDataBody;
                        // A result of 0 moves on to SWIFT_AP_TO_STA. Any other result ends the run
                        // with 4036, without a retry.
                        if (body.result == 0) {
                            notifyProgress();
                            step = ConfigureSoftApDeviceStep.SWIFT_AP_TO_STA;
                            processStep();
                        } else {
                            LogUtils.e("ConfigureSoftApDeviceManager", "write wifi configure failed : result = " + (int) body.result);
                            failConfigure(new MSmartError(4036));
                        }
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e("ConfigureSoftApDeviceManager", "write wifi configure failed ：" + error.toString());
                        // Both branches retry WRITE_WIFI_CONFIGURE. A 4032 is reported as 4035 if
                        // the retries run out.
                        if(error.getErrorCode() == 4032){
                            step = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                            retryOrFail(new MSmartError(4035));
                        }else{
                            step = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                            retryOrFail(error);
                        }
                    }
                });
    }

    /**
     * Marks a channel request as pending, asks for the device to be made online, and arms a 12 s
     * timeout. Whichever comes first, the matching event or the alarm, decides the outcome.
     */
    private void createTransportChannel() {
        LogUtils.i("ConfigureSoftApDeviceManager", "create transport channel");
        channelCreating = true;
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(device));
        scheduleAlarm(actionCreateChannel, 12000);
    }

    /**
     * 创建传输通道结果
     */
    public void onEventMainThread(CreateDeviceChannelEvent event) {
        // Acts only while a request is pending and the event's SN matches this device, so events
        // for other devices pass by. On success, progress is reported before device is replaced,
        // so that report carries the earlier object. On failure, the run goes through
        // REMOVE_DEVICE_CHANNEL.
        if (channelCreating) {
            LogUtils.d("ConfigureSoftApDeviceManager", "receive CreateDeviceChannelEvent : " + event.toString());
            boolean success = event.isSuccess();
            DataDevice dataDevice = event.getDataDevice();

            if (device.getSN().equalsIgnoreCase(dataDevice.getSN())) {
                // The timeout alarm is cancelled on both outcomes, so a late alarm cannot start a
                // second retry.
                cancelAlarm(actionCreateChannel);
                if (success) {
                    notifyProgress();
                    device = dataDevice;
                    step = ConfigureSoftApDeviceStep.ACTIVATE_DEVICE;
                    processStep();
                } else {
                    step = ConfigureSoftApDeviceStep.REMOVE_DEVICE_CHANNEL;
                    retryOrFail(new MSmartError(4078));
                }
                channelCreating = false;
            }
        }
    }

    /**
     * 清理传输通道结果
     */
    public void onEventMainThread(RemoveDeviceChannelSuccessEvent event) {
        // Restarts channel creation for every removal success it receives while registered. This
        // closes the retry loop that REMOVE_DEVICE_CHANNEL began.
        LogUtils.d("ConfigureSoftApDeviceManager", "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
        createTransportChannel();
    }

    /**
     * Arms a one-shot RTC_WAKEUP alarm that broadcasts the action after the delay. Request code 0
     * with FLAG_CANCEL_CURRENT means that a new schedule for the same action replaces the pending
     * one.
     */
    private static void scheduleAlarm(String action, int delayMillis) {
        LogUtils.d("ConfigureSoftApDeviceManager", "start alarm time : " + action);

        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(MSmartSDK.getInstance().getAppContext().ALARM_SERVICE);
        Intent intent = new Intent(action);

        PendingIntent sender = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Uses wall-clock time: a delay of 12000 at time T fires at T plus 12000 ms, and clock
        // changes shift it.
        long l = Calendar.getInstance().getTimeInMillis() + delayMillis;
        am.set(AlarmManager.RTC_WAKEUP, l, sender);
    }

    /**
     * Rebuilds an intent with the same action and request code as scheduleAlarm, so AlarmManager
     * matches it and drops the pending alarm.
     */
    private void cancelAlarm(String action) {
        LogUtils.d("ConfigureSoftApDeviceManager", "cancel alarm time : " + action);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(MSmartSDK.getInstance().getAppContext().ALARM_SERVICE);
        Intent intent = new Intent(action);
        PendingIntent sender = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
    }

    /**
     * Receives the alarm broadcasts. It is registered in startConfigure and unregistered in
     * stopConfigure.
     */
    BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A channel timeout reruns CHANNEL_IS_CREATE, which posts the online request again
            // with a fresh alarm, until the retry limit. channelCreating stays true, so a late
            // success event is still accepted.
            if (actionCreateChannel.equals(action)) {
                LogUtils.d("ConfigureSoftApDeviceManager", "receive create channel timeout : " + action);
                // step is set first because retryOrFail reruns whatever step holds.
                step = ConfigureSoftApDeviceStep.CHANNEL_IS_CREATE;
                retryOrFail(new MSmartError(4078));
            } else if (actionQueryRandomCode.equals(action)) {
                LogUtils.d("ConfigureSoftApDeviceManager", "receive query randomcode : " + action);
                getResponseFromServer();
        }else if (actionQueryRandomCodeCancel.equals(action)) {
                LogUtils.d("ConfigureSoftApDeviceManager", "receive query randomcode timeout : " + action);
                cancelAlarm(actionQueryRandomCode);
                // Clearing the code also stops getResponseFromServer's failure path from
                // rescheduling. Broadcast discovery continues on its own.
                randomCode = "";
        }

        }
    };

    /**
     * Draws 16 characters from a fixed alphabet with SecureRandom. It returns them as bytes for
     * the device and keeps the same text in randomCode for the server query. For example, index 0
     * gives '0', stored as byte 48.
     */
    public byte[] initRandomCode() {
        byte[] mRandomCode = new byte[16];
        Random random = new SecureRandom();
        // Starts from empty, so each call replaces the earlier code instead of appending to it.
        randomCode = "";
        for (int i = 0; i < 16; i++) {
            int iRand = random.nextInt("012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".length());
            // Every alphabet character is ASCII, so the cast to byte keeps its code unchanged.
            mRandomCode[i] = (byte) "012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(iRand);
            randomCode += "012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(iRand);
            LogUtils.i("ConfigureSoftApDeviceManager", "writeSGWifiConfigure get :" + iRand + " " + mRandomCode[i] + " " + "012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(iRand));
        }
        LogUtils.i("ConfigureSoftApDeviceManager", "writeSGWifiConfigure get mRandomCode:" + randomCode);
        return mRandomCode;
    }

    /**
     * Resets the retry counter, then reports the step held in step. Callers invoke it before
     * changing step, so the report names the step just finished. The device is attached only after
     * GET_BASE_INFORMATION: baseInfoCallback reports with step still at GET_BASE_INFORMATION, so
     * that bundle has no device. The final report also triggers teardown.
     */
    final void notifyProgress() {
        retryCount = 0;

        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("configure_device_total_step", totalSteps);
            bundle.putInt("configure_device_current_step", step.ordinal() + 1);
            bundle.putString("configure_device_description", step.toString());
            bundle.putBoolean("configure_device_is_finished", finished);
            if (step.ordinal() > ConfigureSoftApDeviceStep.GET_BASE_INFORMATION.ordinal()) {
                bundle.putSerializable("configure_device_device", device);
            }
            callback.onComplete(bundle);
        }

        if (finished) {
            stopConfigure();
        }
    }

    /**
     * Called directly for failures that are not retried, and by retryOrFail once the retries run
     * out. It reports the error once and then tears everything down.
     */
    private void failConfigure(MSmartError error) {
        LogUtils.e("ConfigureSoftApDeviceManager", "configure device failed : " + error.toString());
        if (callback != null) {
            callback.onError(error);
        }
        stopConfigure();
    }

    /**
     * Reruns the step held in step, so callers assign it first. After stopConfigure (cancelled) or
     * resetConfigureInfo (device null), it does nothing. Example: four failures in a row with no
     * progress between them rerun the step with retryCount at 1, 2 and 3, and the fourth calls
     * failConfigure with the error it was given.
     */
    private void retryOrFail(MSmartError error) {
        if (cancelled || device == null) {
            LogUtils.w("ConfigureSoftApDeviceManager", "task is cancelled,no need to retry");
            return;
        }

        if (retryCount >= 3) {
            failConfigure(error);
        } else {
            retryCount++;
            LogUtils.i("ConfigureSoftApDeviceManager", "retry :" + step + "  times:" + retryCount);
            processStep();
        }
    }

    /**
     * Runs only after the reconnect attempt in stopConfigure ends, or at once when there was no
     * router SSID, so fields stay set until then. userAccount, callback, step and randomCode are
     * left as they are.
     */
    private void resetConfigureInfo() {
        deviceSsid = null;
        routerSsid = null;
        routerPassword = null;
        routerCapabilities = null;
        retryCount = 0;
        device = null;
        finished = false;
        cancelled = false;
        channelCreating = false;
        LogUtils.d("ConfigureSoftApDeviceManager", "clean info");
    }

    /**
     * Teardown for success, failure or an outside stop. It unregisters listeners, marks the run
     * cancelled, resets TCP and Wi-Fi state, and then tries to rejoin the router.
     */
    @Override
    public void stopConfigure() {
        EventBus.getDefault().unregister(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Swallowing it lets stopConfigure run more than once.
        try {
            if (timeoutReceiver != null) {
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
            }
        } catch (IllegalArgumentException ex) {

        }
        cancelled = true;
        TcpManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
        BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
        WifiConnectivityManager.getInstance().reset(null);

        // A null routerSsid means reset has already run or nothing was stored, so there is no
        // reconnect. Either reconnect outcome ends in resetConfigureInfo.
        if (routerSsid != null) {
            LogUtils.d("ConfigureSoftApDeviceManager", "start reconnect : " + routerSsid);
            WifiConnectivityManager.getInstance().connect(routerSsid, routerPassword, routerCapabilities, false, new RequestCallback() {
                @Override
                public void onComplete(Object result) {
                    LogUtils.i("ConfigureSoftApDeviceManager", "reconnect success : " + ((Bundle) result).getString("ssid"));
                    resetConfigureInfo();
                }

                @Override
                public void onError(MSmartError error) {
                    LogUtils.i("ConfigureSoftApDeviceManager", "reconnect failed : " + error.toString());
                    resetConfigureInfo();
                }
            });
        } else {
            LogUtils.d("ConfigureSoftApDeviceManager", "reset success");
            resetConfigureInfo();
        }
    }

    private RequestCallback<Bundle> baseInfoCallback = new RequestCallback<Bundle>() {
        // Takes the first device in "result_list", which the SSID filter has already narrowed, and
        // stops listening. The configure type picks the next step: 0, 1 and unknown values go to
        // WRITE_DEVICE_ID; 2 goes to WRITE_WIFI_CONFIGURE, skipping the ID write and the
        // information query. An empty list retries with 4033.
        @Override
        @SuppressWarnings("unchecked")
        public void onComplete(Bundle result) {
            ArrayList<DataDevice> deviceList = (ArrayList<DataDevice>) result.getSerializable("result_list");
            if (deviceList.size() > 0) {
                device = deviceList.get(0);
                BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
                LogUtils.d("ConfigureSoftApDeviceManager", "getBaseInformation success");
                // Reported before step changes, so GET_BASE_INFORMATION is the step reported.
                notifyProgress();

                switch (device.getConfigureType()) {
                    case 0:
                    case 1:
                        step = ConfigureSoftApDeviceStep.WRITE_DEVICE_ID;
                        break;
                    case 2:
                        step = ConfigureSoftApDeviceStep.WRITE_WIFI_CONFIGURE;
                        break;
                    default:
                        LogUtils.w("ConfigureSoftApDeviceManager", "get base info : configure type invalid!");
                        step = ConfigureSoftApDeviceStep.WRITE_DEVICE_ID;
                        break;
                }
                processStep();
            } else {
                step = ConfigureSoftApDeviceStep.GET_BASE_INFORMATION;
                retryOrFail(new MSmartError(4033));
            }
        }

        @Override
        public void onError(MSmartError error) {
            // Stops listening before the retry, which registers a fresh discovery through
            // processStep.
            BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
            LogUtils.e("ConfigureSoftApDeviceManager", "get base information failed : " + error.toString());
            step = ConfigureSoftApDeviceStep.GET_BASE_INFORMATION;
            retryOrFail(error);
        }
    };

    private RequestCallback<Bundle> findDeviceCallback = new RequestCallback<Bundle>() {
        // Receives periodic scan results, with remainTimes giving the scans left. While it is
        // above zero, a device with the target SN ends the step; otherwise the callback waits for
        // the next period. At zero or below, the step is retried with 4039, which restarts the
        // scan and both alarms.
        @Override
        @SuppressWarnings("unchecked")
        public void onComplete(Bundle result) {
            ArrayList<DataDevice> list = (ArrayList<DataDevice>) result.getSerializable("result_list");
            int remainTimes = result.getInt("remainTimes");
            if (remainTimes > 0) {
                for (DataDevice dataDevice : list) {
                    if (dataDevice.getSN().equals(device.getSN())) {
                        // Clearing the code and cancelling the query alarm stops the server path,
                        // so only this match advances the run.
                        randomCode = "";
                        cancelAlarm(actionQueryRandomCode);
                        BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
                        // Updates only the ID, address, port and random code. Every other field
                        // from base discovery stays on device.
                        device.setDeviceId(dataDevice.getDecDeviceId());
                        device.setIP(dataDevice.getIP());
                        device.setPort(dataDevice.getPort());
                        device.setRandomCode(dataDevice.getRandomCode());
                        LogUtils.d("ConfigureSoftApDeviceManager", "find device in router  success : " + device.toString());
                        notifyProgress();
                        step = ConfigureSoftApDeviceStep.CHANNEL_IS_CREATE;
                        processStep();
                        break;
                    }
                }
            } else {
                LogUtils.d("ConfigureSoftApDeviceManager", "find device in router 广播扫描超时");
                BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
                step = ConfigureSoftApDeviceStep.FIND_DEVICE_IN_ROUTER;
                retryOrFail(new MSmartError(4039));
            }
        }

        @Override
        public void onError(MSmartError error) {
            BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
            LogUtils.e("ConfigureSoftApDeviceManager", "find device in router failed : " + error.toString());
            step = ConfigureSoftApDeviceStep.FIND_DEVICE_IN_ROUTER;
            retryOrFail(error);
        }
    };
    /**
     * These action strings are the only link between scheduleAlarm, cancelAlarm and
     * timeoutReceiver. Changing one breaks that match.
     */
    private final String actionCreateChannel = "time_action_create_channel_new";
    private final String actionQueryRandomCode = "time_action_query_randomcode";
    private final String actionQueryRandomCodeCancel = "time_action_query_randomcode_cancel";
    /**
     * Delay between a failed server query and the next one.
     */
    private final int queryIntervalMillis = 1000;
    /**
     * Time after FIND_DEVICE_IN_ROUTER starts at which server polling stops. The broadcast scan
     * has its own limit through remainTimes.
     */
    private final int cancelTimeoutMillis = 40000;
}
