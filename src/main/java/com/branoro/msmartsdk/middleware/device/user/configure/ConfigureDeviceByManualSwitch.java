/*
 * Drives one appliance through a Wi-Fi setup sequence as a state machine: each step sends a LAN
 * broadcast or TCP message, and its reply callback sets the next step and calls runSteps again.
 * The order is base-info discovery, an optional device-ID write, an information query, the Wi-Fi
 * settings write and a mode switch, then a pause until the caller switches networks and calls
 * resume. After that come router discovery, channel creation over EventBus with an alarm timeout,
 * a cloud bind request and a local database insert. All steps share the device, step, retry count
 * and cancel flag, and failures go through retryOrFail.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

import static com.branoro.msmartsdk.middleware.device.user.configure.ConfigureDeviceByManualSwitchStep.*;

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
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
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

import java.util.ArrayList;
import java.util.Calendar;

public class ConfigureDeviceByManualSwitch {

    /**
     * Tag passed to every LogUtils call in this class.
     */
    final static String logTag = ConfigureDeviceByManualSwitch.class.getSimpleName();
    /**
     * Broadcast action for the channel-creation timeout; createChannel schedules an alarm with it
     * and timeoutReceiver only reacts to this action.
     */
    private final String timeoutAction = "time_action_create_channel_new_by_manual";
    /**
     * Receives the final result, the 4303 pause signal and every failure; set in start and used
     * without a null check in failConfigure and the mode-switch reply.
     */
    RequestCallback<Bundle> callback;
    //configure info
    private String deviceSsid;
    private String routerSsid;
    private String wifiSecurity;
    private String password;
    /**
     * Shared by all steps and reset only in cleanInfo, so one run gets at most three retries in
     * total, not three per step.
     */
    private int retryCount;
    /**
     * Replaced by the first device found in base-info discovery and by the event's device when a
     * channel is created; cleanInfo sets it to null.
     */
    DataDevice device;
    /**
     * The step runSteps executes next; callbacks set it before calling runSteps or retryOrFail, so
     * a retry reruns whichever step was stored last.
     */
    ConfigureDeviceByManualSwitchStep step;
    /**
     * Checked by runSteps and retryOrFail so replies that arrive after stop do not advance or
     * retry the sequence.
     */
    private boolean cancelled;
    /**
     * True only between createChannel and the handling of a CreateDeviceChannelEvent, so channel
     * events outside that window are ignored.
     */
    private boolean channelCreating;

    /**
     * Starts with a non-null device and the first step so a callback firing before start does not
     * hit retryOrFail's null-device check.
     */
    public ConfigureDeviceByManualSwitch() {
        device = new DataDevice();
        step = GET_BASE_INFORMATION;
    }

    public void start(String deviceSSID, String password, String wifiSecurity, String routerSSID,
                      RequestCallback<Bundle> callback) {
        // A null callback is rejected before any checks, since every outcome below is reported
        // through it.
        Util.notNull(callback, "startConfigure");
        if (TextUtils.isEmpty(routerSSID) || TextUtils.isEmpty(deviceSSID)) {
            //routerSSID/deviceSSID is null
            LogUtils.e(logTag, "start configure failed : deviceSSID or routerSSID is null!");
            // Input errors are reported through the callback and nothing is registered, so stop is
            // not needed after this branch.
            callback.onError(new MSmartError(4019));
        } else if (WifiConnectivityManager.getInstance().isWifiEnabled() == false ||
                WifiConnectivityManager.getInstance().isWifiConnected() == false ||
                Util.getSSIDFromWifiInfo(WifiConnectivityManager.getInstance().getConnectWifiInfo()).equals(routerSSID) == false) {
            //not connect to routerSSID
            LogUtils.e(logTag, "should be connect to : " + routerSSID);
            // The phone must already be on routerSSID; its SSID is also the broadcast filter value
            // in the first step.
            callback.onError(new MSmartError(4097));
        } else {
            // Registering only when absent keeps repeated start calls from registering this object
            // with EventBus twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(timeoutAction);
            // The timeout receiver must be registered before any channel is created, because
            // createChannel's alarm is delivered to it.
            MSmartSDK.getInstance().getAppContext().registerReceiver(timeoutReceiver, filter);
            //start configure
            this.routerSsid = routerSSID;
            this.deviceSsid = deviceSSID;
            this.wifiSecurity = wifiSecurity;
            this.password = password;
            this.callback = callback;
            // Resetting step and cancelled lets an instance that was stopped earlier run again
            // from discovery; retryCount and device are left as cleanInfo or the last run set
            // them.
            step = GET_BASE_INFORMATION;
            cancelled = false;
            runSteps();
        }
    }

    /**
     * Continues after the 4303 pause. It returns 4300 unless the sequence is waiting at
     * FIND_DEVICE_IN_ROUTER, 4099 unless the phone is now connected to deviceSsid, and null once
     * router discovery has been started.
     */
    public MSmartError resume() {
        if (step.equals(FIND_DEVICE_IN_ROUTER) == false) {
            LogUtils.e(logTag, "call resume illegal!");
            return new MSmartError(4300);
        } else {
            if (WifiConnectivityManager.getInstance().isWifiEnabled() == false ||
                    WifiConnectivityManager.getInstance().isWifiConnected() == false ||
                    Util.getSSIDFromWifiInfo(WifiConnectivityManager.getInstance().getConnectWifiInfo()).equals(deviceSsid) == false) {
                LogUtils.e(logTag, "should be connect to : " + deviceSsid);
                return new MSmartError(4099);
            } else {
                // Set to 1 before router discovery; the device-ID step sets it to 0.
                setSstTcpStatus(1);
                runSteps();
            }
        }
        return null;
    }

    /**
     * Releases all listeners and the receiver, cancels pending TCP work and clears state;
     * failConfigure calls it after every final failure.
     */
    public void stop() {
        LogUtils.w(logTag, "stop configure device");
        EventBus.getDefault().unregister(this);
        // Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
        // registered, as after a successful channel creation, so that case is ignored.
        try {
            if (timeoutReceiver != null) {
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
            }
        } catch (IllegalArgumentException ignoreException) {

        }
        // The flag is set before the TCP reset and listener removal so any reply delivered during
        // them is dropped by runSteps or retryOrFail.
        cancelled = true;
        TcpManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
        BroadcastManager.getInstance().unregisterListener(routerFindCallback);
        cleanInfo();
        // Set again because cleanInfo resets cancelled to false, and late callbacks must still see
        // the sequence as stopped.
        cancelled = true;
    }

    /**
     * Executes the current step once. Network steps return immediately and continue in their
     * callbacks, while others chain by setting step and recursing. Nothing runs once cancelled is
     * set.
     */
    final void runSteps() {
        if (cancelled) {
            LogUtils.w(logTag, "is call on cancelled,would not take step");
            return;
        }
        switch (step) {
            case GET_BASE_INFORMATION:
                LogUtils.i(logTag, "start get base information");
                BroadcastFilter baseInfoFilter = new BroadcastFilter();
                baseInfoFilter.addRules("SSID", routerSsid);
                // The reply goes to baseInfoCallback, which stores the first device found and
                // moves to WRITE_DEVICE_ID.
                BroadcastManager.getInstance().findDeviceImmediately(baseInfoCallback, baseInfoFilter);
                break;
            case WRITE_DEVICE_ID:
                setSstTcpStatus(0);
                LogUtils.i(logTag, "start write deviceID:" + device.toString());
                // A new ID is written only when the discovered ID equals what Util.getDeviceId
                // returns for a null SSID and SN; any other ID skips straight to
                // GET_AO_INFORMATION.
                if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
                    final TcpManager tcpManager = TcpManager.getInstance();
                    String ip = device.getIP();
                    int port = device.getPort();
                    byte deviceType = device.getType();
                    String deviceSSID = device.getSSID();
                    String deviceSN = device.getSN();
                    DataBodyNetAssignDevIDRequest writeDeviceIdRequest = new DataBodyNetAssignDevIDRequest();
                    // The new ID is derived from the device's own SSID and serial number, while
                    // the message header still addresses the device by the null-derived ID.
                    writeDeviceIdRequest.mDeviceID = Util.getDeviceId(deviceSSID, deviceSN);
                    writeDeviceIdRequest.mDeviceSN = deviceSN;
                    DataMessageAppliances writeDeviceId = new DataMessageAppliances(deviceType, Util.getDeviceId(null, null), (byte) 0,
                            (short) 0, (short) 0x43);
                    writeDeviceId.mDataBody = writeDeviceIdRequest;
                    // Each TCP step uses the address from discovery and a 5000 timeout; the reply
                    // Bundle carries the response message under Code.BUNDLE_KEY_DATA.
                    tcpManager.send(ip, port, 5000, writeDeviceId, new RequestCallback() {
                        @Override
                        public void onComplete(Object result) {
                            Bundle bundle = (Bundle) result;
                            DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                            LogUtils.d(logTag, "write deviceID success : deviceID=" + response.mDeviceID
                                    + "\nresponse = " + response.toString());
                            // The ID returned by the device, not the locally derived one, is
                            // stored for the later headers.
                            device.setDeviceId(response.mDeviceID);
                            step = GET_AO_INFORMATION;
                            runSteps();
                        }

                        @Override
                        public void onError(MSmartError error) {
                            LogUtils.e(logTag, "write deviceId failed : " + error.toString());
                            // Both branches restart from base-info discovery so the device's ID
                            // and address are read again. Code 4032 is reported as 4034 if the
                            // retries run out.
                            if (error.getErrorCode() == 4032) {
                                // retry from step 1
                                step = GET_BASE_INFORMATION;
                                retryOrFail(new MSmartError(4034));
                            } else {
                                step = GET_BASE_INFORMATION;
                                retryOrFail(error);
                            }
                        }
                    });
                } else {
                    LogUtils.d(logTag, "no need to write deviceId : " + device.getHexDeviceId());
                    step = GET_AO_INFORMATION;
                    runSteps();
                }
                break;
            case GET_AO_INFORMATION:
                LogUtils.i(logTag, "start get a0 information");
                TcpManager tcpManager1 = TcpManager.getInstance();
                String ip1 = device.getIP();
                int port1 = device.getPort();
                // The header uses the device's current protocol version and sub type, which the
                // reply then replaces.
                DataMessageAppliances getA0Information = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
                        device.getProtocolVersion(), device.getSubType(), (short) 0x20);
                getA0Information.mDataBody = new DataBodyDevGetInformationRequest();
                tcpManager1.send(ip1, port1, 5000, getA0Information, new RequestCallback() {
                    @Override
                    public void onComplete(Object result) {
                        Bundle bundle = (Bundle) result;
                        DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                        LogUtils.d(logTag, "get a0 information success : response = " + response.toString());
                        // A reply whose body is not an information response counts as a failed
                        // attempt and is retried with code 4032.
                        try {
                            DataBodyDevGetInformationResponse deviceInfo = (DataBodyDevGetInformationResponse) response.mDataBody;
                            //set device sub_protocol and protocol
                            device.setSubType(deviceInfo.mDeviceSubType);
                            device.setProtocolVersion(response.mDeviceProtocol);
                            step = WRITE_WIFI_CONFIGURE;
                            runSteps();
                        } catch (ClassCastException e) {
                            //网络接口返回错误, 多次尝试
                            LogUtils.e(logTag, "getA0Information failed : " + e.toString());
                            step = GET_AO_INFORMATION;
                            retryOrFail(new MSmartError(4032));
                        }
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(logTag, "get a0 information failed : " + error.toString());
                        // Code 4032 is not retried here: defaults of 0 are used and the sequence
                        // continues to the Wi-Fi write.
                        if (error.getErrorCode() == 4032) {
                            //某些电器的a0指令没有回应,赋值sub_protocol和protocol=0
                            LogUtils.w(logTag, "a0 has no response,set value by default(0)");
                            device.setSubType((short) 0);
                            device.setProtocolVersion((byte) 0);
                            step = WRITE_WIFI_CONFIGURE;
                            runSteps();
                        } else {
                            step = GET_AO_INFORMATION;
                            retryOrFail(error);
                        }
                    }
                });
                break;
            case WRITE_WIFI_CONFIGURE:
                LogUtils.i(logTag, "start write FG wifi configure");
                TcpManager tcpManager2 = TcpManager.getInstance();
                String ip2 = device.getIP();
                int port2 = device.getPort();
                DataMessageAppliances configureWifi = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
                        device.getProtocolVersion(), device.getSubType(), (short) 0x68);
                DataBodyNetConfigWifiRequest configureWifiRequest = new DataBodyNetConfigWifiRequest();
                // Encryption mode is the ordinal of the WifiSecurityType resolved from the
                // caller's security string, narrowed to one byte.
                configureWifiRequest.encryptMode = (byte) WifiSecurityType.getScanResultSecurity(wifiSecurity).ordinal();
                // Lengths are narrowed to a byte, keeping only the low 8 bits, so a 300-byte value
                // would be sent as 44.
                configureWifiRequest.ssidLenght = (byte) deviceSsid.getBytes().length;
                // The Wi-Fi settings sent to the appliance are deviceSsid and password, the same
                // SSID resume later requires the phone to be on.
                configureWifiRequest.ssidContent = deviceSsid;
                configureWifiRequest.passwordLenght = (byte) password.length();
                configureWifiRequest.passwordContent = password;
                configureWifi.mDataBody = configureWifiRequest;
                tcpManager2.send(ip2, port2, 5000, configureWifi, new RequestCallback() {
                    @Override
                    public void onComplete(Object result) {
                        Bundle bundle = (Bundle) result;
                        DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                        LogUtils.d(logTag, "write wifi configure success : response = " + response.toString());
                        DataBodyNetConfigWifiResponse info = (DataBodyNetConfigWifiResponse) response.mDataBody;
                        // Only result 0 continues. A non-zero result fails the whole run with 4036
                        // at once, without using retries.
                        if (info.result == 0) {
                            step = SWIFT_AP_TO_STA;
                            runSteps();
                        } else {
                            LogUtils.e(logTag, "write wifi configure failed : result = " + info.result);
                            failConfigure(new MSmartError(4036));
                        }
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(logTag, "write wifi configure failed ：" + error.toString());
                        // Both branches retry this step; 4032 is reported as 4035 if the retries
                        // run out.
                        if (error.getErrorCode() == 4032) {
                            //设备回应没有回应,多次尝试
                            step = WRITE_WIFI_CONFIGURE;
                            retryOrFail(new MSmartError(4035));
                        } else {
                            //网络接口错误
                            step = WRITE_WIFI_CONFIGURE;
                            retryOrFail(error);
                        }
                    }
                });
                break;
            case SWIFT_AP_TO_STA:
                LogUtils.i(logTag, "start swift ap to sta");
                TcpManager tcpManager3 = TcpManager.getInstance();
                String ip3 = device.getIP();
                int port3 = device.getPort();
                DataMessageAppliances switchApToSta = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
                        device.getProtocolVersion(), device.getSubType(), (short) 0x81);
                DataBodyNetSwitchWifiModeRequest switchApToStaRequest = new DataBodyNetSwitchWifiModeRequest();
                // Mode 2 is requested, and the reply must echo mode 2 for the step to count as
                // done.
                switchApToStaRequest.mode = 2;
                switchApToSta.mDataBody = switchApToStaRequest;
                tcpManager3.send(ip3, port3, 5000, switchApToSta, new RequestCallback() {
                    @Override
                    public void onComplete(Object result) {
                        Bundle bundle = (Bundle) result;
                        DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                        LogUtils.d(logTag, "swift ap to sta success : response = " + response.toString());
                        DataBodyNetSwitchWifiModeResponse info = (DataBodyNetSwitchWifiModeResponse) response.mDataBody;
                        if (info.mode == 2) {
                            // The TCP connections are reset because the next steps reach the
                            // device through discovery again, not over this connection.
                            TcpManager.getInstance().reset(null);
                            step = FIND_DEVICE_IN_ROUTER;
                            MSmartError onResume = new MSmartError(4303);
                            LogUtils.w(logTag, "call on resume : " + onResume.toString());
                            // 4303 is sent through onError but does not end the run: the sequence
                            // waits at FIND_DEVICE_IN_ROUTER, and no listener is removed, until
                            // the caller calls resume.
                            callback.onError(onResume);
                        } else {
                            LogUtils.e(logTag, "swift ap to sta failed : mode = " + info.mode);
                            // A different mode in the reply fails the run at once with 4037. The
                            // error path below retries and maps 4032 to the same code.
                            failConfigure(new MSmartError(4037));
                        }
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(logTag, "swift ap to sta failed");
                        if (error.getErrorCode() == 4032) {
                            //设备回应错误,多次尝试
                            step = SWIFT_AP_TO_STA;
                            retryOrFail(new MSmartError(4037));
                        } else {
                            //网络接口错误,多次尝试
                            step = SWIFT_AP_TO_STA;
                            retryOrFail(error);
                        }
                    }
                });
                break;
            case FIND_DEVICE_IN_ROUTER:
                LogUtils.i(logTag, "start find device in router");
                BroadcastFilter routerFindFilter = new BroadcastFilter();
                // Matches by serial number, since the device's address and ID can change after it
                // joins the new network.
                routerFindFilter.addRules("SN", device.getSN());
                // routerFindCallback receives each batch of results and the remaining count, and
                // unregisters itself on a match or when the count runs out.
                BroadcastManager.getInstance().registerListenerByPeriod(10, routerFindCallback, routerFindFilter);
                break;
            case CHANNEL_IS_CREATE:
                // This step only starts the attempt; the result comes back as a
                // CreateDeviceChannelEvent or the timeout broadcast.
                createChannel();
                break;
            case ACTIVATE_DEVICE:
                LogUtils.i(logTag, "activate device start");
                // The bind request runs off the main thread. onPostExecute runs on the main thread
                // and continues the sequence or fails it.
                new AsyncTask() {
                    String applianceId = null;
                    MSmartError error = null;

                    @Override
                    protected Object doInBackground(Object[] params) {
                        SyncClient.post(Urls.command_appliance_user_bind,
                                new DeviceRequest().bindAppliance(device),
                                new BaseJsonHttpResponseHandler<BindDeviceResult>(new TypeToken<BaseResult<BindDeviceResult>>() {

                                }.getType()) {
                                    @Override
                                    public void onSuccess(String rawJsonResponse,
                                                          BaseResult<BindDeviceResult> response) {
                                        // On success the appliance ID from the bind result
                                        // replaces the device's ID before it is saved locally.
                                        applianceId = response.getResult().getId();
                                        device.setDeviceId(applianceId);
                                        LogUtils.d(logTag, "activate device success");
                                    }

                                    @Override
                                    public void onFailure(MSmartError failure) {
                                        LogUtils.e(logTag, "activate device failed :Code  ="
                                                + failure.getErrorCode() + "   msg = " + failure.getErrorMsg());
                                        error = failure;
                                    }
                                });
                        // The result is whatever the handler stored before post returned: null for
                        // success, or the failure.
                        return error;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        MSmartError mSmartError = (MSmartError) result;
                        super.onPostExecute(mSmartError);
                        // Any bind failure ends the run with 4302 without retrying; the server's
                        // own code is only logged.
                        if (mSmartError != null) {
                            failConfigure(new MSmartError(4302));
                        } else {
                            step = INSERT_SQLITE;
                            runSteps();
                        }
                    }
                }.execute();
                break;
            case INSERT_SQLITE:
                LogUtils.i(logTag, "insert device to sql");
                // The user ID comes from shared preferences with -1 as the default when none is
                // stored, and is passed as both ID arguments of insertDevice.
                Long userId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_USER_ID, -1L);
                DataDevice dataDevice = this.device;
                LogUtils.i(logTag, "insert device : " + dataDevice.toString() + "  familyId" + userId);
                DBManager.getInstance().getUserDeviceDB().insertDevice(userId, dataDevice.getDeviceEntity(), userId);
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    // The caller gets the configured device under the key
                    // "configure_device_device".
                    bundle.putSerializable("configure_device_device", device);
                    callback.onComplete(bundle);
                }
                // The timeout receiver and broadcast listeners are left as they are here; only the
                // EventBus registration and the stored state are cleared.
                EventBus.getDefault().unregister(this);
                cleanInfo();
                break;
            case REMOVE_DEVICE_CHANNEL:
                // Entered only by a retry after a failed channel event; the matching
                // RemoveDeviceChannelSuccessEvent handler creates the channel again.
                EventBus.getDefault().post(new RemoveDeviceChannelEvent(this.device));
                break;
        }
    }

    /**
     * Passes the status for the current device's serial number to SstInitFactory; an SstException
     * is only logged, so the sequence goes on whatever the result.
     */
    private void setSstTcpStatus(int tcpStatus) {
        try {
            LogUtils.d(logTag, "start setSSTStatus: " + tcpStatus);
            SstInitFactory.INSTANCE.setDeviceStatusBySn(device.getSN(), tcpStatus);
        } catch (SstException e) {
            LogUtils.e(logTag, "set sst tcp status failed : " + e.getMessage());
        }
    }


    /**
     * Asks for the device to be brought online over the LAN and starts a 12-second timeout alarm
     * that races the CreateDeviceChannelEvent.
     */
    private void createChannel() {
        LogUtils.i(logTag, "create transport channel");
        channelCreating = true;
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(device));
        LogUtils.d(logTag, "start alarm time : " + timeoutAction);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(timeoutAction);
        // Request code 0 and FLAG_CANCEL_CURRENT replace any earlier pending alarm with this
        // action, so a new attempt never leaves two timeouts running.
        PendingIntent sender = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(),
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);  //创建连接
        // 12 seconds later.
        long firstTime = Calendar.getInstance().getTimeInMillis();
        // RTC_WAKEUP measures time on the wall clock, so the trigger is the current time in
        // milliseconds plus 12000.
        am.set(AlarmManager.RTC_WAKEUP, firstTime + 12000, sender);
    }

    /**
     * greenrobot EventBus calls this on the main thread for each CreateDeviceChannelEvent posted
     * while this object is registered.
     */
    public void onEventMainThread(CreateDeviceChannelEvent event) {
        if (channelCreating == false) {
            return;
        }
        LogUtils.d(logTag, "receive CreateDeviceChannelEvent : " + event.toString());
        boolean isSuccess = event.isSuccess();
        DataDevice mDevice = event.getDataDevice();
        //只处理本地发起的建立连接请求
        if (device.getSN().equalsIgnoreCase(mDevice.getSN()) == false) {
            return;
        }
        //取消定时器

        LogUtils.d(logTag, "cancel alarm time : " + timeoutAction);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(timeoutAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // The alarm is cancelled so a late timeout cannot start another retry after this result.
        // The receiver is unregistered only on success, since a failed result retries and needs it.
        am.cancel(pendingIntent);
        try {
            if (isSuccess && timeoutReceiver != null) {
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
            }
        } catch (IllegalArgumentException ignoreException) {
            LogUtils.d(logTag, "unregisterReceiver success!");
        }

        if (isSuccess) {
            // The event's device replaces the stored one, so activation and the database insert
            // use the device as the channel layer holds it.
            this.device = mDevice;
            step = ACTIVATE_DEVICE;
            runSteps();
        } else {
            step = REMOVE_DEVICE_CHANNEL;
            // A failure first removes the channel and then creates it again, and uses one retry.
            // The flag is cleared after this call.
            retryOrFail(new MSmartError(4301));
        }
        channelCreating = false;
    }

    /**
     * Reached after a REMOVE_DEVICE_CHANNEL step; it starts a new channel attempt and its own
     * timeout.
     */
    public void onEventMainThread(RemoveDeviceChannelSuccessEvent event) {
        LogUtils.d(logTag,
                "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
        // No step or cancel check is made here, so this runs for any removal-success event while
        // this object is registered.
        createChannel();
    }

    /**
     * Ends the run: reports the error, then stop clears every listener and all stored state.
     */
    private void failConfigure(MSmartError error) {
        LogUtils.e(logTag, "configure device failed : " + error.toString());
        callback.onError(error);
        stop();
    }

    /**
     * Reruns the stored step until three retries have been used, then fails with the given error.
     * For example, with retryCount at 2 a failure raises it to 3 and reruns; the next failure
     * calls failConfigure.
     */
    final void retryOrFail(MSmartError error) {
        // A stopped run, or one whose device was cleared by cleanInfo, must not restart steps from
        // a late callback.
        if (cancelled || device == null) {
            //有异常重设参数不进行重试
            LogUtils.w(logTag, "task is cancelled,no need to retry");
            return;
        }
        if (retryCount >= 3) {
            //retry = 3,fail
            failConfigure(error);
        } else {
            //retry
            retryCount++;
            LogUtils.i(logTag, "retry :" + step + "  times:" + retryCount);
            runSteps();
        }
    }


    /**
     * Resets the run's inputs and counters. It is called from stop and after a successful insert,
     * so later callbacks see a null device.
     */
    private void cleanInfo() {
        routerSsid = null;
        deviceSsid = null;
        password = null;
        wifiSecurity = null;
        retryCount = 0;
        device = null;
        cancelled = false;
        channelCreating = false;
        LogUtils.d(logTag, "clean info");
    }

    /**
     * Handles SSID-filtered discovery. The first device found is used, and an empty list reruns
     * discovery, failing with 4033 once retries are used up.
     */
    private RequestCallback<Bundle> baseInfoCallback = new RequestCallback() {
        @Override
        public void onComplete(Object result) {
            Bundle bundle = (Bundle) result;
            // The result list is read from the "result_list" key of the reply Bundle.
            ArrayList<DataDevice> devices = (ArrayList<DataDevice>) bundle.getSerializable("result_list");
            if (devices.size() > 0) {
                device = devices.get(0);
                // Unregistered on success so later discovery results cannot move the sequence
                // again.
                BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
                LogUtils.d(logTag, "getBaseInformation success");
                step = WRITE_DEVICE_ID;
                runSteps();
            } else {
                step = GET_BASE_INFORMATION;
                retryOrFail(new MSmartError(4033));
            }
        }

        @Override
        public void onError(MSmartError error) {
            BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
            LogUtils.e(logTag, "get base information failed : " + error.toString());
            step = GET_BASE_INFORMATION;
            retryOrFail(error);
        }
    };

    /**
     * Handles repeated serial-number discovery after the network switch. A match copies the new
     * ID, IP and port onto the device and moves to channel creation.
     */
    private RequestCallback<Bundle> routerFindCallback = new RequestCallback() {
        @Override
        public void onComplete(Object result) {
            Bundle bundle = (Bundle) result;
            ArrayList<DataDevice> devices = (ArrayList<DataDevice>) bundle.getSerializable("result_list");
            // The number of discovery rounds left; zero or less means the period ran out without a
            // match.
            int remainTime = bundle.getInt("remainTimes");
            // While rounds remain and no serial number matches, nothing is done and the listener
            // waits for the next batch.
            if (remainTime > 0) {
                //寻找有没有需要的设备
                for (DataDevice d : devices) {
                    if (d.getSN().equals(device.getSN())) {
                        //取消广播
                        BroadcastManager.getInstance().unregisterListener(routerFindCallback);
                        device.setDeviceId(d.getDecDeviceId());
                        device.setIP(d.getIP());
                        device.setPort(d.getPort());
                        LogUtils.d(logTag, "find device in router success : " + device.toString());
                        step = CHANNEL_IS_CREATE;
                        runSteps();
                        // The loop stops after the first match so a duplicate entry with the same
                        // serial number cannot run the next step twice.
                        break;
                    }
                }
            } else {
                //广播扫描超时,返回失败
                LogUtils.d(logTag, "find device in router 广播扫描超时");
                BroadcastManager.getInstance().unregisterListener(routerFindCallback);
                step = FIND_DEVICE_IN_ROUTER;
                // Running out of rounds reruns router discovery, failing with 4039 after the
                // retries.
                retryOrFail(new MSmartError(4039));
            }
        }

        @Override
        public void onError(MSmartError error) {
            BroadcastManager.getInstance().unregisterListener(routerFindCallback);
            LogUtils.e(logTag, "find device in router failed : " + error.toString());
            step = FIND_DEVICE_IN_ROUTER;
            retryOrFail(error);
        }
    };

    /**
     * Receives the alarm from createChannel. It is registered in start and unregistered on channel
     * success or in stop.
     */
    BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again so only this class's timeout counts as a failed attempt.
            if (timeoutAction.equals(action)) {
                LogUtils.d(logTag, "receive create channel timeout : " + action);
                // The step is reset so the retry calls createChannel again, with channelCreating
                // still true from the attempt that timed out.
                step = CHANNEL_IS_CREATE;
                retryOrFail(new MSmartError(4301));
            }
        }
    };
}
