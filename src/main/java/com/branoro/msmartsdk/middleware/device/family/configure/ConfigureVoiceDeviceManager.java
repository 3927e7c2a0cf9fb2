/*
 * Configures a device over sound: it plays the router SSID and password as encoded audio, waits
 * for the device to announce itself in a UDP broadcast, assigns it an ID over TCP when it still
 * has the default one, queries its A0 information, asks the SDK to open a LAN channel, and stores
 * it in the device database. runStep is a state machine over the step field, and each asynchronous
 * callback sets the next step and calls runStep again. A failing callback instead sets the step to
 * repeat and calls retryOrFail. reportProgress clears the retry counter and sends a progress
 * bundle to the caller after each completed step, and resets everything once the flow has
 * finished. The channel step works through EventBus events and a 12 second AlarmManager broadcast
 * that serves as its timeout, while the cancelled flag set by stopConfigure stops pending
 * callbacks from advancing the flow.
 */
package com.branoro.msmartsdk.middleware.device.family.configure;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.text.TextUtils;

import com.aw.SoundAuthentication;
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
import com.branoro.msmartsdk.common.task.AsyncTaskCallback;
import com.branoro.msmartsdk.common.task.AsyncTaskHelper;
import com.branoro.msmartsdk.common.task.AsyncTaskResult;
import com.branoro.msmartsdk.common.task.AsyncTaskSession;
import com.branoro.msmartsdk.common.task.CallableTask;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * <p>无网配置</p>
 */
public class ConfigureVoiceDeviceManager implements IConfigureVoiceDeviceManager {

    /**
     * When empty, the UDP reply is matched by random code; otherwise it becomes an SSID filter
     * rule and the first reply is taken as is.
     */
    private String deviceSsid;
    private String routerSsid;
    private String routerPassword;
    private String routerBssid;
    /**
     * The caller's callback, which receives progress bundles and the final failure; reset does not
     * clear it, so notifyFailure can still reach it after a reset.
     */
    RequestCallback<Bundle> callback;
    /**
     * Counts retries of the current step; reportProgress sets it back to 0, so each step gets up
     * to three retries of its own.
     */
    private int retryCount;
    /**
     * Set only after the device is stored in SQLite; a progress bundle carrying true makes
     * reportProgress call reset.
     */
    private boolean finished;
    /**
     * The device found in the UDP reply; it is filled in by the ID and A0 steps and replaced by
     * the device carried in a successful channel event.
     */
    DataDevice device;
    /**
     * The step runStep executes next, and also the step that retryOrFail repeats, so every failure
     * path sets it before calling retryOrFail.
     */
    ConfigureVoiceDeviceStep step;
    /**
     * Reported as the total in every progress bundle, so adding or removing an enum constant
     * changes what the caller sees.
     */
    private int totalSteps = ConfigureVoiceDeviceStep.values().length;
    /**
     * True from the start of the channel alarm until a CreateDeviceChannelEvent for this device is
     * handled; while false, such events are ignored.
     */
    private boolean channelCreating;
    /**
     * While true, runStep, retryOrFail and reportProgress return at once, so late callbacks cannot
     * move the flow forward.
     */
    private boolean cancelled;
    private SoundAuthentication soundAuthenticator = new SoundAuthentication();
    private AsyncTaskHelper taskHelper = new AsyncTaskHelper(false);
    private AsyncTaskSession voiceSession;
    /**
     * Only its first two bytes are used, to build the random code expected in a UDP reply.
     */
    private byte[] udpSeed;
    /**
     * Shared by VoiceSendTask and releaseAudioTrack; when it is set to null, the playback loop
     * stops after its current write.
     */
    private AudioTrack audioTrack;

    /**
     * The same action is used for the alarm, the receiver filter and each cancel, with request
     * code 0 every time, so all of them refer to one PendingIntent.
     */
    private final String timeoutAction = "time_action_create_channel_msc";

    /**
     * Fires when the channel alarm expires without a matching CreateDeviceChannelEvent.
     */
    BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (timeoutAction.equals(action)) {
                LogUtils.d("ConfigureVoiceDeviceManager", "receive create channel timeout : " + action);
                // The step is set first so a retry runs CHANNEL_IS_CREATE again, which posts a new
                // MakeLanDeviceOnlineEvent and starts a new 12 second alarm.
                step = ConfigureVoiceDeviceStep.CHANNEL_IS_CREATE;
                retryOrFail(new MSmartError(4081));
            }
        }
    };

    /**
     * 停止配置
     *
     */

    @Override
    public void stopConfigure() {
        // Releasing the track first nulls the audioTrack field, which ends a playback loop that is
        // still running.
        releaseAudioTrack();
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        // Built with the same action and request code as startChannelAlarm, so this cancels the
        // pending channel timeout.
        am.cancel(PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, new Intent(timeoutAction), PendingIntent.FLAG_CANCEL_CURRENT));
        reset(null);
        // Set after reset because reset ends by clearing cancelled; leaving it true makes
        // callbacks still in flight return early until the next startConfigure.
        cancelled = true;
    }

    /**
     * 1.广播PIN发送是否成功
     * 2.UDP应答是否成功
     * 3.是否已经写入过设备ID
     * 4.存入本地数据库,发送配置完成消息
     *
     * @param deviceSsid
     * @param routerSsid
     * @param routerPassWord
     * @param routerBssid
     * @param callback
     */

    @Override
    public void startConfigure(String deviceSsid, String routerSsid, String routerPassWord, String routerBssid, RequestCallback<Bundle> callback) {
        // A null callback is rejected here. An empty password or SSID is accepted, since only null
        // fails with code 4038, and in that case nothing is registered.
        Util.notNull(callback, "startConfigure callBack");
        if (routerPassWord != null && routerSsid != null) {
            // Guarded so that a second start does not register the same subscriber twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            IntentFilter ift = new IntentFilter();
            ift.addAction(timeoutAction);
            // Registered on every start. reset and a successful channel event both unregister it
            // and ignore an already-removed receiver.
            MSmartSDK.getInstance().getAppContext().registerReceiver(timeoutReceiver, ift);
            this.deviceSsid = deviceSsid;
            this.routerSsid = routerSsid;
            this.routerPassword = routerPassWord;
            this.routerBssid = routerBssid;
            this.callback = callback;
            // Cleared so that an earlier stopConfigure does not block this run.
            cancelled = false;
            step = ConfigureVoiceDeviceStep.ENABLE_WIFI;
            runStep();
        } else {
            LogUtils.e("ConfigureVoiceDeviceManager", "start configure failed : " + Code.getCodeMessage(4038));
            Util.callOnFailure(callback, 4038);
        }
    }

    /**
     * Receives UDP broadcast results while the flow is in GET_UDP_RESPONSE; the bundle carries the
     * matching devices and a remainTimes count.
     */
    RequestCallback<Bundle> udpResponseCallback = new RequestCallback<Bundle>() {

        @SuppressWarnings("unchecked")
        @Override
        public void onComplete(Bundle data) {
            ArrayList<DataDevice> deviceList = (ArrayList<DataDevice>) data.getSerializable("result_list");
            int i = data.getInt("remainTimes");
            // A count of 0 or less is handled as a timeout and retries the UDP step with code
            // 4069; a positive count with an empty list does nothing and keeps listening.
            if (i > 0) {
                if (deviceList.size() > 0) {
                    // Without a device SSID, each reply is checked against the expected random
                    // code; when no reply matches, the listener stays registered.
                    if (TextUtils.isEmpty(deviceSsid)) {
                        for (DataDevice device : deviceList) {
                            //【一代盲配】通过RandomCode和UDP返回的RandomCode匹配找出对应的device
                            String randomCode = device.getRandomCode();
                            LogUtils.d("ConfigureVoiceDeviceManager", "get UDP response!randomCode:" + randomCode);
                            // Codes that are empty or made only of '0' characters are skipped.
                            if (!TextUtils.isEmpty(randomCode) && !TextUtils.isEmpty(randomCode.replaceAll("0", ""))) {
                                // The expected code is the hex form of a 16-byte array holding the
                                // seed's first two bytes followed by fourteen zero bytes.
                                byte[] newUdpSeed = new byte[16];
                                System.arraycopy(udpSeed, 0, newUdpSeed, 0, 2);
                                if (randomCode.equals(Util.bytesToHexString(newUdpSeed))) {
                                    ConfigureVoiceDeviceManager.this.device = device;
                                    ConfigureVoiceDeviceManager.this.device.setRandomCode(randomCode);
                                    // Unregistered before the flow moves on, so later broadcasts
                                    // do not select another device.
                                    BroadcastManager.getInstance().unregisterListener(udpResponseCallback);
                                    LogUtils.d("ConfigureVoiceDeviceManager", "get UDP response success!randomCode " + ConfigureVoiceDeviceManager.this.device);
                                    reportProgress();
                                    //判断是否需要识别
                                    if (ConfigureVoiceDeviceManager.this.device.getIdentificationTimeOut() == 0) {
                                        step = ConfigureVoiceDeviceStep.WRITE_DEVICE_ID;
                                        runStep();
                                    } else {
                                        LogUtils.d("ConfigureVoiceDeviceManager", "need identification");
                                    }
                                    // Returning stops the scan at the first matching device.
                                    return;
                                }
                            }
                        }
                    } else {
                        // With an SSID filter in place, the first device in the list is accepted
                        // without a random code check.
                        ConfigureVoiceDeviceManager.this.device = deviceList.get(0);
                        BroadcastManager.getInstance().unregisterListener(udpResponseCallback);
                        LogUtils.d("ConfigureVoiceDeviceManager", "get UDP response success!");
                        reportProgress();
                        //判断是否需要识别
                        if (ConfigureVoiceDeviceManager.this.device.getIdentificationTimeOut() == 0) {
                            step = ConfigureVoiceDeviceStep.WRITE_DEVICE_ID;
                            runStep();
                        } else {
                            LogUtils.d("ConfigureVoiceDeviceManager", "need identification");
                        }
                    }
                }
            } else {
                LogUtils.d("ConfigureVoiceDeviceManager", "get UDP response timeout!");
                // 进入重试流程
                step = ConfigureVoiceDeviceStep.GET_UDP_RESPONSE;
                retryOrFail(new MSmartError(4069));
            }
        }

        @Override
        public void onError(MSmartError error) {
            // The listener is removed before retrying, and runStep registers it again.
            BroadcastManager.getInstance().unregisterListener(udpResponseCallback);
            LogUtils.d("ConfigureVoiceDeviceManager", "get UDP response errror!  errorMsg= " + error.getErrorMsg() + ",errorCode =" + error.getErrorCode());
            step = ConfigureVoiceDeviceStep.GET_UDP_RESPONSE;
            retryOrFail(error);
        }
    };

    /**
     * Each case starts one step and returns. Its callback later sets the next step and calls back
     * in, so at most one step is active at a time.
     */
    void runStep() {
        if (cancelled) {
            return;
        }
        switch (step) {
            case ENABLE_WIFI:
                LogUtils.i("ConfigureVoiceDeviceManager", "start enable wifi");
                WifiConnectivityManager.getInstance().setWifiEnabled(true, new RequestCallback() {

                    @Override
                    public void onComplete(Object data) {
                        LogUtils.d("ConfigureVoiceDeviceManager", "enable wifi success");
                        reportProgress();
                        step = ConfigureVoiceDeviceStep.VOICE_BROADCAST;
                        runStep();
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e("ConfigureVoiceDeviceManager", "enable wifi failed :" + error.toString());
                        notifyFailure(error);
                    }
                });
                break;
            case VOICE_BROADCAST:
                LogUtils.i("ConfigureVoiceDeviceManager", "start send voice package");
                // The sound is played on the helper's task thread, and completion moves on to
                // listening for the UDP reply.
                voiceSession = taskHelper.submitTask(new VoiceSendTask(), new AsyncTaskCallback() {

                    @Override
                    protected void onComplete(Object data) {
                        LogUtils.i("ConfigureVoiceDeviceManager", "send voice package success");
                        reportProgress();
                        step = ConfigureVoiceDeviceStep.GET_UDP_RESPONSE;
                        runStep();
                    }

                    @Override
                    protected void onTaskCancelled() {
                        super.onTaskCancelled();
                    }

                    @Override
                    protected void onError(int errorCode, String errorMessage, Bundle extraData) {
                        super.onError(errorCode, errorMessage, extraData);
                        LogUtils.i("ConfigureVoiceDeviceManager", "send voice package failed");
                        // A failed voice send is passed straight to the caller's onError; it goes
                        // through neither retryOrFail nor reset.
                        callback.onError(new MSmartError(errorCode, errorMessage));
                    }

                });
                break;
            case GET_UDP_RESPONSE:
                LogUtils.i("ConfigureVoiceDeviceManager", "start get udp response");
                // Without a device SSID the filter has no rules.
                BroadcastFilter udpFilter = new BroadcastFilter();
                if (!TextUtils.isEmpty(deviceSsid)) {
                    udpFilter.addRules("SSID", deviceSsid);
                }
                // The listener ends through the remainTimes count its results carry, not through
                // this period argument.
                BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, udpResponseCallback, udpFilter);
                break;
            case WRITE_DEVICE_ID:
                LogUtils.i("ConfigureVoiceDeviceManager", "start write deviceID:" + device.toString());
                // An ID is assigned only when the device still reports the ID that
                // Util.getDeviceId(null, null) returns; otherwise this step is skipped.
                if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
                    TcpManager tcpManager = TcpManager.getInstance();
                    String modifyFinalIP = device.getIP();
                    int modifyFinalPort = device.getPort();
                    byte type = (byte) device.getType();
                    String ssid = device.getSSID();
                    String sn = device.getSN();
                    DataBodyNetAssignDevIDRequest bodyRequest = new DataBodyNetAssignDevIDRequest();
                    // The new ID is derived from the device's SSID and serial number.
                    bodyRequest.mDeviceID = Util.getDeviceId(ssid, sn);
                    bodyRequest.mDeviceSN = sn;
                    // Message type 67, addressed to the default ID that the device still has.
                    DataMessageAppliances dataRequest = new DataMessageAppliances(type, Util.getDeviceId(null, null), (byte) 0,
                            (short) 0, (short) 67);
                    dataRequest.mDataBody = bodyRequest;
                    // TCP request to the device's own IP and port, with a 5000 ms timeout.
                    tcpManager.send(modifyFinalIP, modifyFinalPort, 5000, dataRequest, new RequestCallback() {

                        @Override
                        public void onComplete(Object data) {
                            DataMessageAppliances response = (DataMessageAppliances) ((Bundle) data).getSerializable(Code.BUNDLE_KEY_DATA);
                            LogUtils.d("ConfigureVoiceDeviceManager",
                                    "write deviceID success : deviceID="
                                            + response.mDeviceID
                                            + "\nresponse = "
                                            + response.toString());
                            device.setDeviceId(response.mDeviceID);
                            reportProgress();
                            step = ConfigureVoiceDeviceStep.GET_AO_INFORMATION;
                            runStep();
                        }

                        @Override
                        public void onError(MSmartError error) {
                            LogUtils.e("ConfigureVoiceDeviceManager", "write deviceId failed : " + error.toString());
                            // A failed write goes back to GET_UDP_RESPONSE, so a retry waits for a
                            // new broadcast instead of resending the TCP message.
                            step = ConfigureVoiceDeviceStep.GET_UDP_RESPONSE;
                            retryOrFail(new MSmartError(4034));
                        }
                    });
                } else {
                    // The device already has an ID of its own, so the flow goes straight to the A0
                    // step.
                    LogUtils.d("ConfigureVoiceDeviceManager", "no need to write deviceId : " + device.getHexDeviceId());
                    reportProgress();
                    step = ConfigureVoiceDeviceStep.GET_AO_INFORMATION;
                    runStep();
                }
                break;
            case GET_AO_INFORMATION:
                LogUtils.d("ConfigureVoiceDeviceManager", "configure type " + device.getConfigureType() + " 如果为第一代配网，则获取A0;" +
                        "如果为第二代配网，则下一步");
                // Type 0 queries A0 information, type 1 skips to the channel step, and any other
                // value is logged and handled like type 0.
                switch (device.getConfigureType()) {
                    case 0:
                        requestA0Information();
                        break;
                    case 1:
                        reportProgress();
                        step = ConfigureVoiceDeviceStep.CHANNEL_IS_CREATE;
                        runStep();
                        break;
                    default:
                        LogUtils.w("ConfigureVoiceDeviceManager", "configure type invalid!");
                        requestA0Information();
                        break;
                }
                break;
            case CHANNEL_IS_CREATE:
                startChannelAlarm();
                break;
            case INSERT_SQLITE: {
                LogUtils.i("ConfigureVoiceDeviceManager", "insert device to sql");
                // Read from shared preferences, with DataFamily.INVALID_FAMILY_ID when no current
                // family is stored.
                Long familyId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
                        Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID);
                DataDevice device = this.device;
                LogUtils.i("ConfigureVoiceDeviceManager", "insert device : " + device.toString() + "  familyId" + familyId);
                DBManager.getInstance().getDeviceDB().insertDevice(familyId, device.getDeviceEntity(), device.isActivated());
                // Set before reportProgress so the bundle reports completion and reportProgress
                // then calls reset.
                finished = true;
                reportProgress();
                break;
            }
            case REMOVE_DEVICE_CHANNEL:
                // The step after this one is started by the RemoveDeviceChannelSuccessEvent
                // handler, which begins a new channel alarm.
                EventBus.getDefault().post(new RemoveDeviceChannelEvent(device));
                break;
            default:
                break;
        }
    }

    /**
     * Encodes the router credentials into 16-bit PCM with the native SoundAuthentication encoder
     * and streams it through an AudioTrack.
     */
    class VoiceSendTask extends CallableTask<Integer, Void> {

        @Override
        protected void onCancel() {
            super.onCancel();
        }

        @Override
        public AsyncTaskResult<Void> call() {
            byte[] buff_ssid;
            byte[] buff_pass;
            String ssid;
            String password;
            try {
                // The text is turned into bytes with the platform charset and decoded back as
                // UTF-8; an unsupported charset fails the task with 4089.
                buff_ssid = routerSsid.getBytes();
                buff_pass = routerPassword.getBytes();
                ssid = new String(buff_ssid, "utf-8");
                password = new String(buff_pass, "utf-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return getFailureTaskResult(4089, Code.getCodeMessage(4089), null);
            }
            // The payload joins a fixed prefix, the SSID and the password with the "::div::"
            // separator.
            String str = "15923456789" + "::div::" + ssid
                    + "::div::" + password;
            //编码
            short[] pcm_data = soundAuthenticator.nativeEncodeStrToPcm(str);
            // A null result from the encoder fails the task with 4089, and nothing is played.
            if (pcm_data == null) {
                LogUtils.e("ConfigureVoiceDeviceManager", "encode error");
                return getFailureTaskResult(4089, Code.getCodeMessage(4089), null);
            }
            LogUtils.d("ConfigureVoiceDeviceManager", "pcm_data len = " + pcm_data.length);

            // 16 kHz mono 16-bit stream mode on the music stream; the encoded data is assumed to
            // use this format.
            int sampleRate = 16000;
            int channel = AudioFormat.CHANNEL_OUT_MONO;
            int samplebit = AudioFormat.ENCODING_PCM_16BIT;
            int mode = AudioTrack.MODE_STREAM;
            int type = AudioManager.STREAM_MUSIC;

            // The minimum buffer size is in bytes; the track is created only when none exists and
            // is reused otherwise.
            int bufsize = AudioTrack.getMinBufferSize(sampleRate, channel, samplebit);
            if (audioTrack == null) {
                audioTrack = new AudioTrack(type, sampleRate, channel, samplebit, bufsize, mode);
            }
            // Bytes are halved into 16-bit samples because the writes below take short offsets and
            // counts.
            int shortbufsize = bufsize / 2;
            //播放
            final AudioTrack track = audioTrack;
            track.play();
            // Writes full chunks, then the remainder. For example, with 640 shorts per chunk and
            // 1500 samples, i = 0 and 1 write 640 each, i = 2 writes 220, and i = 3 stops because
            // 1920 is not below 1500.
            for (int i = 0; i * shortbufsize < pcm_data.length && audioTrack == track; ++i) {
                if ((pcm_data.length - i * shortbufsize) >= shortbufsize) {
                    track.write(pcm_data, i * shortbufsize, shortbufsize);
                } else {
                    track.write(pcm_data, i * shortbufsize, pcm_data.length - i * shortbufsize);
                }
            }
            // The track is released after the last write, so the next broadcast creates a new one.
            releaseAudioTrack();
            return getSuccessTaskResult(null, null);
        }
    }


    /**
     * flush discards audio not yet played before stop, and the null lets VoiceSendTask see that
     * playback was ended.
     */
    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.flush();
            audioTrack.stop();
            audioTrack = null;
        }
    }

    /**
     * Sends a type 32 query to the device. It sets sub-type and protocol version from the reply,
     * then moves on to the channel step.
     */
    private void requestA0Information() {
        LogUtils.i("ConfigureVoiceDeviceManager", "start get a0 information");
        // With no device, nothing is sent and no callback is called, so the flow does not move on.
        if (device != null) {
            byte type = (byte) device.getType();
            String deviceId = device.getHexDeviceId();
            TcpManager tcpManager = TcpManager.getInstance();
            String modifyFinalIP = device.getIP();
            int modifyFinalPort = device.getPort();
            DataMessageAppliances dataRequest = new DataMessageAppliances(type, deviceId, device.getProtocolVersion(),
                    device.getSubType(), (short) 32);
            DataBodyDevGetInformationRequest bodyRequest = new DataBodyDevGetInformationRequest();
            dataRequest.mDataBody = bodyRequest;
            tcpManager.send(modifyFinalIP, modifyFinalPort, 5000, dataRequest, new RequestCallback() {

                @Override
                public void onComplete(Object data) {
                    DataMessageAppliances response = (DataMessageAppliances) ((Bundle) data)
                            .getSerializable(Code.BUNDLE_KEY_DATA);
                    LogUtils.d("ConfigureVoiceDeviceManager", "get a0 information success : response = " + response.toString());
                    try {
                        // A reply body of another type throws ClassCastException, which retries
                        // this step with code 4032.
                        DataBodyDevGetInformationResponse bodyResponse = (DataBodyDevGetInformationResponse) response.mDataBody;
                        device.setSubType(bodyResponse.mDeviceSubType);
                        device.setProtocolVersion(response.mDeviceProtocol);
                        step = ConfigureVoiceDeviceStep.CHANNEL_IS_CREATE;
                        runStep();
                    } catch (ClassCastException e) {
                        LogUtils.e("ConfigureVoiceDeviceManager", "getA0Information failed : " + e.toString());
                        step = ConfigureVoiceDeviceStep.GET_AO_INFORMATION;
                        retryOrFail(new MSmartError(4032));
                    }
                }

                @Override
                public void onError(MSmartError error) {
                    LogUtils.e("ConfigureVoiceDeviceManager", "get a0 information failed : " + error.toString());
                    // Code 4032 is taken as an unanswered A0 query, so the flow goes on with
                    // sub-type and protocol version set to 0; any other error retries this step.
                    if (error.getErrorCode() == 4032) { //如果是A0无应答就用默认值...
                        LogUtils.w("ConfigureVoiceDeviceManager", "a0 has no response,set value by default(0)");
                        device.setSubType((short) 0);
                        device.setProtocolVersion((byte) 0);
                        step = ConfigureVoiceDeviceStep.CHANNEL_IS_CREATE;
                        runStep();
                    } else {
                        step = ConfigureVoiceDeviceStep.GET_AO_INFORMATION;
                        retryOrFail(error);
                    }
                }
            });
        }

    }


    /**
     * Starts the channel step. channelCreating opens the CreateDeviceChannelEvent handler, and the
     * event asks the SDK to bring the device online over the LAN.
     */
    private void startChannelAlarm() {

        LogUtils.i("ConfigureVoiceDeviceManager", "create transport channel");
        channelCreating = true;
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(device));
        LogUtils.d("ConfigureVoiceDeviceManager", "start alarm time : " + timeoutAction);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent localIntent = new Intent(timeoutAction);
        // FLAG_CANCEL_CURRENT with the same action and request code replaces any earlier alarm, so
        // only the latest timeout is pending.
        PendingIntent pi = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, localIntent
                , PendingIntent.FLAG_CANCEL_CURRENT);
        // Fires 12000 ms from now on the wall clock and wakes the device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 12000L, pi);

    }

    /**
     * Handles the result of the channel request, but only while channelCreating is set and only
     * for a device whose serial number matches, ignoring case.
     */
    public void onEventMainThread(CreateDeviceChannelEvent event) {
        if (channelCreating) {
            LogUtils.d("ConfigureVoiceDeviceManager", "receive CreateDeviceChannelEvent : " + event.toString());
            boolean success = event.isSuccess();
            DataDevice eventDevice = event.getDataDevice();
            if (device.getSN().equalsIgnoreCase(eventDevice.getSN())) {
                // cancel alarm, and remove receiver only on success since a retry starts a new alarm
                LogUtils.d("ConfigureVoiceDeviceManager", "cancel alarm time : " + timeoutAction);
                AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext()
                        .getSystemService(Context.ALARM_SERVICE);
                Intent localIntent = new Intent(timeoutAction);
                PendingIntent pi = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), 0, localIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                // The alarm is cancelled on both success and failure, since the failure path
                // starts a new one through the remove-channel step.
                am.cancel(pi);
                try {
                    if (success && timeoutReceiver != null)
                        MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtils.d("ConfigureVoiceDeviceManager", "unregisterReceiver success!");
                }

                // On success, the device from the event replaces the local one, progress is
                // reported for the channel step, and the flow moves on to storage.
                if (success) {
                    device = eventDevice;
                    reportProgress();
                    step = ConfigureVoiceDeviceStep.INSERT_SQLITE;
                    runStep();
                } else {
                    //创建连接失败，要取消创建中的
                    step = ConfigureVoiceDeviceStep.REMOVE_DEVICE_CHANNEL;
                    // Up to three retries each post RemoveDeviceChannelEvent; after that,
                    // notifyFailure ends the flow with code 4081.
                    retryOrFail(new MSmartError(4081));
                }
                // Cleared after handling, so a repeated event for the same device is ignored until
                // startChannelAlarm sets the flag again.
                channelCreating = false;
            }
        }
    }

    /**
     * Checks neither the step nor channelCreating, so any such event received while subscribed
     * starts a new channel attempt.
     */
    public void onEventMainThread(RemoveDeviceChannelSuccessEvent event) {
        LogUtils.d("ConfigureVoiceDeviceManager", "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
        startChannelAlarm();
    }


    /**
     * Starts from retryCount 0: failures one to three rerun the step with counts 1, 2 and 3, and
     * the fourth calls notifyFailure with this error.
     */
    void retryOrFail(MSmartError error) {
        if (cancelled) {
            LogUtils.w("ConfigureVoiceDeviceManager", "task is cancelled,no need to retry");
            return;
        }
        if (retryCount >= 3) {
            notifyFailure(error);
        } else {
            retryCount++;
            LogUtils.i("ConfigureVoiceDeviceManager", "retry :" + step + "  times:" + retryCount);
            runStep();
        }
    }

    /**
     * Called after a step succeeds, before the step field is advanced, so the bundle describes the
     * step just completed.
     */
    void reportProgress() {
        if (cancelled) {
            return;
        }
        // A completed step resets the counter, so retries never carry over to the next step.
        retryCount = 0;
        if (callback != null) {
            Bundle data = new Bundle();
            data.putInt("configure_device_total_step", totalSteps);
            // One-based: the first enum constant reports step 1.
            data.putInt("configure_device_current_step", step.ordinal() + 1);
            data.putString("configure_device_description", step.toString());
            data.putBoolean("configure_device_is_finished", finished);
            // The device is added only when the current step's ordinal is above that of
            // ConfigureSoftApDeviceStep.GET_BASE_INFORMATION.
            if (step.ordinal() > ConfigureSoftApDeviceStep.GET_BASE_INFORMATION.ordinal())
                data.putSerializable("configure_device_device", device);
            callback.onComplete(data);
        }
        // After the final bundle, reset releases listeners and clears state for a later run.
        if (finished) {
            reset(null);
        }
    }

    /**
     * Tears everything down first, then reports the error to the caller whether the reset succeeds
     * or fails.
     */
    void notifyFailure(final MSmartError error) {
        LogUtils.e("ConfigureVoiceDeviceManager", "call on failure : " + error.toString() + "   start reconnect router ap : " + routerSsid);
        reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                // This is the caller's callback field, which reset leaves in place, so the error
                // still reaches it.
                Util.callOnFailure(callback, error);
            }

            @Override
            public void onError(MSmartError e) {
                Util.callOnFailure(callback, error);
            }
        });
    }

    /**
     * The parameter shadows the callback field. The field and deviceSsid are left as they are;
     * router credentials, retry count, finished, the channel flag and device are cleared.
     */
    public void reset(RequestCallback<Void> callback) {
        LogUtils.d("ConfigureVoiceDeviceManager", "start reset");
        // unregister the event bus
        EventBus.getDefault().unregister(this);

        // An IllegalArgumentException here means the receiver was not registered, for example
        // after a successful channel event.
        try {
            if (timeoutReceiver != null)
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(timeoutReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils.d("ConfigureVoiceDeviceManager", "unregisterReceiver success!");
            // Nothing need to be handled here. This exception only means the
            // receiver has not been registered.
        }
        // Held true while TCP, Wi-Fi and UDP are stopped, so any runStep, retryOrFail or
        // reportProgress reached during these calls returns early.
        cancelled = true;
        // stop TCP, Wi-Fi & UDP
        TcpManager.getInstance().reset(null);
        WifiConnectivityManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(udpResponseCallback);
        LogUtils.d("ConfigureVoiceDeviceManager", "reset success");
        // clean the wifi configuration information
        routerSsid = null;
        routerPassword = null;
        routerBssid = null;
        // reset the retryCount and state
        retryCount = 0;
        finished = false;
        device = null;
        channelCreating = false;
        // Cleared again so a later run can proceed; stopConfigure sets it back to true after this
        // returns.
        cancelled = false;
        LogUtils.d("ConfigureVoiceDeviceManager", "clean info");
        // Notifies the parameter, not the field; callers that pass null get no notification.
        Util.callOnSuccess(callback, null);
    }
}
