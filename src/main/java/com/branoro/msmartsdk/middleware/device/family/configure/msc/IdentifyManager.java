/*
 * Walks one device, chosen by its sn, through LAN identification: it finds the device from router
 * broadcasts, may write it a new device ID, asks it to identify itself, reads its sub-type and
 * protocol version, brings its transport channel online and stores it in the database. The field
 * step holds the current stage and runStep acts on it. Replies arrive later through onReceive,
 * EventBus events and alarm broadcasts; each sets the next step and calls runStep again. Errors go
 * through retry, which reruns the step a bounded number of times before notifyFailure.
 * notifyProgress reports each finished stage, startIdentify must run first, and reset undoes every
 * registration and clears per-run state.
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
import com.branoro.msmartsdk.common.configure.InternalAsyncHandle;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetIdentificationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyDevSendIdentification;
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
import com.branoro.msmartsdk.common.net.socket.DeviceChannel;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.common.net.socket.OnChannelTcpListener;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.Calendar;

public class IdentifyManager implements IReceiver, OnChannelTcpListener, IIdentifyManager {

    static String TAG = "IdentifyManager";

    private SecurityUtils securityUtils;

    /**
     * Set only when the message type 0x008A arrives; the identification alarm checks it to tell a
     * real timeout from a late alarm.
     */
    private boolean identificationReceived = false;

    /**
     * Sent to the caller as the step count in every progress bundle, so it follows the number of
     * IdentifyStep constants.
     */
    private int totalSteps = IdentifyStep.values().length;

    /**
     * Identification window in minutes: zero picks the direct identification request, and a
     * positive value is turned into milliseconds for the alarm in onReceive.
     */
    private int timeout;

    IdentifyStep step;
    private boolean finished;
    /**
     * Gates onEventMainThread(CreateDeviceChannelEvent), so channel events posted while no
     * creation is pending are ignored.
     */
    private boolean channelCreating;
    private RequestCallback<Bundle> userCallback;
    /**
     * Retries spent on the current stage; notifyProgress and reset set it back to zero, so each
     * stage gets its own allowance.
     */
    private int retryCount;
    DataDevice device;
    DeviceChannel channel;

    private String sn;
    private Context appContext;
    private RequestCallback<Bundle> findDeviceCallback;
    private InternalClient client;
    /**
     * Handles both alarm actions registered in startIdentify: a create-channel timeout reruns
     * channel creation through retry, while the identification alarm fails the run with 4071 only
     * if the device has not answered by then.
     */
    BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("time_action_create_channel_identify".equals(action)) {
                LogUtils.d(TAG, "receive create channel timeout : " + action);
                step = IdentifyStep.CHANNEL_IS_CREATE;
                retry(new MSmartError(4080));
            } else if ("time_action_device_identification".equals(action)) {
                LogUtils.d(TAG, "device identification timer end : " + action);
                if (!identificationReceived) {
                    LogUtils.e(TAG, "device identification timeout");
                    notifyFailure(new MSmartError(4071));
                }
            }

        }
    };

    /**
     * Needs the SDK's application context and throws if it is missing. The find-device callback is
     * built once and reused by every run, so BroadcastManager can unregister it by the same
     * reference.
     */
    public IdentifyManager() {
        appContext = MSmartSDK.getInstance().getAppContext();
        if (appContext == null) {
            throw new NullPointerException("MSmartSDK is not initialized !");
        }
        securityUtils = new SecurityUtils();
        findDeviceCallback = new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                // Bundle carries the devices matching the filter and how many listening periods
                // remain.
                ArrayList<DataDevice> deviceList = (ArrayList) bundle.getSerializable("result_list");
                int time = bundle.getInt("remainTimes");
                // With periods left but an empty list, nothing happens and the listener stays
                // registered for the next period; once no periods remain the find step is retried
                // with error 4033.
                if (time > 0) {
                    if (deviceList.size() > 0) {
                        // Only the first match is used; the listener is removed before moving on
                        // so later broadcasts cannot restart the sequence.
                        DataDevice _tmpDevice = deviceList.get(0);
                        BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
                        device = _tmpDevice;

                        // The channel delivers device replies to onReceive and TCP state to
                        // onConnected and onDisconnected on this same object.
                        channel = new DeviceChannel(MSmartSDK.getInstance().getAppContext(), device, IdentifyManager.this, IdentifyManager.this);
                        channel.updateChannel(device.getIP(), device.getPort());
                        LogUtils.d(TAG, "find device success : " + device.toString());
                        notifyProgress();
                        step = IdentifyStep.WRITE_DEVICE_ID;
                        runStep();
                    }
                } else {
                    step = IdentifyStep.FIND_DEVICE_IN_ROUTER;
                    retry(new MSmartError(4033));
                }
            }

            @Override
            public void onError(MSmartError error) {
                // A find error always removes the listener before retry registers it again.
                BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
                LogUtils.e(TAG, "find device failed : " + error.toString());
                step = IdentifyStep.FIND_DEVICE_IN_ROUTER;
                retry(error);
            }
        };
    }

    @Override
    public void startIdentify(String sn, int timeout, RequestCallback<Bundle> callBack) {
        Util.notNull(callBack, "startIdentifyBySDK callBack");
        if (TextUtils.isEmpty(sn)) {
            LogUtils.e(TAG, "start identify by sdk failed : " + Code.getCodeMessage(4038));
            Util.callOnFailure(callBack, 4038);
        } else {
            // Greenrobot EventBus throws if one subscriber is registered twice, so a manager
            // reused across runs is checked first.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // 注册超时广播接收器
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("time_action_create_channel_identify");
            intentFilter.addAction("time_action_device_identification");
            MSmartSDK.getInstance().getAppContext().registerReceiver(timeoutReceiver, intentFilter);

            // Each run gets a new client for its LAN requests.
            client = new InternalClient(false);
            this.sn = sn;
            this.userCallback = callBack;
            this.timeout = timeout;

            channelCreating = false;
            step = IdentifyStep.FIND_DEVICE_IN_ROUTER;
            channelCreating = false;
            runStep();
        }
    }

    /**
     * Each case sends one request or posts one event and returns; the next step is chosen later by
     * a reply handler, a callback or an alarm. Only the write-ID skip, INSERT_SQLITE and
     * REMOVE_DEVICE_CHANNEL finish without waiting for a device reply.
     */
    final void runStep() {
        switch (step) {
            case FIND_DEVICE_IN_ROUTER:
                LogUtils.i(TAG, "start find device");
                BroadcastFilter filter = new BroadcastFilter();
                filter.addRules("SN", sn);
                // Listens for broadcasts whose SN matches, over a period of 5; findDeviceCallback
                // receives the results.
                BroadcastManager.getInstance().registerListenerByPeriod(5, findDeviceCallback, filter);
                break;
            case WRITE_DEVICE_ID:
                LogUtils.i(TAG, "start write deviceID:" + device.toString());
                // Util.getDeviceId with both arguments null gives the ID to compare; only a device
                // still reporting that ID is given a new one built from its SSID and SN.
                String routerDeviceId = Util.getDeviceId(null, null);
                if (device.getHexDeviceId().equals(routerDeviceId)) {
                    DataBodyNetAssignDevIDRequest msg1 = new DataBodyNetAssignDevIDRequest();
                    msg1.mDeviceID = Util.getDeviceId(device.getSSID(), device.getSN());
                    msg1.mDeviceSN = device.getSN();
                    String decMsgId = Util.hexToDecString(msg1.mDeviceID);
                    // The request is encrypted with the new ID in decimal form, as the device will
                    // know itself by it; the reply is handled in onReceive, which stores the ID
                    // the device returns.
                    byte[] data = securityUtils.getLanEncrypt(decMsgId, (short) 0x0043, (short) 0x0003, msg1.toBytes());
                    client.execute(appContext, channel.getLanRequest(new InternalAsyncHandle() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            LogUtils.d(TAG, "send write deviceID successs");
                        }

                        @Override
                        public void onFailure(Bundle bundle) {
                            MSmartError error = (MSmartError) bundle.getSerializable(Code.BUNDLE_KEY_ERROR);
                            LogUtils.e(TAG, "write deviceId failed : " + error.toString());
                            // Only error 4032 leads to a retry, reported as 4034 if retries run
                            // out; any other error ends the run.
                            if (error.getErrorCode() == 4032) {
                                step = IdentifyStep.WRITE_DEVICE_ID;
                                retry(new MSmartError(4034));
                            } else {
                                notifyFailure(error);
                            }
                        }
                    }, 5000, 0x03, data));
                } else {
                    LogUtils.d(TAG, "no need to write deviceId : " + device.getHexDeviceId());
                    notifyProgress();
                    step = IdentifyStep.MSC_IDENTIFICATION;
                    runStep();
                }
                break;
            case MSC_IDENTIFICATION:
                // With no timeout the identification message is sent directly and its reply moves
                // straight on to reading information. Otherwise the device is given a window, and
                // its acknowledgement in onReceive starts the identification alarm.
                if (timeout == 0) {
                    LogUtils.i(TAG, "start send MSCIdentification ");

                    DataBodyDevSendIdentification msg1 = new DataBodyDevSendIdentification();
                    String decDeviceId = device.getDecDeviceId();
                    byte[] data = securityUtils.getLanEncrypt(decDeviceId, (short) 0x008B, (short) 0x0001, msg1.toBytes());
                    client.execute(appContext, channel.getLanRequest(new InternalAsyncHandle() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            LogUtils.d(TAG, "send MSC identification success");
                        }

                        @Override
                        public void onFailure(Bundle bundle) {
                            MSmartError error = (MSmartError) bundle.getSerializable(Code.BUNDLE_KEY_ERROR);
                            LogUtils.e(TAG, "send MSC identification failed : " + error.toString());
                            if (error.getErrorCode() == 4032) {
                                step = IdentifyStep.MSC_IDENTIFICATION;
                                retry(error);
                            } else {
                                notifyFailure(error);
                            }
                        }
                    }, 5000, 0x01, data));
                } else {
                    LogUtils.i(TAG, "start send DeviceIdentification ");

                    DataBodyDevGetIdentificationRequest msg2 = new DataBodyDevGetIdentificationRequest();
                    // The minute count is cast to a byte, so only its low eight bits reach the
                    // device.
                    msg2.timeout = (byte) timeout;
                    String decDeviceId = device.getDecDeviceId();
                    byte[] data = securityUtils.getLanEncrypt(decDeviceId, (short) 0x008C, (short) 0x0002, msg2.toBytes());
                    client.execute(appContext, channel.getLanRequest(new InternalAsyncHandle() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            LogUtils.d(TAG, "send start identification timer success");
                        }

                        @Override
                        public void onFailure(Bundle bundle) {
                            MSmartError error = (MSmartError) bundle.getSerializable(Code.BUNDLE_KEY_ERROR);
                            LogUtils.e(TAG, "send MSC identification failed : " + error.toString());
                            if (error.getErrorCode() == 4032) {
                                step = IdentifyStep.MSC_IDENTIFICATION;
                                retry(error);
                            } else {
                                notifyFailure(error);
                            }
                        }
                    }, 5000, 0x02, data));
                }
                break;
            case GET_AO_INFORMATION:
                LogUtils.i(TAG, "start get a0 information");
                DataBodyDevGetInformationRequest msg = new DataBodyDevGetInformationRequest();
                // The request is encrypted with the device's current decimal ID, which the write
                // step may have just replaced.
                byte[] result = securityUtils.getLanEncrypt(device.getDecDeviceId(), (short) 0x0020, (short) 0x0004, msg.toBytes());
                client.execute(appContext, channel.getLanRequest(new InternalAsyncHandle() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        LogUtils.d(TAG, "send get a0 information successs");
                    }

                    @Override
                    public void onFailure(Bundle bundle) {
                        MSmartError error = (MSmartError) bundle.getSerializable(Code.BUNDLE_KEY_ERROR);
                        LogUtils.e(TAG, "get a0 information failed : " + error.toString());
                        // Error 4032 here means the device does not answer this request, so
                        // sub-type and protocol version are set to zero and the sequence goes on
                        // instead of retrying.
                        if (error.getErrorCode() == 4032) {
                            LogUtils.w(TAG, "a0 has no response,set value by default(0)");
                            // 不支持
                            channel.release();
                            device.setSubType((short) 0x0000);
                            device.setProtocolVersion((byte) 0x00);
                            notifyProgress();
                            step = IdentifyStep.CHANNEL_IS_CREATE;
                            runStep();
                        } else {
                            step = IdentifyStep.GET_AO_INFORMATION;
                            retry(error);
                        }
                    }
                }, 5000, 0x04, result));
                break;
            case CHANNEL_IS_CREATE:
                // Channel creation is finished by CreateDeviceChannelEvent or by the 12-second
                // alarm, not by a reply to this manager.
                createChannel();
                break;
            case INSERT_SQLITE:
                LogUtils.i(TAG, "insert device to sql");
                // Falls back to DataFamily.INVALID_FAMILY_ID when no current family is stored.
                Long familyId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID);
                DataDevice deviceUpdate = device;
                LogUtils.i(TAG, "insert device : " + deviceUpdate.toString() + "  familyId" + familyId);
                DBManager.getInstance().getDeviceDB().insertDevice(familyId, deviceUpdate.getDeviceEntity(), deviceUpdate.isActivated());
                // Set before notifyProgress so that the last bundle reports isFinished and carries
                // the device, after which notifyProgress calls reset.
                finished = true;
                notifyProgress();
                break;
            case REMOVE_DEVICE_CHANNEL:
                // The channel is brought up again only after RemoveDeviceChannelSuccessEvent
                // arrives.
                EventBus.getDefault().post(new RemoveDeviceChannelEvent(device));
                break;
        }
    }

    private void createChannel() {
        LogUtils.i(TAG, "create transport channel");
        // Raises the gate for CreateDeviceChannelEvent before posting the request, so an answer
        // delivered right away is not lost.
        channelCreating = true;
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(device));
        // Request code 0 matches the one cancelAlarm uses, so the alarm can be cancelled later;
        // the delay is 12 × 1000 = 12000 ms.
        startAlarm("time_action_create_channel_identify", 0, 12 * 1000);
    }

    public void onEventMainThread(CreateDeviceChannelEvent event) {
        if (!channelCreating) {
            return;
        }
        LogUtils.d(TAG, "receive CreateDeviceChannelEvent : " + event.toString());
        boolean success = event.isSuccess();
        DataDevice deviceNew = event.getDataDevice();
        // SNs are compared ignoring case; events for other devices leave the gate open and the
        // alarm running.
        if (device.getSN().equalsIgnoreCase(deviceNew.getSN())) {
            // Once a successful matching event arrives, neither alarm can reach this manager any
            // more, because the receiver is unregistered too.
            cancelAlarm("time_action_create_channel_identify");
            try {
                if (success && timeoutReceiver != null) {
                    MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
                }
            } catch (IllegalArgumentException e) {
                LogUtils.d(TAG, "unregisterReceiver success!");
            }
            if (success) {
                notifyProgress();

                step = IdentifyStep.INSERT_SQLITE;
                // The event's device replaces the local one, so the stored record and the final
                // bundle use what the channel layer reports.
                device = deviceNew;
                runStep();
            } else {
                step = IdentifyStep.REMOVE_DEVICE_CHANNEL;
                retry(new MSmartError(4080));
            }
            // Reset after the branch, including after retry has rerun REMOVE_DEVICE_CHANNEL, so
            // later events are ignored until createChannel raises the gate again.
            channelCreating = false;
        }
    }

    /**
     * Not gated by channelCreating: each removal success starts another channel creation and a new
     * 12-second alarm.
     */
    public void onEventMainThread(RemoveDeviceChannelSuccessEvent event) {
        LogUtils.d(TAG, "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
        createChannel();
    }

    /**
     * Mostly called before step moves on, so currentStep is the stage just completed, counted from
     * 1: the third IdentifyStep constant is reported as 3.
     */
    final void notifyProgress() {
        retryCount = 0;
        if (userCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("totalStep", totalSteps);
            bundle.putInt("currentStep", step.ordinal() + 1);
            bundle.putString("currentStepDescription", step.toString());
            bundle.putBoolean("isFinished", finished);
            if (finished) {
                bundle.putSerializable("device", device);
            }
            userCallback.onComplete(bundle);
        }
        if (finished) {
            reset(null);
        }
    }

    /**
     * Reset runs first and the caller is told afterwards, so the failure callback sees listeners
     * and alarms already removed; userCallback is not cleared by reset.
     */
    final void notifyFailure(final MSmartError error) {
        LogUtils.e(TAG, "call on failure : " + error.toString());
        reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                LogUtils.e(TAG, "call on failure : " + error.toString());
                Util.callOnFailure(userCallback, error);
            }

            @Override
            public void onError(MSmartError error2) {
                Util.callOnFailure(userCallback, error);
            }
        });
    }

    @Override
    public void reset(RequestCallback<Void> callback) {
        LogUtils.d(TAG, "start reset");
        // Unsubscribing here stops later channel events reaching a finished run; startIdentify
        // subscribes again.
        EventBus.getDefault().unregister(this);

        // 取消超时广播接收器
        try {
            // Android throws IllegalArgumentException for a receiver not registered, as after a
            // successful channel event, and that case is only logged.
            if (timeoutReceiver != null) {
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.d(TAG, "unregisterReceiver success!");
        }

        cancelAlarm("time_action_create_channel_identify");
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // Request code 1 and this action match the identification alarm set in onReceive;
        // cancelAlarm would use code 0 and not match it.
        alarmManager.cancel(PendingIntent.getBroadcast(appContext, 1, new Intent("time_action_device_identification"), PendingIntent.FLAG_CANCEL_CURRENT));

        if (channel != null) {
            channel.release();
        }
        BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
        // The caller's callback runs before sn and device are cleared, while they still hold this
        // run's values.
        Util.callOnSuccess(callback, (Void) null);
        sn = null;
        device = null;
        channelCreating = false;
        finished = false;
        retryCount = 0;

        LogUtils.d(TAG, "clean info");
    }

    final void retry(final MSmartError error) {
        // A stage is run at most four times: three retries take retryCount from 0 to 3, and the
        // next failure reports the last error given.
        if (retryCount >= 3) {
            notifyFailure(error);
        } else {
            retryCount++;
            LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
            runStep();
        }
    }


    // 启动闹钟
    private static void startAlarm(String action , int requestCode, int delayTime) {
        LogUtils.d(TAG, "start alarm time : " + action);
        AlarmManager alarmManager = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        int TYPE = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pi = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), requestCode, intent, TYPE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + delayTime, pi);
    }

    // 取消闹钟
    private static void cancelAlarm(String action) {
        LogUtils.d(TAG, "cancel alarm time : " + action);
        AlarmManager alarmManager = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        PendingIntent pi = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pi);
    }

    @Override
    public int onReceive(byte[] msg) {
        DataMessageAppliances response = Util.parse(msg);
        if (response.mMessageType == 0x008A) {
            // 无论设备配对是否成功,都开始识别设备型号,发送0xA0
            // 设备配对成功
            LogUtils.d(TAG, "response 0x808A success");
            // Any reply of this type counts as identification, and the sequence goes on to reading
            // information.
            identificationReceived = true;
            notifyProgress();
            step = IdentifyStep.GET_AO_INFORMATION;
            runStep();
        } else if (response.mMessageType == -32701) {
            LogUtils.d(TAG, "response write deviceID success : deviceID=" + response.mDeviceID + "\nresponse = " + response.toString());
            // The device's returned ID is kept, so later requests are encrypted with it.
            device.setDeviceId(response.mDeviceID);
            notifyProgress();

            step = IdentifyStep.MSC_IDENTIFICATION;
            runStep();
        } else if (response.mMessageType == -32736) {
            LogUtils.d(TAG, "response get a0 information success : response = " + response.toString());
            // 支持
            channel.release();
            try {
                DataBodyDevGetInformationResponse body = (DataBodyDevGetInformationResponse) response.mDataBody;
                device.setSubType(body.mDeviceSubType);
                device.setProtocolVersion(response.mDeviceProtocol);
                notifyProgress();
                step = IdentifyStep.CHANNEL_IS_CREATE;
                runStep();
            } catch (ClassCastException e) {
                LogUtils.e(TAG, "response getA0Information failed : " + e.toString());
                step = IdentifyStep.GET_AO_INFORMATION;
                // A body of the wrong class is treated as a missing answer and retried as error
                // 4032.
                retry(new MSmartError(4032));
            }
        } else if (response.mMessageType == -32629) {
            // 设备配对成功
            LogUtils.d(TAG, "response 0x808B success");
            notifyProgress();
            step = IdentifyStep.GET_AO_INFORMATION;
            runStep();
        } else if (response.mMessageType == -32628) {
            // Minutes become milliseconds: a timeout of 2 gives 2 × 1000 × 60 = 120000 ms until
            // the identification alarm.
            int time = this.timeout * 1000 * 60;
            LogUtils.d(TAG, "response 0x808C,start timer");
            startAlarm("time_action_device_identification", 1, time);
        }
        return 0;
    }

    @Override
    public void onConnected(String sn, String ip, int port) {
        LogUtils.i(TAG, "tcp connect : sn = " + sn + " | ip = " + ip + " | port = " + port);
    }

    @Override
    public void onDisconnected(String sn, String ip, int port) {
        LogUtils.i(TAG, "tcp disconnect : sn = " + sn + " | ip = " + ip + " | port = " + port);
    }
}
