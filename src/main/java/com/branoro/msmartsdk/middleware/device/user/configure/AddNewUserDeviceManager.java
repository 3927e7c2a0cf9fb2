/*
 * Configures a new device onto the user's router, one step at a time, and ends by storing it in
 * the user's device table. The steps turn WiFi on, join the router to learn its capabilities, join
 * the device's own access point and find the device by broadcast. Over TCP they then write an ID
 * if needed, read the subtype and protocol version, send the router credentials and switch the
 * device's WiFi mode. After that they rejoin the router, find the device on the LAN again and
 * request a transport channel through EventBus. runStep dispatches on the shared step field, and
 * each asynchronous callback sets the next step and calls runStep again, so only one step's
 * operation is started at a time. Failures go through retry, which reruns the current step up to
 * three times before notifyFailure, and reset tears everything down and rejoins the router.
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
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.utils.WifiSecurityType;
import com.branoro.msmartsdk.middleware.device.AddNewDeviceStep;
import com.branoro.msmartsdk.middleware.device.IAddNewDevice;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements IAddNewDevice; startConfigure must be called first because it registers this object
 * with EventBus and registers timeoutReceiver, which later stages rely on.
 */
public class AddNewUserDeviceManager implements IAddNewDevice {
    private final String TAG = "AddNewUserDeviceManager";
    /**
     * Current stage of the run; runStep dispatches on it, and reportProgress reports its ordinal
     * plus one as currentStep.
     */
    AddNewDeviceStep step;

    private String mideaApSsid;
    private String routerSsid;
    private String routerPassword;
    /**
     * Starts as the caller's value, but FIND_ROUTER_AP overwrites it with the capabilities the
     * connection reports; WRITE_WIFI_CONFIGURE turns it into the encryption mode byte.
     */
    String routerCapabilities;
    /**
     * Counts consecutive retries of the current step; every reportProgress sets it back to zero,
     * so the limit of three applies to each step separately.
     */
    private int retryCount;
    private RequestCallback<Bundle> callback;
    /**
     * Set by baseInfoCallback from the first broadcast result, updated with the written ID and the
     * LAN IP and port, and finally replaced by the device carried in a successful
     * CreateDeviceChannelEvent.
     */
    DataDevice device;
    /**
     * Becomes true only in INSERT_SQLITE; it makes reportProgress mark the run finished, attach
     * the device and then call reset.
     */
    private boolean deviceInserted;
    /**
     * True only between createTransportChannel and the matching CreateDeviceChannelEvent, so
     * channel events posted while this manager is not waiting for one are ignored.
     */
    private boolean channelCreating;
    /**
     * Set by reset so that callbacks which arrive late and call retry do nothing; clearInfo sets
     * it back to false once reset has finished.
     */
    private boolean cancelled;

    /**
     * Used both to register timeoutReceiver and to build the alarm PendingIntent; the same action
     * and request code 0 are what let the later cancel match the alarm that was set.
     */
    private final String timeoutAction = "time_action_create_channel_user_new";

    public AddNewUserDeviceManager() {

    }

    @Override
    public void startConfigure(String mideaApSsid, String routerSsid,
                               String routerPassword, String routerCapabilities, String s1, RequestCallback<Bundle> callback) {
        // A null callback is rejected before any validation, because every later outcome is
        // reported through it.
        Util.notNull(callback, "startConfigure callBack");
        // A null password or a null SSID fails at once with 4038, before any receiver or EventBus
        // registration happens.
        if (null == routerPassword || null == mideaApSsid || null == routerSsid) {
            LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(4038));
            Util.callOnFailure(callback, 4038);
        } else {
            // greenrobot EventBus refuses to register the same subscriber twice, so a second
            // startConfigure on this instance skips registration.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(timeoutAction);
            // The receiver lives on the application context; reset unregisters it, and so does a
            // successful channel event.
            MSmartSDK.getInstance().getAppContext().registerReceiver(timeoutReceiver, intentFilter);
            this.mideaApSsid = mideaApSsid;
            this.routerSsid = routerSsid;
            this.routerPassword = routerPassword;
            this.routerCapabilities = routerCapabilities;
            this.callback = callback;
            // Always starts from the first stage and clears the flags of any earlier run, so a
            // stale finished or creating state cannot leak into this run.
            step = AddNewDeviceStep.ENABLE_WIFI;
            deviceInserted = false;
            channelCreating = false;
            runStep();
        }
    }

    /**
     * Each case starts one asynchronous operation and returns; its callback either advances step
     * and calls runStep again, or calls retry, which reruns the same case. No case loops by
     * itself.
     */
    final void runStep() {
        switch (step) {
            case ENABLE_WIFI:
                LogUtils.i(TAG, "start connect enable wifi");
                WifiConnectivityManager.getInstance().setWifiEnabled(true, new RequestCallback() {
                    @Override
                    public void onComplete(Object data) {
                        LogUtils.d(TAG, "enable wifi success");
                        reportProgress();
                        step = AddNewDeviceStep.FIND_ROUTER_AP;
                        runStep();
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(TAG, "enable wifi failed :" + error.toString());
                        notifyFailure(error);
                    }
                });
                break;
            case FIND_ROUTER_AP:
                LogUtils.i(TAG, "start find router ap");
                // Joins the router before leaving it for the device, so the capabilities string
                // reported for the router is on hand when the credentials are written.
                WifiConnectivityManager.getInstance().connect(routerSsid, routerPassword, routerCapabilities, false, new RequestCallback() {
                    @Override
                    public void onComplete(Object o) {
                        Bundle data = (Bundle) o;
                        LogUtils.d(TAG,"connect router ap success : " + data.getString("ssid"));
                        routerCapabilities = data.getString("capabilities");
                        reportProgress();
                        step = AddNewDeviceStep.CONNECT_MIDEA_AP;
                        runStep();
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(TAG,"connect midea ap failed :" + error.toString());
                        notifyFailure(error);
                    }
                });

                break;
            case CONNECT_MIDEA_AP:
                LogUtils.i(TAG, "start connect midea ap:" + mideaApSsid);
                // Joins the device's own access point with a fixed password and empty
                // capabilities; all TCP steps up to SWIFT_AP_TO_STA run over this network.
                WifiConnectivityManager.getInstance().connect(mideaApSsid, "12345678", "", true, new RequestCallback() {
                    @Override
                    public void onComplete(Object o) {
                        Bundle data = (Bundle) o;
                        LogUtils.d(TAG,"connect midea ap success : " + data.getString("ssid"));
                        reportProgress();
                        step = AddNewDeviceStep.GET_BASE_INFORMATION;
                        runStep();
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(TAG,"connect midea ap failed :" + error.toString());
                        notifyFailure(error);
                    }
                });
                break;
            case GET_BASE_INFORMATION:
                LogUtils.i(TAG, "start get base information");
                // Restricts broadcast replies to the device whose SSID equals mideaApSsid; results
                // arrive in baseInfoCallback.
                BroadcastFilter filter = new BroadcastFilter();
                filter.addRules("SSID", mideaApSsid);
                BroadcastManager.getInstance().findDeviceImmediately(baseInfoCallback, filter);
                break;
            case WRITE_DEVICE_ID:
                // Status 0 is recorded for this SN while the device is reached through its access
                // point; CONNECT_ROUTER_AP later records 1.
                setDeviceStatus(0);
                LogUtils.i(TAG, "start write deviceID:" + device.toString());
                // Writes a new ID only when the device still reports the same hex ID that
                // Util.getDeviceId(null, null) yields; any other ID is kept and the step is
                // skipped.
                if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {

                    /**
                     * 向设备写入DeviceId
                     */
                    DataBodyNetAssignDevIDRequest assignRequest = new DataBodyNetAssignDevIDRequest();
                    // The new ID is derived from the device's SSID and SN, while the message
                    // header still carries the value from getDeviceId(null, null), which is the ID
                    // the device currently reports.
                    assignRequest.mDeviceID = Util.getDeviceId(device.getSSID(), device.getSN());
                    assignRequest.mDeviceSN = device.getSN();
                    DataMessageAppliances assignMessage = new DataMessageAppliances(device.getType(),
                            Util.getDeviceId(null, null), (byte) 0, (short) 0, (short) 0x43);
                    assignMessage.mDataBody = assignRequest;
                    TcpManager.getInstance().send(
                            device.getIP(),
                            device.getPort(),
                            5000,
                            assignMessage,
                            new RequestCallback() {
                                @Override
                                public void onComplete(Object o) {
                                    Bundle data = (Bundle) o;
                                    DataMessageAppliances appliances = (DataMessageAppliances) data.getSerializable(Code.BUNDLE_KEY_DATA);
                                    LogUtils.d(TAG, "write deviceID success : " +
                                            "deviceID=" + appliances.mDeviceID +
                                            "\nresponse = " + appliances.toString());


                                    // Storing the ID from the reply makes every later message
                                    // header, built from getHexDeviceId, address the device by its
                                    // new ID.
                                    device.setDeviceId(appliances.mDeviceID);
                                    reportProgress();
                                    step = AddNewDeviceStep.GET_AO_INFORMATION;
                                    runStep();
                                }

                                @Override
                                public void onError(MSmartError error) {
                                    LogUtils.e(TAG, "write deviceId failed : " + error.toString());
                                    // Both branches go back to GET_BASE_INFORMATION so the device
                                    // is found again before another write; if retries run out,
                                    // error 4032 is reported as 4034.
                                    if (error.getErrorCode() == 4032) {
                                        step = AddNewDeviceStep.GET_BASE_INFORMATION;
                                        retry(new MSmartError(4034));
                                    } else {
                                        step = AddNewDeviceStep.GET_BASE_INFORMATION;
                                        retry(error);
                                    }
                                }
                            });
                } else {
                    LogUtils.d(TAG,"no need to write deviceId : " + device.getHexDeviceId());
                    reportProgress();
                    step = AddNewDeviceStep.GET_AO_INFORMATION;
                    runStep();
                }

                break;
            case GET_AO_INFORMATION:
                LogUtils.i(TAG, "start get a0 information");
                // The header uses whatever protocol version and subtype came from the broadcast,
                // because the reply to this message is what supplies the corrected values.
                DataMessageAppliances infoMessage = new DataMessageAppliances(device.getType(),
                        device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 0x20);
                infoMessage.mDataBody = new DataBodyDevGetInformationRequest();
                TcpManager.getInstance().send(
                        device.getIP(),
                        device.getPort(),
                        5000,
                        infoMessage,
                        new RequestCallback() {
                            @Override
                            public void onComplete(Object o) {
                                Bundle data = (Bundle) o;
                                DataMessageAppliances appliances =  (DataMessageAppliances)data.getSerializable(Code.BUNDLE_KEY_DATA);
                                LogUtils.d(TAG, "get a0 information success : response = " + appliances.toString());
                                // A reply whose body is not an information response raises
                                // ClassCastException, which is retried on this same step as error
                                // 4032.
                                try {
                                    DataBodyDevGetInformationResponse response = (DataBodyDevGetInformationResponse) appliances.mDataBody;
                                    device.setSubType(response.mDeviceSubType);
                                    device.setProtocolVersion(appliances.mDeviceProtocol);
                                    reportProgress();
                                    step = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
                                    runStep();
                                } catch (ClassCastException e) {
                                    LogUtils.e(TAG, "getA0Information failed : " + e.toString());
                                    step = AddNewDeviceStep.GET_AO_INFORMATION;
                                    retry(new MSmartError(4032));
                                }
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e(TAG, "get a0 information failed : " + error.toString());
                                // Error 4032 is not fatal here: subtype and protocol version
                                // default to 0 and the run moves on to writing the WiFi
                                // configuration.
                                if (error.getErrorCode() == 4032) {
                                    LogUtils.w(TAG, "a0 has no response,set value by default(0)");
                                    device.setSubType((short) 0);
                                    device.setProtocolVersion((byte) 0);
                                    reportProgress();
                                    step = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
                                    runStep();
                                } else {
                                    step = AddNewDeviceStep.GET_AO_INFORMATION;
                                    retry(error);
                                }
                            }
                        });
                break;
            case WRITE_WIFI_CONFIGURE:
                LogUtils.i(TAG, "start write wifi configure");
                DataMessageAppliances wifiMessage = new DataMessageAppliances(device.getType(),
                        device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 0x68);
                DataBodyNetConfigWifiRequest wifiRequest = new DataBodyNetConfigWifiRequest();
                // The byte sent is the ordinal of the WifiSecurityType derived from the router
                // capabilities, so reordering that enum changes what the device receives.
                wifiRequest.encryptMode = (byte) WifiSecurityType.getScanResultSecurity(routerCapabilities).ordinal();
                // The SSID length is its encoded byte count, while the password length is its
                // character count; both are narrowed to a byte.
                wifiRequest.ssidLenght = (byte) routerSsid.getBytes().length;
                wifiRequest.ssidContent = routerSsid;
                wifiRequest.passwordLenght = (byte) routerPassword.length();
                wifiRequest.passwordContent = routerPassword;
                wifiMessage.mDataBody = wifiRequest;
                TcpManager.getInstance()
                        .send(
                                device.getIP(),
                                device.getPort(),
                                5000,
                                wifiMessage,
                                new RequestCallback() {
                                    @Override
                                    public void onComplete(Object o) {
                                        Bundle data = (Bundle) o;
                                        DataMessageAppliances appliances =  (DataMessageAppliances)data.getSerializable(Code.BUNDLE_KEY_DATA);
                                        LogUtils.d(TAG, "write wifi configure success : response = " + appliances.toString());
                                        DataBodyNetConfigWifiResponse response = (DataBodyNetConfigWifiResponse) appliances.mDataBody;
                                        // A result of 0 advances the run; any other result fails
                                        // the whole run with 4036 and no retry.
                                        if (response.result == 0) {
                                            reportProgress();
                                            step = AddNewDeviceStep.SWIFT_AP_TO_STA;
                                            runStep();
                                        } else {
                                            LogUtils.e(TAG, "write wifi configure failed : result = " + (int) response.result);
                                            notifyFailure(new MSmartError(4036));
                                        }
                                    }

                                    @Override
                                    public void onError(MSmartError error) {
                                        LogUtils.e(TAG, "write wifi configure failed ：" + error.toString());
                                        if (error.getErrorCode() == 4032) {
                                            step = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
                                            retry(new MSmartError(4035));
                                        } else {
                                            step = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
                                            retry(error);
                                        }
                                    }
                                });
                break;
            case SWIFT_AP_TO_STA:
                LogUtils.i(TAG, "start swift ap to sta");
                DataMessageAppliances switchMessage = new DataMessageAppliances(device.getType(),
                        device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 0x81);
                DataBodyNetSwitchWifiModeRequest switchRequest = new DataBodyNetSwitchWifiModeRequest();
                // Requests mode 2 and only proceeds when the device's reply echoes mode 2; any
                // other mode fails the run with 4037 and no retry.
                switchRequest.mode = 2;
                switchMessage.mDataBody = switchRequest;
                TcpManager.getInstance()
                        .send(
                                device.getIP(),
                                device.getPort(),
                                5000,
                                switchMessage,
                                new RequestCallback() {
                                    @Override
                                    public void onComplete(Object o) {
                                        Bundle data = (Bundle) o;
                                        DataMessageAppliances appliances =  (DataMessageAppliances)data.getSerializable(Code.BUNDLE_KEY_DATA);
                                        LogUtils.d(TAG, "swift ap to sta success : response = " + appliances.toString());
                                        DataBodyNetSwitchWifiModeResponse response = (DataBodyNetSwitchWifiModeResponse) appliances.mDataBody;
                                        if (response.mode == 2) {
                                            reportProgress();
                                            // The TCP manager is reset once the device confirms
                                            // the switch, before the phone leaves the device's
                                            // network for the router.
                                            TcpManager.getInstance().reset(null);
                                            step = AddNewDeviceStep.CONNECT_ROUTER_AP;
                                            runStep();
                                        } else {
                                            LogUtils.e(TAG,"write wifi configure failed : mode = " + (int) response.mode);
                                            notifyFailure(new MSmartError(4037));
                                        }
                                    }

                                    @Override
                                    public void onError(MSmartError error) {
                                        LogUtils.e(TAG,"write deviceId failed");
                                        if (error.getErrorCode() == 4032) {
                                            step = AddNewDeviceStep.SWIFT_AP_TO_STA;
                                            retry(new MSmartError(4037));
                                        } else {
                                            step = AddNewDeviceStep.SWIFT_AP_TO_STA;
                                            retry(error);
                                        }
                                    }
                                });

                break;
            case CONNECT_ROUTER_AP:
                // Status 1 is recorded for this SN from here on, in contrast to the 0 set before
                // the TCP steps.
                setDeviceStatus(1);
                LogUtils.i(TAG, "start connect router ap");
                WifiConnectivityManager.getInstance().connect(routerSsid, routerPassword, routerCapabilities, true, new RequestCallback() {
                    @Override
                    public void onComplete(Object o) {
                        Bundle data = (Bundle) o;
                        LogUtils.d(TAG,"connect router ap success : " + data.getString("ssid"));
                        reportProgress();
                        step = AddNewDeviceStep.FIND_DEVICE_IN_ROUTER;
                        runStep();
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(TAG,"connect router ap failed :" + error.toString());
                        notifyFailure(error);
                    }
                });
                break;
            case FIND_DEVICE_IN_ROUTER:
                LogUtils.i(TAG, "start find device in router");
                BroadcastFilter filter2 = new BroadcastFilter();
                filter2.addRules("SSID", mideaApSsid);
                // Listens for ten broadcast periods for a device with the same SSID;
                // routerFindCallback receives each batch with a countdown in remainTimes.
                BroadcastManager.getInstance().registerListenerByPeriod(10, routerFindCallback, filter2);
                break;
            case CHANNEL_IS_CREATE:
                // Entered from FIND_DEVICE_IN_ROUTER and from timeoutReceiver; the outcome arrives
                // as a CreateDeviceChannelEvent or as the alarm.
                createTransportChannel();
                break;
            case INSERT_SQLITE:
                LogUtils.i(TAG, "insert device to sql,device = " + device.toString());
                // The user ID comes from shared preferences, and -1 is used when none is stored.
                Long userId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_USER_ID, -1L);
                LogUtils.i(TAG, "insert device : " + device.toString() + "  userId" + userId);
                DBManager.getInstance().getUserDeviceDB().insertDevice(userId, device.getDeviceEntity(), null);
                // Set before reportProgress so that the last progress report carries isFinished
                // true and the device, and then triggers reset.
                deviceInserted = true;
                reportProgress();
                break;
            case REMOVE_DEVICE_CHANNEL:
                // Reached after a failed channel creation; the RemoveDeviceChannelSuccessEvent
                // handler then calls createTransportChannel again.
                EventBus.getDefault().post(new RemoveDeviceChannelEvent(device));
                break;
            default:
                break;
        }
    }

    /**
     * Marks a creation as pending, asks the LAN layer to bring the device online, and arms a
     * one-shot alarm. If the matching CreateDeviceChannelEvent comes first, the alarm is
     * cancelled; otherwise timeoutReceiver reruns this step through retry with 4078.
     */
    private void createTransportChannel() {
        LogUtils.i(TAG, "create transport channel");
        channelCreating = true;
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(device));

        LogUtils.d(TAG, "start alarm time : " + timeoutAction);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(timeoutAction);
        // FLAG_CANCEL_CURRENT cancels any PendingIntent left by an earlier attempt, so only the
        // newest timeout can fire.
        PendingIntent pi = PendingIntent
                .getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, i,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        // The deadline uses wall-clock time and wakes the device: for example, now plus 12000 ms
        // fires about 12 seconds after the event is posted.
        am.set(AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().getTimeInMillis() + 12000, pi);
    }



    /**
     * Handles the one-shot search for the device on its access point; an empty result is retried
     * with 4033, and an error unregisters the listener before retrying.
     */
    RequestCallback<Bundle> baseInfoCallback = new RequestCallback<Bundle>() {
        @Override
        public void onComplete(Bundle bundle) {
            ArrayList<DataDevice> deviceList = (ArrayList) bundle.getSerializable("result_list");
            if (deviceList.size() > 0) {
                // Only the first match is taken, relying on the SSID filter to narrow the replies
                // to the target device.
                device = deviceList.get(0);
                BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
                LogUtils.d(TAG, "getBaseInformation success");
                reportProgress();
                step = AddNewDeviceStep.WRITE_DEVICE_ID;
                runStep();
            } else {
                step = AddNewDeviceStep.GET_BASE_INFORMATION;
                retry(new MSmartError(4033));
            }
        }

        @Override
        public void onError(MSmartError error) {
            BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
            LogUtils.e(TAG,"get base information failed : " + error.toString());
            step = AddNewDeviceStep.GET_BASE_INFORMATION;
            retry(error);
        }
    };

    /**
     * Receives each periodic batch from the search on the router network; batches without a match
     * are ignored until remainTimes reaches zero.
     */
    RequestCallback<Bundle> routerFindCallback = new RequestCallback<Bundle>() {
        @Override
        public void onComplete(Bundle bundle) {
            ArrayList<DataDevice> deviceList = (ArrayList) bundle.getSerializable("result_list");
            int remainTimes = bundle.getInt("remainTimes");
            // When the countdown is exhausted, the listener is removed and the whole search is
            // retried with 4039, which starts a new ten-period listen.
            if (remainTimes <= 0) {
                LogUtils.d(TAG, "find device in router 广播扫描超时");
                BroadcastManager.getInstance().unregisterListener(routerFindCallback);
                step = AddNewDeviceStep.FIND_DEVICE_IN_ROUTER;
                retry(new MSmartError(4039));
            } else {
                for (DataDevice dataDevice : deviceList) {
                    // Matches by SN because the device's IP, port and possibly ID differ on the
                    // router network; those three values are copied from the matching broadcast.
                    if (dataDevice.getSN().equals(device.getSN())) {
                        BroadcastManager.getInstance().unregisterListener(routerFindCallback);
                        device.setDeviceId(dataDevice.getDecDeviceId());
                        device.setIP(dataDevice.getIP());
                        device.setPort(dataDevice.getPort());
                        LogUtils.d(TAG, "find device in router success");
                        reportProgress();
                        step = AddNewDeviceStep.CHANNEL_IS_CREATE;
                        runStep();
                        break;
                    }
                }
            }
        }

        @Override
        public void onError(MSmartError error) {
            BroadcastManager.getInstance().unregisterListener(routerFindCallback);
            LogUtils.e(TAG, "find device in router failed : " + error.toString());
            step = AddNewDeviceStep.FIND_DEVICE_IN_ROUTER;
            retry(error);
        }
    };

    /**
     * Fires when the channel alarm expires; it sets the outer step back to CHANNEL_IS_CREATE so
     * that retry posts the online request again and arms a new alarm.
     */
    BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (timeoutAction.equals(action)) {
                LogUtils.d(TAG, "receive create channel timeout : " + action);
                AddNewUserDeviceManager.this.step = AddNewDeviceStep.CHANNEL_IS_CREATE;
                retry(new MSmartError(4078));
            }
        }
    };

    /**
     * greenrobot EventBus delivers methods with this name on the main thread; only events whose
     * device SN matches the one being configured, ignoring case, are handled.
     */
    public void onEventMainThread(CreateDeviceChannelEvent event) {
        if (channelCreating) {
            LogUtils.d(TAG, "receive CreateDeviceChannelEvent : " + event.toString());
            boolean result = event.isSuccess();
            DataDevice returnDevice = event.getDataDevice();
            if (device.getSN().equalsIgnoreCase(returnDevice.getSN())) {
                LogUtils.d(TAG, "cancel alarm time : " + timeoutAction);
                AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
                // Rebuilds a PendingIntent equal to the one in createTransportChannel, with the
                // same action and request code, so that am.cancel removes the pending alarm.
                Intent i = new Intent(timeoutAction);
                PendingIntent pi = PendingIntent
                        .getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, i,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                am.cancel(pi);
                try {
                    // The receiver is unregistered only on success; after a failure it stays
                    // registered so a later creation attempt can still time out.
                    if (result && timeoutReceiver != null) {
                        MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
                    }
                } catch (IllegalArgumentException e) {
                    LogUtils.d(TAG, "unregisterReceiver success!");
                }
                if (result) {
                    reportProgress();
                    // The event's device replaces the working copy, so the stored entity is the
                    // one the channel layer returned, marked as online on the LAN.
                    device = returnDevice;
                    device.setLanOnlineStatus(true);
                    step = AddNewDeviceStep.INSERT_SQLITE;
                    runStep();
                } else {
                    // On failure the channel is removed first; the channel is only recreated once
                    // the removal success event arrives.
                    step = AddNewDeviceStep.REMOVE_DEVICE_CHANNEL;
                    retry(new MSmartError(4078));
                }
                // Cleared only after the outcome has been dispatched, including the INSERT_SQLITE
                // step that runs synchronously inside runStep.
                channelCreating = false;
            }
        }
    }

    /**
     * Any removal success event received while this manager is registered starts a new channel
     * creation with a new alarm.
     */
    public void onEventMainThread(final RemoveDeviceChannelSuccessEvent event) {
        LogUtils.d(TAG, "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
        createTransportChannel();
    }

    /**
     * Called before step advances, so currentStep is the stage just completed: if step has ordinal
     * 4 when it succeeds, the caller sees currentStep 5 of AddNewDeviceStep.values().length.
     */
    final void reportProgress() {
        retryCount = 0;
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("totalStep", AddNewDeviceStep.values().length);
            bundle.putInt("currentStep", step.ordinal() + 1);
            bundle.putString("currentStepDescription", step.toString());
            bundle.putBoolean("isFinished", deviceInserted);
            if (deviceInserted) {
                bundle.putSerializable("device", device);
            }
            callback.onComplete(bundle);
        }
        // After the final report the run tears itself down, which unregisters the listeners and
        // rejoins the router.
        if (deviceInserted) {
            reset(null);
        }
    }

    /**
     * The failure is reported only after reset finishes, and with the original error whether or
     * not the reconnect to the router succeeded.
     */
    private void notifyFailure(final MSmartError error) {
        LogUtils.e(TAG, "call on failure : " + error.toString() + "   " + "start reconnect router ap : " +
                routerSsid);
        reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                Util.callOnFailure(callback, error);
            }

            @Override
            public void onError(MSmartError e) {
                Util.callOnFailure(callback, error);
            }
        });

    }

    /**
     * For example, with retryCount at 0, three failures rerun the step with counts 1, 2 and 3; a
     * fourth failure sees 3 and calls notifyFailure, so a step runs at most four times.
     */
    final void retry(MSmartError error) {
        if (cancelled) {
            LogUtils.w(TAG, "task is cancelled,no need to retry");
        } else if (retryCount >= 3) {
            notifyFailure(error);
        } else {
            retryCount++;
            LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
            runStep();
        }
    }

    /**
     * Leaves routerCapabilities, step and callback unchanged; startConfigure sets each of them
     * again.
     */
    private void clearInfo() {
        this.routerSsid = null;
        this.mideaApSsid = null;
        this.routerPassword = null;
        this.retryCount = 0;
        this.device = null;
        this.deviceInserted = false;
        this.cancelled = false;
        this.channelCreating = false;
        LogUtils.d(TAG, "clean info");
    }

    @Override
    public void reset(final RequestCallback<Void> callback) {
        LogUtils.d(TAG, "start reset");
        EventBus.getDefault().unregister(this);
        try {
            if (timeoutReceiver != null) {
                // IllegalArgumentException here means the receiver was already unregistered, for
                // example after a successful channel event; it is caught below.
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);

            }
        } catch (IllegalArgumentException e) {
            LogUtils.d(TAG, "unregisterReceiver success!");
        }
        cancelled = true;
        TcpManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
        BroadcastManager.getInstance().unregisterListener(routerFindCallback);
        WifiConnectivityManager.getInstance().reset(null);
        // A non-null routerSsid means a run was started, so the phone is returned to the router;
        // otherwise the state is cleared and success is reported at once.
        if (routerSsid != null) {
            LogUtils.d(TAG, "start reconnect : " + routerSsid);
            WifiConnectivityManager.getInstance().connect(routerSsid, routerPassword, routerCapabilities, false, new RequestCallback() {
                @Override
                public void onComplete(Object o) {
                    Bundle data = (Bundle) o;
                    LogUtils.i(TAG, "reconnect success : " + data.getString("ssid"));
                    // State is cleared after the reconnect whether it succeeds or fails; only the
                    // result passed to the caller's callback differs.
                    AddNewUserDeviceManager.this.clearInfo();
                    Util.callOnSuccess(callback, null);
                }

                @Override
                public void onError(MSmartError error) {
                    LogUtils.i(TAG, "reconnect failed : " + error.toString());
                    AddNewUserDeviceManager.this.clearInfo();
                    Util.callOnFailure(callback, error);
                }
            });

        } else {
            LogUtils.d(TAG, "reset success");
            clearInfo();
            Util.callOnSuccess(callback, null);
        }

    }

    /**
     * An SstException is printed and otherwise ignored, so a failed status update never stops the
     * configuration step that calls it.
     */
    private void setDeviceStatus(int status) {
        try {
            SstInitFactory.INSTANCE.setDeviceStatusBySn(device.getSN(), status);
        } catch (SstException e) {
            e.printStackTrace();
        }
    }
}
