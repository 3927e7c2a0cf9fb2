/*
 * Runs one Wi-Fi provisioning session as a step machine. startConfigure stores the router
 * credentials and the callback, then advance() runs the step named by currentStep. Each async
 * result sets the next step and calls advance() again. The chain goes: enable Wi-Fi, send the
 * router SSID, password and a random code by multicast, wait for the device's UDP reply, assign an
 * ID over TCP if needed, read device information, open a channel through EventBus events under a
 * 12-second alarm, then store the device. Failures go through retryOrFail, which shares one retry
 * counter across all steps. finishConfigure or onFailure ends the session, and both call reset.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.MLCManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.event.CreateDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelSuccessEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * MSC 配网管理
 */
public class AddMSCDeviceManager implements IAddMSCDeviceManager {
    /**
     * Step that advance() runs next; a retry re-runs whatever step this holds when retryOrFail is
     * called.
     */
    AddMSCDeviceStep currentStep;
    /**
     * Shared by every step in a session and cleared only by finishConfigure and reset, so three
     * retries in total are allowed, not three per step.
     */
    private int retryCount;
    /**
     * True only while reset is running, so retryOrFail ignores failures raised during teardown.
     */
    private boolean cancelled;
    /**
     * Set when a channel timer starts; only while it is true does a CreateDeviceChannelEvent get
     * handled.
     */
    private boolean channelPending;
    /**
     * The two bytes sent in the multicast; a reply counts as a match only if it carries these same
     * bytes back.
     */
    private byte[] randomCode;
    /**
     * Device type taken from the device SSID; 0 means replies are not filtered by type.
     */
    private byte deviceType = 0;
    /**
     * Intent action shared by the alarm, the receiver filter and every cancel, so each
     * PendingIntent built from it matches the same alarm.
     */
    private final String sc_time_action = "time_action_create_channel_msc";
    /**
     * Handles the alarm when it fires: channel creation timed out, so the step is set back to
     * CHANNEL_IS_CREATE and retried, which posts the online event again and re-arms the alarm.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (sc_time_action.equals(action)) {
                LogUtils.d(TAG, "receive create channel timeout : " + action);
                currentStep = AddMSCDeviceStep.CHANNEL_IS_CREATE;
                retryOrFail(new MSmartError(4081));
            }
        }
    };
    private MLCManager mlcManager;
    private String ssid;
    private String bssid;
    /**
     * Router SSID and password, sent in the multicast so the device can join the network.
     */
    private String routerSsid;
    private String routerPassword;
    private RequestCallback<Bundle> configureCallback;
    private RequestCallback<Bundle> udpCallback;
    /**
     * Device found from the UDP reply; later steps update it, and the channel event replaces it
     * before it is inserted.
     */
    DataDevice device;
    private final static String TAG = "AddMSCDeviceManager";

    public AddMSCDeviceManager() {
        mlcManager = new MLCManager();
        // Gets UDP discovery results; remainTimes at or below zero means the listening period ran
        // out with no accepted device.
        udpCallback = new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle result) {
                ArrayList<DataDevice> devices = (ArrayList<DataDevice>) result.getSerializable("result_list");
                int count = result.getInt("remainTimes");

                // With a positive count but an empty list nothing happens, and the listener keeps
                // waiting for the next report.
                if (count > 0) {
                    if (devices.size() > 0) {
                        // An empty device SSID, or one ending in "xxxx", means no SSID filter was
                        // applied; the device must then prove itself by echoing the random code.
                        // Otherwise the filter already matched the SSID and the first device is
                        // taken.
                        if (TextUtils.isEmpty(ssid) || ssid.endsWith("xxxx")) {
                            for (DataDevice dd : devices) {
                                LogUtils.i(TAG, "mGetUdpCallBack, the device = " + dd.toString());
                                // Skips a device only when a type was derived from the SSID and
                                // this device's type differs from it.
                                if (deviceType != 0 && deviceType != dd.getType()) {
                                    LogUtils.i(TAG, "mDeviceType = " + deviceType + ", dd.getType() = " + dd.getType());
                                    continue;
                                }

                                String responseRandomCode = dd.getRandomCode();

                                LogUtils.d(TAG, "get UDP response!"+"randomCode:"+responseRandomCode);

                                // Rejects an empty code and one made only of '0' characters, such
                                // as "0000", since neither can prove an echo.
                                if (!TextUtils.isEmpty(responseRandomCode) && !TextUtils.isEmpty(responseRandomCode.replaceAll("0", ""))) {
                                    byte[] randomCodeSrc = new byte[16];
                                    // Builds a 16-byte array with the two sent bytes first and
                                    // fourteen zeros after them. For random bytes 5 and 122 that
                                    // is {5, 122, 0, ..., 0}. Its hex form is the only reply
                                    // string accepted.
                                    System.arraycopy(randomCode, 0, randomCodeSrc, 0, 2);

                                    LogUtils.i(TAG, "the random of device return = " + responseRandomCode + ", the src random = " + Util.bytesToHexString(randomCodeSrc));
                                    if (responseRandomCode.equals(Util.bytesToHexString(randomCodeSrc))) {
                                        device = dd;
                                        device.setRandomCode(responseRandomCode);
                                        // Unregisters at once so later broadcasts cannot overwrite
                                        // device while the TCP steps run.
                                        BroadcastManager.getInstance().unregisterListener(udpCallback);
                                        LogUtils.d(TAG, "get UDP response success!" + device.toString());
                                        // A nonzero identification timeout skips ID writing, the
                                        // channel and the database insert; the device goes
                                        // straight to the callback.
                                        if (device.getIdentificationTimeOut() == 0) {
                                            currentStep = AddMSCDeviceStep.WRITE_DEVICE_ID;
                                            advance();
                                        } else {
                                            LogUtils.d(TAG, "need identification");
                                            finishConfigure();
                                        }
                                        // Stops at the first matching device, so any other matches
                                        // in the same batch are ignored.
                                        break;
                                    }
                                }
                            }
                        } else {
                            device = devices.get(0);
                            BroadcastManager.getInstance().unregisterListener(udpCallback);
                            LogUtils.d(TAG, "get UDP response success!");
                            if (device.getIdentificationTimeOut() == 0) {
                                currentStep = AddMSCDeviceStep.WRITE_DEVICE_ID;
                                advance();
                            } else {
                                LogUtils.d(TAG, "need identification");
                                finishConfigure();
                            }
                        }

                    }
                } else {
                    LogUtils.d(TAG, "get UDP response timeout!");
                    currentStep = AddMSCDeviceStep.GET_UDP_RESPONSE;
                    retryOrFail(new MSmartError(4069));
                }
            }

            @Override
            public void onError(MSmartError error) {

                // On error the listener is removed first; the retry at GET_UDP_RESPONSE registers
                // a new one with the same random code and does not send the multicast again.
                BroadcastManager.getInstance().unregisterListener(udpCallback);
                LogUtils.d(TAG, "get UDP response errror!" + "  errorMsg= " + error.getErrorMsg() + ",errorCode ="
                        + error.getErrorCode());
                currentStep = AddMSCDeviceStep.GET_UDP_RESPONSE;
                retryOrFail(error);

            }
        };
    }

    @Override
    public void startConfigure(String ssid, String routerSsid, String routerPassword, String bssid,
                               RequestCallback<Bundle> callback) {
        // Only the router credentials are required; the device SSID may be null or empty and then
        // just turns off SSID and type filtering.
        Util.notNull(callback, "startConfigure callBack");
        if (routerPassword == null || routerSsid == null) {
            LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(4038));
            Util.callOnFailure(callback, 4038);
            return;
        }

        // The check stops a second start from registering this object with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(sc_time_action);
        // Registered on every start and removed in reset, or when a channel is created
        // successfully.
        MSmartSDK.getInstance().getAppContext().registerReceiver(receiver, filter);

        this.ssid = ssid;
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        this.bssid = bssid;
        this.configureCallback = callback;
        // Each session begins at Wi-Fi enabling, whatever step an earlier session stopped at.
        this.currentStep = AddMSCDeviceStep.ENABLE_WIFI;
        advance();
    }

    void advance() {
        switch (currentStep) {
            // enable wifi
            case ENABLE_WIFI:
                LogUtils.i(TAG, "start connect enable wifi");
                WifiConnectivityManager.getInstance().setWifiEnabled(true, new RequestCallback<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        LogUtils.d(TAG, "enable wifi success");
                        currentStep = AddMSCDeviceStep.CONNECT_ROUTER_AP;
                        advance();
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(TAG, "enable wifi failed :" + error.toString());
                        // A failure to enable Wi-Fi ends the session with no retry.
                        onFailure(error);
                    }
                });
                break;

            // nothing to do here, go on with the multicast
            case CONNECT_ROUTER_AP:
                currentStep = AddMSCDeviceStep.MSC_MULTI_BROADCAST;
                advance();
                break;

            // start send mlc multi broadcast
            case MSC_MULTI_BROADCAST:
                LogUtils.i(TAG, "start send MSC multi-broadcast packets : key:" + "");
                // two random bytes (1..126) sent along; the device echoes them back in its UDP reply
                Random rand = new Random();
                byte random1 = (byte) (rand.nextInt(126) + 1);
                byte random2 = (byte) (rand.nextInt(126) + 1);
                randomCode = new byte[]{random1, random2};
                LogUtils.i(TAG, "send MLC multi-broadcast initRadomCode : " + random1 + " " + random2);
                // The multicast callback only logs. The code moves to listening right away, so a
                // failed multicast never fails the session by itself; only the UDP timeout does.
                mlcManager.startSendMulticast(routerSsid, routerPassword, randomCode, new RequestCallback<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        LogUtils.i(TAG, "send MLC multi-broadcast onComplete:");
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(TAG, "send MLC multi-broadcast failed : " + error.toString());
                    }
                });
                currentStep = AddMSCDeviceStep.GET_UDP_RESPONSE;
                advance();
                break;

            // listen for the device's UDP broadcast
            case GET_UDP_RESPONSE:
                LogUtils.i(TAG, "start get udp response，SSID = " + ssid);
                BroadcastFilter filter = new BroadcastFilter();
                // The SSID rule is added only for a concrete SSID, matching the wildcard test in
                // udpCallback.
                if (!TextUtils.isEmpty(ssid) && !ssid.endsWith("xxxx")) {
                    filter.addRules("SSID", ssid);
                }

                deviceType = 0;
                if (!TextUtils.isEmpty(ssid)) {
                    deviceType = Util.getDeviceTypeFromSSID(ssid);
                    LogUtils.i(TAG, "mDeviceType------>" + deviceType);
                }
                // Integer.MAX_VALUE is passed as the period. The listener is removed by
                // udpCallback when a device is accepted, on error, and in reset.
                BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, udpCallback, filter);
                break;

            // write device id
            case WRITE_DEVICE_ID:
                // Removes any stored record with this SN in the current family before re-adding
                // it. The family ID comes from shared preferences, with
                // DataFamily.INVALID_FAMILY_ID as the default.
                DBManager.getInstance().getDeviceDB().deleteDevice((Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID), device.getSN());
                EventBus.getDefault().post(new MakeLanDeviceOfflineEvent(device, false));
                LogUtils.i(TAG, "start write deviceID:" + device.toString());
                // An ID is assigned only when the device reports the same ID that
                // Util.getDeviceId(null, null) gives. The new ID is derived from the device's SSID
                // and SN; any other reported ID is kept.
                if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
                    TcpManager tcpManager = TcpManager.getInstance();
                    String ip = device.getIP();
                    int port = device.getPort();
                    // These locals hide the fields of the same names, so the deviceType and ssid
                    // fields are not changed here.
                    byte deviceType = device.getType();
                    String ssid = device.getSSID();
                    String name = device.getSN();
                    DataBodyNetAssignDevIDRequest netAssignDevIDRequest = new DataBodyNetAssignDevIDRequest();
                    netAssignDevIDRequest.mDeviceID = Util.getDeviceId(ssid, name);
                    netAssignDevIDRequest.mDeviceSN = device.getSN();
                    // The header still carries the ID from Util.getDeviceId(null, null), because
                    // the device has not yet taken the new one; 67 is the message type passed for
                    // this request.
                    DataMessageAppliances appliances = new DataMessageAppliances(deviceType,
                            Util.getDeviceId(null, null), (byte) 0, (short) 0, (short) 67);
                    appliances.mDataBody = netAssignDevIDRequest;
                    tcpManager.send(ip, port, 5000, appliances, new RequestCallback<Bundle>() {
                        @Override
                        public void onComplete(Bundle result) {
                            DataMessageAppliances response = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
                            LogUtils.d(TAG, "write deviceID success : deviceID=" + response.mDeviceID + "\nresponse = " + response
                                    .toString());
                            // The ID from the reply is the one kept, not the one computed in the
                            // request.
                            device.setDeviceId(response.mDeviceID);
                            currentStep = AddMSCDeviceStep.GET_AO_INFORMATION;
                            advance();
                        }

                        @Override
                        public void onError(MSmartError error) {
                            LogUtils.e(TAG, "write deviceId failed : " + error.toString());
                            // A failed write sends the session back to listening, so the retry
                            // re-finds the device first. The error reported is 4034, not the TCP
                            // error.
                            currentStep = AddMSCDeviceStep.GET_UDP_RESPONSE;
                            retryOrFail(new MSmartError(4034));
                        }
                    });

                } else {
                    LogUtils.d(TAG, "no need to write deviceId : " + device.getHexDeviceId());
                    currentStep = AddMSCDeviceStep.GET_AO_INFORMATION;
                    advance();
                }
                break;

            case GET_AO_INFORMATION:
                LogUtils.d(TAG, "configure type " + device.getConfigureType() + " " +
                        "如果为第一代配网，则获取A0;如果为第二代配网，则下一步");
                // Type 0 and any unknown value read device information; type 1 goes straight to
                // channel creation.
                switch (device.getConfigureType()) {
                    case 0:
                        requestDeviceInformation();
                        break;
                    case 1:
                        currentStep = AddMSCDeviceStep.CHANNEL_IS_CREATE;
                        advance();
                        break;
                    default:
                        LogUtils.w(TAG, "configure type invalid!");
                        requestDeviceInformation();
                        break;
                }

                break;

            // create channel for sdk
            case CHANNEL_IS_CREATE:
                startChannelTimer();
                break;
            case INSERT_SQLITE:
                LogUtils.i(TAG, "insert device to sql");
                Long familyId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID);
                LogUtils.i(TAG, "insert device : " + device.toString() + "  familyId" + familyId);
                DBManager.getInstance().getDeviceDB().insertDevice(familyId, device.getDeviceEntity(), device.isActivated());
                finishConfigure();
                break;

            case REMOVE_DEVICE_CHANNEL:
                EventBus.getDefault().post(new RemoveDeviceChannelEvent(device));
                break;
            default:
                break;
        }
    }

    /**
     * Sends message type 32 to the device and copies sub-type and protocol version from the reply.
     * Does nothing when device is null.
     */
    private void requestDeviceInformation() {
        LogUtils.i(TAG, "start get a0 information");
        if (device != null) {
            TcpManager tcpManager = TcpManager.getInstance();
            String ip = device.getIP();
            int port = device.getPort();
            DataMessageAppliances appliances = new DataMessageAppliances(device.getType(),
                    device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 32);
            DataBodyDevGetInformationRequest getInformationRequest = new DataBodyDevGetInformationRequest();
            appliances.mDataBody = getInformationRequest;

            tcpManager.send(ip, port, 5000, appliances, new RequestCallback<Bundle>() {
                @Override
                public void onComplete(Bundle result) {
                    DataMessageAppliances response = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
                    LogUtils.d(TAG, "get a0 information success : " + "response = " + response.toString());
                    try {
                        // A reply whose body is not an information response throws
                        // ClassCastException, which is caught and retried as error 4032.
                        DataBodyDevGetInformationResponse body = (DataBodyDevGetInformationResponse) response.mDataBody;
                        device.setSubType(body.mDeviceSubType);
                        device.setProtocolVersion(response.mDeviceProtocol);
                        currentStep = AddMSCDeviceStep.CHANNEL_IS_CREATE;
                        advance();
                    } catch (ClassCastException exception) {
                        LogUtils.e(TAG, "getA0Information failed : " + exception.toString());
                        currentStep = AddMSCDeviceStep.GET_AO_INFORMATION;
                        retryOrFail(new MSmartError(4032));
                    }
                }

                @Override
                public void onError(MSmartError error) {
                    LogUtils.e(TAG, "get a0 information failed : " + error.toString());
                    // Error 4032 is read as no reply. Sub-type and protocol version are set to 0
                    // and the session continues, so a silent device does not use up retries here.
                    if (error.getErrorCode() == 4032) {
                        LogUtils.w(TAG, "a0 has no response,set value by default(0)");
                        device.setSubType((short) 0);
                        device.setProtocolVersion((byte) 0);
                        currentStep = AddMSCDeviceStep.CHANNEL_IS_CREATE;
                        advance();
                    } else {
                        currentStep = AddMSCDeviceStep.GET_AO_INFORMATION;
                        retryOrFail(error);
                    }
                }
            });
        }
    }

    /**
     * Posts MakeLanDeviceOnlineEvent and waits for a CreateDeviceChannelEvent with the same SN. If
     * none arrives, the alarm's receiver retries.
     */
    private void startChannelTimer() {
        LogUtils.i(TAG, "create transport channel");

        // Must be set before posting, since the reply event may come back before this method
        // returns.
        channelPending = true;
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(device));

        LogUtils.d(TAG, "start alarm time : " + sc_time_action);
        // alarm manager (12 seconds timeout)
        AlarmManager manager = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(sc_time_action);
        // Request code 0 and the shared action make this the same PendingIntent that the cancel
        // calls build. FLAG_CANCEL_CURRENT replaces any earlier alarm, so only one is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP uses wall-clock time and can wake the device to deliver the timeout.
        manager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 12000L, pendingIntent);

    }

    /**
     * Handled on the main thread. Events are ignored unless a channel is pending and the SN
     * matches, compared case-insensitively.
     */
    public void onEventMainThread(CreateDeviceChannelEvent event) {

        if (channelPending) {
            LogUtils.d(TAG, "receive CreateDeviceChannelEvent : " + event.toString());
            boolean success = event.isSuccess();
            DataDevice dataDevice = event.getDataDevice();
            if (device.getSN().equalsIgnoreCase(dataDevice.getSN())) {
                LogUtils.d(TAG, "cancel alarm time : " + sc_time_action);
                AlarmManager manager = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(sc_time_action);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                manager.cancel(pendingIntent);
                try{
                    // The receiver is removed only on success; on failure it stays, because the
                    // retry arms a new alarm that still needs it. IllegalArgumentException here
                    // means it was not registered.
                    if(receiver!=null && success) {
                        MSmartSDK.getInstance().getAppContext().unregisterReceiver(receiver);
                    }
                }catch (IllegalArgumentException exception){
                    LogUtils.d(TAG, "unregisterReceiver success!");
                }


                if (success) {
                    // The device from the event replaces the local one, so that is the object
                    // written to the database.
                    device = dataDevice;
                    currentStep = AddMSCDeviceStep.INSERT_SQLITE;
                    advance();
                } else {
                    // A failed channel uses one retry: advance() posts RemoveDeviceChannelEvent,
                    // and the channel is created again only after the success event arrives.
                    currentStep = AddMSCDeviceStep.REMOVE_DEVICE_CHANNEL;
                    retryOrFail(new MSmartError(4081));
                }

                // Cleared after handling, so repeat events for this SN are ignored until a timer
                // is started again.
                channelPending = false;
            }
        }
    }

    /**
     * A removal-success event restarts the timer only during channel removal. No SN is checked here.
     */
    public void onEventMainThread(RemoveDeviceChannelSuccessEvent event) {
        LogUtils.d(TAG, "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
        if (currentStep != AddMSCDeviceStep.REMOVE_DEVICE_CHANNEL) {
            return;
        }
        currentStep = AddMSCDeviceStep.CHANNEL_IS_CREATE;
        startChannelTimer();
    }

    /**
     * Re-runs currentStep instead of a fixed step. Trace: with retryCount at 0, 1 and 2 the step
     * runs again and the count goes up; at 3 the error goes to onFailure.
     */
    void retryOrFail(MSmartError error) {
        if (cancelled) {
            LogUtils.w(TAG, "task is cancelled,no need to retry");
            return;
        }
        if (retryCount >= 3) {
            onFailure(error);
            return;
        }
        retryCount++;
        LogUtils.i(TAG, "retry :" + currentStep + "  times:" + retryCount);
        advance();
    }

    /**
     * The callback gets the device before reset clears the field, and the bundle still holds that
     * object afterwards.
     */
    private void finishConfigure() {
        retryCount = 0;
        if (configureCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            configureCallback.onComplete(bundle);
        }
        reset(null);
    }

    /**
     * reset runs before the caller hears of the failure. The original error is reported whether
     * reset succeeds or fails; reset does not clear configureCallback, so it is still set.
     */
    void onFailure(final MSmartError error) {
        LogUtils.e(TAG, "call on failure : " + error.toString() + "   start reconnect router ap : " + routerSsid);
        reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                Util.callOnFailure(configureCallback, error);
            }

            @Override
            public void onError(MSmartError resetError) {
                Util.callOnFailure(configureCallback, error);
            }
        });
    }

    @Override
    public void reset(RequestCallback<Void> callback) {
        LogUtils.d(TAG, "start reset");
        EventBus.getDefault().unregister(this);
        try{
            if(receiver!=null) {
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(receiver);
            }
        }catch (IllegalArgumentException exception){
            LogUtils.d(TAG, "unregisterReceiver success!");
        }
        // Raised while the managers below are reset, so any failure they report into retryOrFail
        // is dropped.
        cancelled = true;
        channelPending = false;
        AlarmManager alarmManager = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0,
                new Intent(sc_time_action), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(alarmIntent);
        TcpManager.getInstance().reset(null);
        WifiConnectivityManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(udpCallback);
        mlcManager.stopSendMulticast();
        LogUtils.d(TAG, "reset success");
        // The device SSID and configureCallback are kept; startConfigure sets both again.
        routerSsid = null;
        bssid = null;
        routerPassword = null;
        retryCount = 0;
        device = null;
        cancelled = false;
        LogUtils.d(TAG, "clean info");
        Util.callOnSuccess(callback, null);
    }
}
