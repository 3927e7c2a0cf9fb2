/*
 * Keeps one device's link open over the local network or the cloud and moves command frames both
 * ways. updateChannel records the LAN endpoint and starts a HeartBeatTask on lanClient; that task
 * connects through connectLan and sends a heartbeat about every 10 s. LanSendRequest and
 * WanSendRequest send frames over TCP or over an HTTP post. onReceive decrypts each incoming LAN
 * frame, marks the matching pendingSends record as acked, and drops status reports whose message
 * ID is not newer than the ones kept. Received data and connect or disconnect events go to the
 * receiver and listener as NotifyReceiveRequest tasks on callbackClient. channelTcp is read and
 * changed only under this object's monitor.
 */
package com.branoro.msmartsdk.common.net.socket;

import android.content.Context;
import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.InternalAsyncHandle;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.configure.InternalHandleInterface;
import com.branoro.msmartsdk.common.configure.InternalRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetAppliances;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.IDataHeaderAppliances;
import com.branoro.msmartsdk.common.event.CreateDeviceChannelEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.ApplianceTransparentSendResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class DeviceChannel implements IDataHeaderAppliances, IReceiver, OnChannelTcpListener {
    //消息ID过期时间 3min
    private final int heartbeatTimeout = 3 * 60 * 1000;

    /**
     * A private copy of the caller's device, so endpoint changes here stay local. getDevice is
     * synchronized, but the setters called on the result are not.
     */
    private DataDevice device;
    private Context context;
    private ChannelTcp channelTcp;
    /**
     * Makes onConnected notify only once. onDisconnected clears it after it has notified.
     */
    private AtomicBoolean connected;
    private OnChannelTcpListener listener;
    private AtomicReference<DataMessageAppliances> lastMessage = new AtomicReference<>();
    /**
     * Set to the ID of each status report that is passed on, and reset to 0 on release and
     * disconnect; it is otherwise only logged.
     */
    private int lastReportedMessageId = 0;
    //保存消息ID和时间map
    private ConcurrentHashMap<Integer, Long> messageIdMap = new ConcurrentHashMap<>();
    /**
     * Records of LAN sends that are waiting for a reply, keyed by the nanoTime at which each
     * record was made. onReceive looks records up by message ID, so the key matters only for
     * removing a record.
     */
    private ConcurrentHashMap<Long, SendRecord> pendingSends;

    private IReceiver receiver;
    private InternalClient lanClient;
    /**
     * Runs the NotifyReceiveRequest tasks that hand received bytes and connection events to
     * receiver and listener; lanClient runs the heartbeat, and cancelling it stops that loop.
     */
    private InternalClient callbackClient;

    /**
     * The IP and port are cleared, so no LAN channel counts as ready until updateChannel gives an
     * endpoint.
     */
    public DeviceChannel(Context context, DataDevice device, OnChannelTcpListener listener, IReceiver receiver) {
        this.device = new DataDevice(device);
        this.device.setIP("");
        this.device.setPort(0);
        this.listener = listener;
        this.context = context;
        this.receiver = receiver;
        this.connected = new AtomicBoolean();
        this.pendingSends = new ConcurrentHashMap<>();
        this.lanClient = new InternalClient(true);
        this.callbackClient = new InternalClient(false);
    }

    public synchronized DataDevice getDevice() {
        return device;
    }

    /**
     * Returns the live map that onReceive prunes and fills, not a copy; any change a caller makes
     * affects which status reports get through.
     */
    public ConcurrentHashMap<Integer, Long> getMessageIdMap() {
        return this.messageIdMap;
    }

    /**
     * Does nothing when a healthy TCP channel to this exact ip and port already exists. Otherwise
     * the endpoint must be stored before the new HeartBeatTask is built, because the task copies
     * IP and port in its constructor. Cancelling lanClient first stops the heartbeat that still
     * targets the old endpoint.
     */
    public void updateChannel(String ip, int port) {
        if (!isLanChannelReady(ip, port)) {
            getDevice().setIP(ip);
            getDevice().setPort(port);
            lanClient.cancelAllRequests();
            lanClient.execute(context, new HeartBeatTask(new InternalAsyncHandle() {
                @Override
                public void onSuccess(Bundle response) {
                }

                @Override
                public void onFailure(Bundle errResponse) {
                }

                @Override
                public void onCancel() {
                    super.onCancel();

                    LogUtils.i("DeviceChannel", "heart beat task has been cancelled : sn = " + getDevice().getSN() + " | ip = " + getDevice().getIP());
                }
            }));
        }
    }

    /**
     * The request copies the device's IP and port when it is built, so build it after
     * updateChannel. With this form, the failure and success bundles carry a null device ID.
     */
    public InternalRequest getLanRequest(InternalHandleInterface handle, int timeout, int messageId, byte[] data) {
        return new LanSendRequest(handle, timeout, messageId, data);
    }

    public InternalRequest getLanRequest(InternalHandleInterface handle, int timeout, int messageId, byte[] data, String deviceId) {
        return new LanSendRequest(handle, timeout, messageId, data, deviceId);
    }

    /**
     * Without a message ID the field stays 0. Failure bundles then carry 0, while success bundles
     * carry the ID taken from the reply.
     */
    public InternalRequest getWanRequest(InternalHandleInterface handle, String data) {
        return new WanSendRequest(handle, data, getDevice().getDecDeviceId());
    }

    public InternalRequest getWanRequest(InternalHandleInterface handle, String data, int messageId) {
        return new WanSendRequest(handle, data, getDevice().getDecDeviceId(), messageId);
    }

    public boolean isConnected() {
        return connected.get();
    }

    /**
     * Returns 1 when the bytes are null or cannot be decrypted, and 0 otherwise, also for frames
     * it drops. Being synchronized, it runs one frame at a time and never alongside connectLan's
     * locked check or closeChannel.
     */
    @Override
    public synchronized int onReceive(byte[] bytes) {
        if ((bytes == null)) {
            LogUtils.e("DeviceChannel", "receive bytes invalid ");
            return 1;
        }
        SecurityUtils securityUtils = new SecurityUtils();
        DataMessageAppliances message = securityUtils.getLanDecrypt(bytes);
        if (message == null) {
            LogUtils.e("DeviceChannel", "onReceive parse bytes failed :" + Util.bytesToSpaceHexString(bytes));
            return 1;
        }
        // Frames of this type end here with 0; they are not logged, do not mark an ack and do not
        // reach the receiver.
        if (message.mMessageType == -32645) return 0;
        LogUtils.d("Receive : " + Util.bytesToSpaceHexString(new BodyManager().parcel(message))
                + "\nMessageId : " + message.mMessageId);

        // Only these two types go through the newest-ID filter; every other type is passed on
        // without it.
        if (message.mMessageType == 0x40 || message.mMessageType == 0x44) {
            long curTime = System.currentTimeMillis();
            //删除过期的messageId
            for (Map.Entry<Integer, Long> entry : messageIdMap.entrySet()) {
                if ((curTime - entry.getValue()) > heartbeatTimeout) {
                    messageIdMap.remove(entry.getKey());
                }
            }

            //判断消息ID是否为最新消息
            boolean isNewestMessageId = true;
            // A report counts as newest only if its ID is greater than every ID still kept; an
            // empty map accepts any ID. Example: with {5, 7} kept, ID 6 is dropped and ID 8 is
            // passed on and added. Once 7 is older than 180000 ms and pruned, 6 would pass.
            if (messageIdMap.size() > 0) {
                for (Map.Entry<Integer, Long> entry : messageIdMap.entrySet()) {
                    if (entry.getKey() >= message.mMessageId) {
                        isNewestMessageId = false;
                        break;
                    }
                }
            }

            if (!isNewestMessageId) { //不是最新数据,丢弃不上报
                // The logged ID is the last one passed on, not the ID of the report being dropped.
                LogUtils.e("DeviceChannel", "do not report device status : messageId = " + lastReportedMessageId);
            } else {//是最新数据,上报数据
                messageIdMap.put(message.mMessageId, curTime);
                LogUtils.d("DeviceChannel", "report device status : messageId = " + message.mMessageId);
                lastReportedMessageId = message.mMessageId;
                notifyReceive(bytes);
            }
        } else if (message.mMessageType == -32736) {   //将应答状态置true
            // Only the first record with a matching ID is marked. The LanSendRequest waiting on
            // that flag then reports success, and the reply itself is still passed to the
            // receiver.
            for (SendRecord send : pendingSends.values()) {
                if (send.messageId == message.mMessageId) {
                    send.acked.set(true);
                    break;
                }
            }

            notifyReceive(bytes);
        } else {
            // Same matching as for the type above: any other frame type also acks a waiting send
            // with the same message ID.
            for (SendRecord send : pendingSends.values()) { //将应答状态置true
                if (send.messageId == message.mMessageId) {
                    send.acked.set(true);
                    break;
                }
            }
            notifyReceive(bytes);
        }
        return 0;
    }

    /**
     * The bundle holds the raw received bytes as they arrived, not the decrypted message;
     * callOnSuccess in NotifyReceiveRequest hands them to receiver.onReceive.
     */
    private void notifyReceive(byte[] bytes) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(Code.BUNDLE_KEY_DATA, bytes);
        NotifyReceiveRequest notifyRequest = new NotifyReceiveRequest(new InternalAsyncHandle() {
            @Override
            public void onSuccess(Bundle response) {
                if (receiver != null)
                    receiver.onReceive(response.getByteArray(Code.BUNDLE_KEY_DATA));
            }

            @Override
            public void onFailure(Bundle errResponse) {
            }
        }, bundle);
        callbackClient.execute(context, notifyRequest);
    }

    /**
     * Clearing pendingSends means a reply arriving later finds no record. A LanSendRequest still
     * waiting then times out with error 4032. connected is not reset here; only onDisconnected
     * clears it.
     */
    public void releaseLanChannel() {
        lanClient.cancelAllRequests();
        closeChannel();
        pendingSends.clear();
        lastMessage.set(null);
        lastReportedMessageId = 0;
        getDevice().setIP("");
        getDevice().setPort(0);
        LogUtils.d("DeviceChannel", "release lan channel : sn = " + getDevice().getSN() + " | device: " + getDevice().toString());
    }

    /**
     * Only resets the reported-ID marker; messageIdMap is kept, so old IDs go on blocking reports
     * until they age out.
     */
    public void releaseWanChannel() {
        lastReportedMessageId = 0;
        LogUtils.d("DeviceChannel", "release wan channel : sn = " + getDevice().getSN() + " | device: " + getDevice().toString());
    }

    public void release() {
        releaseLanChannel();
        releaseWanChannel();
    }

    /**
     * True only with an existing ChannelTcp, matched to this ip and port, whose isOk check passes.
     */
    private synchronized boolean isLanChannelReady(String ip, int port) {
        return (channelTcp != null) && channelTcp.match(ip, port) && channelTcp.isOk();
    }

    /**
     * The ready check and the creation of channelTcp happen under the lock, so one ChannelTcp is
     * made and then reused. init runs outside the lock, so synchronized methods are not held up
     * while it runs. A nonzero init result counts as failure and releases all LAN state; the
     * receiver is attached only after init returns 0.
     */
    private boolean connectLan(String ip, int port) {
        ChannelTcp channel = null;
        boolean result = true;
        synchronized (this) {
            if (isLanChannelReady(ip, port))
                return true;
            if (channelTcp == null) {
                channelTcp = new ChannelTcp(getDevice().getSN(), this);
            }
            channel = channelTcp;
        }

        if (channel.init(ip, port) != 0) {
            LogUtils.e("DeviceChannel", "create lan channel failed: IP = " + ip + " | Port = " + port + " | sn = " + getDevice().getSN());
            releaseLanChannel();
            result = false;
        } else {
            LogUtils.d("DeviceChannel", "create lan channel success: IP = " + ip + " | Port = " + port + " | sn = " + getDevice().getSN());
        }

        if (result) {
            channel.setReceiver(this);
        }

        return result;
    }

    /**
     * Detaches this object as receiver and drops the reference, so the next connectLan builds a
     * fresh ChannelTcp.
     */
    private synchronized void closeChannel() {
        if (channelTcp != null) {
            channelTcp.setReceiver(null);
            channelTcp = null;
        }
    }

    /**
     * The channel is read under the lock but sent on outside it. A result of 0 from send means
     * success, and any other value means failure.
     */
    private boolean sendLan(byte[] bytes) {
        ChannelTcp channel = null;
        synchronized (this) {
            if (channelTcp == null) {
                LogUtils.d("DeviceChannel", "send lan data failed: channel is null");
                return false;
            }
            channel = channelTcp;
        }

        int result = channel.send(bytes);

        return result == 0;
    }

    //构造心跳数据
    private byte[] buildHeartBeatData() {
        return Util.parcel(new DataMessageAppliances(getDevice().getType(),
                getDevice().getHexDeviceId(), (short) 123).setDataBody(new DataBodyNetAppliances()), true);
    }

    /**
     * connected is set before the task is queued, so further onConnected calls are ignored until
     * onDisconnected clears it. The event is posted only when a listener is set.
     */
    @Override
    public void onConnected(String sn, String ip, int port) {
        if (!connected.get()) {
            connected.set(true);
            Bundle bundle = new Bundle();
            bundle.putString("sn", sn);
            bundle.putString("ip", ip);
            bundle.putInt("port", port);
            NotifyReceiveRequest notifyRequest = new NotifyReceiveRequest(new InternalAsyncHandle() {
                @Override
                public void onSuccess(Bundle response) {
                    LogUtils.d("DeviceChannel", "Socket create onConnected success");
                    if (listener != null) {
                        EventBus.getDefault().post(new CreateDeviceChannelEvent(true, device));
                        listener.onConnected(response.getString("sn"), response.getString("ip"), response.getInt("port"));
                    }
                }

                @Override
                public void onFailure(Bundle errResponse) {
                    LogUtils.d("DeviceChannel", "Socket create onConnected onFailure");

                }
            }, bundle);
            callbackClient.execute(context, notifyRequest);
        }
    }

    /**
     * Unlike onConnected, this always queues a task and always posts the disconnect event. The
     * state is cleared inside that task, after this call has returned. The listener is told only
     * if the channel was marked connected, so a disconnect without a prior connect stays silent.
     */
    @Override
    public void onDisconnected(String sn, String ip, int port) {
        Bundle bundle = new Bundle();
        bundle.putString("sn", sn);
        bundle.putString("ip", ip);
        bundle.putInt("port", port);
        NotifyReceiveRequest notifyRequest = new NotifyReceiveRequest(new InternalAsyncHandle() {
            @Override
            public void onSuccess(Bundle response) {
                LogUtils.d("DeviceChannel", "Socket create onDisconnected success");
                EventBus.getDefault().post(new CreateDeviceChannelEvent(false, device));

                lanClient.cancelAllRequests();
                closeChannel();
                lastMessage.set(null);
                lastReportedMessageId = 0;
                pendingSends.clear();
                getDevice().setIP("");
                getDevice().setPort(0);
                if (connected.get()) {
                    connected.set(false);
                    if (listener != null) {
                        listener.onDisconnected(response.getString("sn"), response.getString("ip"), response.getInt("port"));
                    }
                }
            }

            @Override
            public void onFailure(Bundle errResponse) {
                LogUtils.d("DeviceChannel", "Socket create onDisconnected onFailure");

            }
        }, bundle);
        callbackClient.execute(context, notifyRequest);
    }

    /**
     * Sends one encrypted frame over LAN and waits for a frame with the same message ID. ip and
     * port are fixed at construction, so a later updateChannel does not redirect a request that is
     * already built.
     */
    final class LanSendRequest extends InternalRequest {
        private String ip;
        private int port;
        private int timeout;
        private int messageId;
        private byte[] data;
        private AtomicBoolean ready = new AtomicBoolean();
        private String deviceId;

        public LanSendRequest(InternalHandleInterface handle, int timeout, int messageId, byte[] data) {
            super(handle);
            this.ip = getDevice().getIP();
            this.port = getDevice().getPort();
            this.timeout = timeout;
            this.data = data;
            this.messageId = messageId;
            this.ready.set(false);
        }

        public LanSendRequest(InternalHandleInterface handle, int timeout, int messageId, byte[] data, String deviceId) {
            super(handle);
            this.ip = getDevice().getIP();
            this.port = getDevice().getPort();
            this.timeout = timeout;
            this.data = data;
            this.messageId = messageId;
            this.ready.set(false);
            this.deviceId = deviceId;
        }

        @Override
        protected void runRequest() throws Throwable {
            // Connects on demand when the heartbeat has not yet brought up a channel to this
            // endpoint.
            boolean result = isLanChannelReady(ip, port);
            if (!result) {
                result = connectLan(ip, port);
            }

            Bundle bundle = new Bundle();
            if (result) {
                // Records are keyed by their nanoTime start. onReceive finds them by message ID,
                // not by key. The record is in place before the frame goes out, so a reply that
                // comes back at once finds it.
                SendRecord record = new SendRecord(new AtomicBoolean(), messageId);
                // The same boxed key is removed on every path, so no record stays behind after
                // this request ends.
                Long key = record.startNanos;
                pendingSends.put(key, record);
                if (!sendLan(data)) {
                    pendingSends.remove(key);
                    // Error 4031 is used both when the frame cannot be sent and when no channel
                    // can be opened.
                    bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4031));
                    bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
                    bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) messageId);
                    callOnFailed(bundle);
                } else {  //send success
                    // The outgoing frame is decrypted again, only to log it and to return its
                    // body. If that fails, the request reports 4084 even though the frame has
                    // already gone out.
                    DataMessageAppliances messageAppliances = new SecurityUtils().getLanDecrypt(this.data);
                    if (messageAppliances == null) {
                        pendingSends.remove(key);
                        LogUtils.e(TAG, " transparent send failed : code = 4084 | msg = " + Code.getCodeMessage(4084));
                        bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4084));
                        bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
                        bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) messageId);
                        callOnFailed(bundle);
                    } else {
                        byte[] body = new BodyManager().parcel(messageAppliances);
                        LogUtils.i("Send : " + Util.bytesToSpaceHexString(body)
                                + "\nMessageId : " + messageId);
                        //发送后等待超时
                        waitForNextMove(record.acked, timeout);

                        if (record.acked.get()) {
                            pendingSends.remove(key);
                            // On success the bundle carries the body of the frame that was sent,
                            // not the device's reply; the reply goes to the receiver through
                            // onReceive.
                            bundle.putSerializable(Code.BUNDLE_KEY_DATA, body);
                            bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
                            bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) messageId);
                            callOnSuccess(bundle);
                        } else {
                            pendingSends.remove(key);
                            bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4032));
                            bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
                            bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) messageId);
                            callOnFailed(bundle);
                        }
                    }
                }
            } else {
                bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4031));
                bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
                bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) messageId);
                callOnFailed(bundle);
                // Unlike a failed send, a failed connection also tears down the whole LAN state,
                // including the heartbeat.
                releaseLanChannel();
            }
        }
    }

    /**
     * Does no work of its own: running it hands the bundle straight to the handle's onSuccess.
     * This lets delivery happen as a task on callbackClient.
     */
    final class NotifyReceiveRequest extends InternalRequest {
        private Bundle bundle;

        public NotifyReceiveRequest(InternalHandleInterface handle, Bundle bundle) {
            super(handle);
            this.bundle = bundle;
        }

        @Override
        protected void runRequest() throws Throwable {
            callOnSuccess(bundle);
        }
    }

    /**
     * Sends the frame as a cloud transparent-send call and turns the HTTP result into the same
     * bundle shape that LanSendRequest produces.
     */
    final class WanSendRequest extends InternalRequest {
        private String data;
        private String deviceId;
        private int messageId;

        public WanSendRequest(InternalHandleInterface handle, String data, String deviceId) {
            super(handle);
            this.data = data;
            this.deviceId = deviceId;
        }

        public WanSendRequest(InternalHandleInterface handle, String data, String deviceId, int messageId) {
            super(handle);
            this.data = data;
            this.deviceId = deviceId;
            this.messageId = messageId;
        }

        @Override
        protected void runRequest() throws Throwable {
            BaseJsonHttpResponseHandler handler = new BaseJsonHttpResponseHandler<ApplianceTransparentSendResult>(new TypeToken<BaseResult<ApplianceTransparentSendResult>>() {
            }.getType()) {
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<ApplianceTransparentSendResult> response) {
                    Bundle bundle = new Bundle();
                    SecurityUtils securityUtils = new SecurityUtils();
                    // The reply string is decrypted the WAN way, unlike the LAN path.
                    DataMessageAppliances message = securityUtils.getWanDecrypt(response.getResult().getReply());
                    if (message == null) {
                        LogUtils.e(WanSendRequest.this.TAG, " transparent send failed : code = 4084 | msg = " + Code.getCodeMessage(4084));
                        bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4084));
                        bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
                        bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) messageId);
                        WanSendRequest.this.callOnFailed(bundle);
                    } else {
                        byte[] body = new BodyManager().parcel(message);
                        LogUtils.i(WanSendRequest.this.TAG, "receive from wan : " + Util.bytesToSpaceHexString(body));
                        bundle.putByteArray(Code.BUNDLE_KEY_DATA, body);
                        // The success bundle carries the reply's own message ID, while failure
                        // bundles carry the ID given when the request was built.
                        bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) message.mMessageId);
                        bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
                        WanSendRequest.this.callOnSuccess(bundle);
                    }
                }

                @Override
                public void onFailure(MSmartError error) {
                    LogUtils.e(WanSendRequest.this.TAG, " transparent send failed : code = " + error.getErrorCode() + " | msg = " + error.getErrorMsg());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Code.BUNDLE_KEY_ERROR, error);
                    bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
                    bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) messageId);
                    WanSendRequest.this.callOnFailed(bundle);
                }
            };

            try {
                SyncClient.post(Urls.command_appliance_transparent_send, new DeviceRequest().applianceTransparentSend(data, deviceId), handler);
            } catch (MSmartError error) {
                LogUtils.e(TAG, "send by wan failed : " + error.toString());
                Bundle bundle = new Bundle();
                bundle.putSerializable(Code.BUNDLE_KEY_ERROR, error);
                bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
                bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) messageId);
                callOnFailed(bundle);
            }
        }
    }

    /**
     * Keeps the LAN link to one endpoint alive until it is cancelled or something fails. ip, port
     * and sn are copied at construction, so updateChannel starts a new task for a new endpoint.
     * Any connect or send failure ends the loop and releases the LAN channel, so the next
     * updateChannel is needed to start again.
     */
    final class HeartBeatTask extends InternalRequest {
        private String ip;
        private int port;
        private String sn;
        private AtomicBoolean wakeFlag;
        private boolean running = true;

        public HeartBeatTask(InternalHandleInterface handle) {
            super(handle);

            ip = getDevice().getIP();
            port = getDevice().getPort();
            sn = getDevice().getSN();
            wakeFlag = new AtomicBoolean();
        }

        @Override
        protected void runRequest() throws Throwable {
            // Cancellation is checked only at the top of each pass, so a cancel during the wait
            // takes effect on the next pass.
            while (running) {
                if (isCancelled()) {
                    break;
                }

                LogUtils.d(TAG, "send heart loop , isCancelled:" + isCancelled() + " HeartBeatTask:" + this.toString());

                boolean result = isLanChannelReady(ip, port);
                if (!result) {
                    result = connectLan(ip, port);
                }

                if (result) {
                    result = sendLan(buildHeartBeatData());
                    if (!result) {
                        running = false;
                        releaseLanChannel();
                        LogUtils.d(TAG, "send heart beat failed:  sn = " + sn + " | ip=" + ip + " | port = " + port + " | result= " + result + " HeartBeatTask:" + this.toString());
                    } else {
                        LogUtils.d(TAG, "send heart beat success: sn = " + sn + " | ip=" + ip + " | port = " + port + " | result= " + result + " HeartBeatTask:" + this.toString());
                        // waitForNextMove is given wakeFlag and 10 * 1000 ms; this sets the gap
                        // between heartbeats.
                        waitForNextMove(wakeFlag, 10 * 1000);
                    }
                } else {
                    running = false;
                    // releaseLanChannel cancels lanClient's requests, which includes this running
                    // task; running is already false, so the loop ends either way.
                    releaseLanChannel();
                    LogUtils.e(TAG, "check tcp failed:  sn = " + sn + " | ip=" + ip + " | port = " + port + " HeartBeatTask:" + this.toString());
                }
            }
        }
    }

    /**
     * acked is shared between onReceive, which sets it, and the LanSendRequest that waits on it.
     * startNanos also serves as the record's key in pendingSends.
     */
    final class SendRecord {
        AtomicBoolean acked;
        int messageId;
        long startNanos;

        public SendRecord(AtomicBoolean acked, int messageId) {
            this.acked = acked;
            this.messageId = messageId;
            this.startNanos = System.nanoTime();
        }
    }
}
