/*
 * Drives the MSC broadcast pairing of one device as a step machine held in the step field. runStep
 * acts on the current step, and each asynchronous callback sets the next step and calls runStep
 * again. The flow multicasts the router credentials and waits for a UDP reply whose SSID matches.
 * It writes a device ID over TCP when needed and reads the device's subtype and protocol version.
 * It then asks the SDK over EventBus for a LAN channel guarded by a 12 second alarm, and stores
 * the device in the database. Every failure goes through handleError, which reruns whatever step
 * is current, so startConfigure must run first to register the EventBus subscriber and timeout
 * receiver the later steps depend on.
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

/**
 * 配置MSC设备流程，通过MSC广播方式
 */
public class ConfigureMSCDeviceManager implements IAddMSCDeviceManager {

    private static final String TAG = "ConfigureMSCDeviceManager";

    RequestCallback<Bundle> configureCallback;
    private String routerSsid;
    private String secret;
    private String routerPassword;
    private String deviceSsid;
    /**
     * Device being configured. It is set from the first UDP reply, updated by the TCP steps, and
     * replaced by the device carried in a successful CreateDeviceChannelEvent; reset sets it to
     * null.
     */
    DataDevice device;
    private MSCManager mscManager = new MSCManager();
    /**
     * Current step. runStep acts on it and handleError retries it, so every path sets it before
     * calling either one.
     */
    ConfigureMSCDeviceStep step;
    /**
     * True between posting MakeLanDeviceOnlineEvent and handling the matching
     * CreateDeviceChannelEvent; channel events arriving while it is false are ignored.
     */
    private boolean channelCreating;
    /**
     * Shared by all steps and zeroed only by notifySuccess and reset, so failures in different
     * steps add up toward the limit of 3.
     */
    private int retryTimes; //失败重试次数
    /**
     * True only while reset runs, so any handleError call reached during teardown does nothing.
     */
    private boolean cancelled; //该任务是否取消标记

    /**
     * The same action with request code 0 is used to schedule, cancel and receive the channel
     * timeout, which is what lets the cancel calls match the scheduled alarm.
     */
    private final String timeoutAction = "time_action_create_channel_msc"; //创建通道超时监听消息

    /**
     * Rejects an empty device SSID or a null router SSID or password with error 4038 before
     * anything is registered, so that failure leaves nothing to undo. The isRegistered check keeps
     * a repeated start from subscribing twice to EventBus.
     */
    @Override
    public void startConfigure(String deviceSsid, String routerSsid, String routerPassword, String secret, RequestCallback<Bundle> requestCallback) {
        Util.notNull(requestCallback, "startConfigure callBack");

        if (TextUtils.isEmpty(deviceSsid) || routerPassword == null || routerSsid == null) {
            LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(4038));
            Util.callOnFailure(requestCallback, 4038);
            return;
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(timeoutAction);
        MSmartSDK.getInstance().getAppContext().registerReceiver(timeoutReceiver, filter);

        this.deviceSsid = deviceSsid;
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        this.secret = secret;
        this.configureCallback = requestCallback;

        this.step = ConfigureMSCDeviceStep.MSC_MULTI_BROADCAST;
        runStep();
    }

    /**
     * 执行配置流程
     */
    void runStep() {
        // There is no break after MSC_MULTI_BROADCAST: control falls into GET_UDP_RESPONSE, so
        // listening begins right after the multicast starts. Retries with step set to
        // GET_UDP_RESPONSE skip the multicast and only listen again.
        switch (step) {
            case MSC_MULTI_BROADCAST:
                LogUtils.i(TAG, "start send MSC multi-broadcast packets");

                // Multicast errors are only logged; the flow still moves on and relies on the UDP
                // listener to report a timeout through remainTimes.
                mscManager.startSendMulticast(routerSsid, routerPassword, "", new RequestCallback() {
                    @Override
                    public void onComplete(Object object) {
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(TAG, "send MSC multi-broadcast failed : " + error.toString());
                    }
                });

                step = ConfigureMSCDeviceStep.GET_UDP_RESPONSE;
            case GET_UDP_RESPONSE:
                LogUtils.i(TAG, "start get udp response");

                BroadcastFilter filter = new BroadcastFilter();
                filter.addRules("SSID", deviceSsid);

                // The listener only receives replies whose SSID rule matches deviceSsid, and
                // udpResponseCallback ends this step.
                BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, udpResponseCallback, filter);
                break;
            case WRITE_DEVICE_ID:
                LogUtils.i(TAG, "start write deviceID:" + device.toString());
                // The write happens only when the device's hex ID equals Util.getDeviceId(null,
                // null). Any other ID is kept, and the flow jumps straight to GET_AO_INFORMATION.
                if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
                    DataBodyNetAssignDevIDRequest assignRequest = new DataBodyNetAssignDevIDRequest();
                    // The ID to assign is computed from the device's SSID and SN.
                    assignRequest.mDeviceID = Util.getDeviceId(device.getSSID(), device.getSN());
                    assignRequest.mDeviceSN = device.getSN();
                    DataMessageAppliances assignMessage = new DataMessageAppliances(device.getType(),
                            Util.getDeviceId(null, null), (byte) 0, (short) 0, (short) 67);
                    assignMessage.mDataBody = assignRequest;

                    // Sent to the IP and port taken from the UDP reply, with 5000 as the timeout
                    // argument. The reply's mDeviceID then replaces the device's ID.
                    TcpManager.getInstance().send(
                            device.getIP(),
                            device.getPort(),
                            5000,
                            assignMessage,
                            new RequestCallback() {

                                @Override
                                public void onComplete(Object object) {
                                    Bundle bundle = (Bundle) object;
                                    DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                                    LogUtils.d(TAG, "write deviceID success : deviceID=" + response.mDeviceID + "\nresponse = " + response.toString());
                                    device.setDeviceId(response.mDeviceID);

                                    step = ConfigureMSCDeviceStep.GET_AO_INFORMATION;
                                    runStep();
                                }

                                @Override
                                public void onError(MSmartError error) {
                                    LogUtils.e(TAG, "write deviceId failed : " + error.toString());
                                    // A failed write restarts from UDP discovery rather than
                                    // repeating the write, because handleError reruns whatever
                                    // step is set here.
                                    step = ConfigureMSCDeviceStep.GET_UDP_RESPONSE;
                                    handleError(new MSmartError(4034));
                                }
                            }
                    );
                } else {
                    LogUtils.d(TAG, "no need to write deviceId : " + device.getHexDeviceId());
                    step = ConfigureMSCDeviceStep.GET_AO_INFORMATION;
                    runStep();
                }
                break;
            case GET_AO_INFORMATION:
                LogUtils.i(TAG, "start get a0 information");
                // With device null, nothing is sent and no callback will advance the flow.
                if (device != null) {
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
                                public void onComplete(Object object) {

                                    Bundle bundle = (Bundle) object;
                                    DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);

                                    LogUtils.d(TAG, "get a0 information success : response = " + response.toString());
                                    try {
                                        // A reply whose body is not an information response throws
                                        // ClassCastException, which becomes a retry of this step
                                        // with error 4032.
                                        DataBodyDevGetInformationResponse dataBody = (DataBodyDevGetInformationResponse) response.mDataBody;
                                        device.setSubType(dataBody.mDeviceSubType);
                                        device.setProtocolVersion(response.mDeviceProtocol);

                                        step = ConfigureMSCDeviceStep.CHANNEL_IS_CREATE;
                                        runStep();
                                    } catch (ClassCastException e) {
                                        LogUtils.e(TAG, "getA0Information failed : " + e.toString());
                                        step = ConfigureMSCDeviceStep.GET_AO_INFORMATION;
                                        handleError(new MSmartError(4032));
                                    }
                                }

                                @Override
                                public void onError(MSmartError error) {
                                    LogUtils.e(TAG, "get a0 information failed : " + error.toString());
                                    //如果失败了，则默认值为：0x00在protocol，0x0000在subtype
                                    if (error.getErrorCode() == 4032) {
                                        LogUtils.w(TAG, "a0 has no response,set value by default(0)");
                                        device.setSubType((short) 0);
                                        device.setProtocolVersion((byte) 0);

                                        step = ConfigureMSCDeviceStep.CHANNEL_IS_CREATE;
                                        runStep();
                                    } else {
                                        step = ConfigureMSCDeviceStep.GET_AO_INFORMATION;
                                        handleError(error);
                                    }
                                }
                            });
                }
                break;
            case CHANNEL_IS_CREATE:
                createTransportChannel();
                break;

            case INSERT_SQLITE:
                LogUtils.i(TAG, "insert device to sql");
                // The family ID comes from shared preferences, falling back to
                // DataFamily.INVALID_FAMILY_ID when none is stored.
                Long familyId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
                        Const.SP_KEY_CURRENT_FAMILY_ID,
                        DataFamily.INVALID_FAMILY_ID);

                LogUtils.i(TAG, "insert device : " + device.toString() + "  familyId" + familyId);
                DBManager.getInstance().getDeviceDB().insertDevice(familyId, device.getDeviceEntity(), device.isActivated());
                // notifySuccess also calls reset, so the manager is cleared once the device is
                // stored.
                notifySuccess();
                break;
            case REMOVE_DEVICE_CHANNEL:
                // This only posts the request; the flow resumes in the
                // RemoveDeviceChannelSuccessEvent handler, which creates the channel again.
                EventBus.getDefault().post(new RemoveDeviceChannelEvent(device));
                break;
            default:
                break;

        }

    }

    /**
     * channelCreating is set before the post so the reply handler accepts the result. The alarm
     * fires 12000 ms of wall-clock time after now. FLAG_CANCEL_CURRENT replaces any earlier
     * pending timeout, so repeated calls keep a single alarm.
     */
    private void createTransportChannel() {
        LogUtils.i(TAG, "create transport channel");
        //创建与设备之间的通道
        channelCreating = true;
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(device));
        LogUtils.d(TAG, "start alarm time : " + timeoutAction);
        AlarmManager alarmMgr = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(timeoutAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 12000L, pendingIntent);
    }

    /**
     * Ignored unless a channel request is pending and the event's SN matches the device's,
     * ignoring case. The timeout alarm is cancelled in both outcomes. The receiver is unregistered
     * only on success, and the IllegalArgumentException thrown when it is not registered is
     * caught.
     */
    public void onEventMainThread(CreateDeviceChannelEvent event) {
        if (channelCreating) {
            LogUtils.d(TAG, "receive CreateDeviceChannelEvent : " + event.toString());

            boolean isCrate = event.isSuccess();
            DataDevice eventDevice = event.getDataDevice();
            if (device.getSN().equalsIgnoreCase(eventDevice.getSN())) {
                LogUtils.d(TAG, "cancel alarm time : " + timeoutAction);
                AlarmManager alarmMgr = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent(timeoutAction);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmMgr.cancel(pendingIntent);

                try {
                    if (isCrate && timeoutReceiver != null) {
                        MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
                    }
                } catch (IllegalArgumentException e) {
                    LogUtils.d(TAG, "unregisterReceiver success!");
                }

                if (isCrate) {
                    // The event's device replaces the local one, so the stored record is the one
                    // returned by the channel layer.
                    device = eventDevice;

                    step = ConfigureMSCDeviceStep.INSERT_SQLITE;
                    runStep();
                } else {
                    // On failure, the retry runs REMOVE_DEVICE_CHANNEL, which tears the channel
                    // down before a new attempt.
                    step = ConfigureMSCDeviceStep.REMOVE_DEVICE_CHANNEL;
                    handleError(new MSmartError(4081));
                }

                channelCreating = false;

            }

        }
    }

    /**
     * Not guarded by channelCreating: any removal success received while subscribed starts a new
     * channel attempt and a new 12 second alarm.
     */
    public void onEventMainThread(RemoveDeviceChannelSuccessEvent event) {
        LogUtils.d(TAG, "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
        createTransportChannel();
    }

    /**
     * 处理异常
     */
    final void handleError(final MSmartError error) {
        // While reset runs, cancelled is true, so failures reported by callbacks set off by the
        // teardown calls are dropped instead of retried.
        if (cancelled) {
            LogUtils.w(TAG, "task is cancelled,no need to retry");
        } else if (retryTimes >= 3) {
            LogUtils.e(TAG, "call on failure : " + error.toString() + "   start reconnect router ap : " + routerSsid);
            // The original error is reported whether or not reset succeeds, and only after reset
            // has cleared the state.
            reset(new RequestCallback() {
                @Override
                public void onComplete(Object object) {
                    Util.callOnFailure(configureCallback, error);
                }

                @Override
                public void onError(MSmartError resetError) {
                    Util.callOnFailure(configureCallback, error);
                }
            });
        } else {
            retryTimes++;
            LogUtils.i(TAG, "retry :" + step + "  times:" + retryTimes);
            // Reruns the current step, so the step the caller set decides where the retry resumes.
            runStep();
        }
    }

    /**
     * 通知配置成功
     */
    private void notifySuccess() {
        // Also reached straight from the UDP step when the device needs identification; in that
        // case the returned device has not had its ID written or its information read.
        retryTimes = 0;

        if (configureCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            configureCallback.onComplete(bundle);
        }
        // The Bundle already holds the device object, so setting the field to null in reset does
        // not change what the callback received.
        reset(null);
    }

    /**
     * Tears down everything the flow may hold at any step: the EventBus subscription, the timeout
     * receiver and alarm, the TCP and Wi-Fi managers, the UDP listener and the multicast. It then
     * clears the credentials, retry count and device.
     */
    @Override
    public void reset(RequestCallback<Void> requestCallback) {
        LogUtils.d(TAG, "start reset");
        EventBus.getDefault().unregister(this);
        try {
            if (timeoutReceiver != null) {
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.d(TAG, "unregisterReceiver success!");
        }

        AlarmManager alarmMgr = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, new Intent(timeoutAction), PendingIntent.FLAG_CANCEL_CURRENT));
        channelCreating = false;

        cancelled = true;
        TcpManager.getInstance().reset(null);
        WifiConnectivityManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(udpResponseCallback);
        mscManager.stopSendMulticast();

        LogUtils.d(TAG, "reset success");
        routerSsid = null;
        secret = null;
        routerPassword = null;
        retryTimes = 0;
        device = null;
        cancelled = false;
        LogUtils.d(TAG, "clean info");
        // Completion goes to the optional callback through Util.callOnSuccess; notifySuccess
        // passes null here.
        Util.callOnSuccess(requestCallback, null);
    }

    /**
     * Each delivery carries the matching devices under result_list, plus remainTimes. While time
     * remains and the list is empty, it simply waits; the first device found ends listening. A
     * device with a non-zero identification timeout is reported as a success at once. A
     * remainTimes of 0 or less is a discovery timeout, retried as error 4069.
     */
    private RequestCallback<Bundle> udpResponseCallback = new RequestCallback<Bundle>() {
        @Override
        public void onComplete(Bundle object) {
            ArrayList<DataDevice> responseDevices = (ArrayList<DataDevice>) object.getSerializable("result_list");
            int remainTimes = object.getInt("remainTimes");
            if (remainTimes > 0) {
                if (responseDevices.size() > 0) {
                    device = responseDevices.get(0);
                    BroadcastManager.getInstance().unregisterListener(udpResponseCallback);

                    LogUtils.d(TAG, "get UDP response success!");
                    if (device.getIdentificationTimeOut() == 0) {
                        step = ConfigureMSCDeviceStep.WRITE_DEVICE_ID;
                        runStep();

                    } else {
                        LogUtils.d(TAG, "need identification");
                        notifySuccess();
                    }
                }
            } else {
                LogUtils.d(TAG, "get UDP response timeout!");
                step = ConfigureMSCDeviceStep.GET_UDP_RESPONSE;
                handleError(new MSmartError(4069));
            }
        }

        @Override
        public void onError(MSmartError error) {
            // The listener is unregistered before the retry, so rerunning GET_UDP_RESPONSE
            // registers one fresh listener.
            BroadcastManager.getInstance().unregisterListener(udpResponseCallback);
            LogUtils.d(TAG, "get UDP response errror!  errorMsg= " + error.getErrorMsg() + ",errorCode =" + error.getErrorCode());

            step = ConfigureMSCDeviceStep.GET_UDP_RESPONSE;
            handleError(error);
        }
    };

    /**
     * Fires when the 12 second channel alarm expires. Retrying CHANNEL_IS_CREATE calls
     * createTransportChannel again, which reposts the request and schedules a fresh alarm while
     * channelCreating stays true.
     */
    BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (timeoutAction.equals(action)) {
                LogUtils.d(TAG, "receive create channel timeout : " + action);

                step = ConfigureMSCDeviceStep.CHANNEL_IS_CREATE;
                handleError(new MSmartError(4081));
            }
        }
    };

}
