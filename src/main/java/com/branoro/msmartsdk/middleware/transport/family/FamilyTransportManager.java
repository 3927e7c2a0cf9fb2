/*
 * Keeps one transport channel per appliance serial number (SN) for the signed-in user and sends
 * control frames over LAN or WAN. It also passes incoming frames, online and offline changes and
 * device-ID changes to the SDK transport proxy. initialize reads the stored devices, resets their
 * online flags in the database, builds a DeviceChannel per SN and asks the server for the
 * activation and online state of activated devices. After that, EventBus events, TCP connect
 * callbacks and a periodic UDP broadcast listener update the shared SN-keyed maps. Broadcasts also
 * record the ID each device itself reports; that ID is used for encryption and translated back on
 * receive. initialize must run before any other call, and release undoes it.
 */
package com.branoro.msmartsdk.middleware.transport.family;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.InternalAsyncHandle;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.configure.InternalHandleInterface;
import com.branoro.msmartsdk.common.configure.InternalRequest;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.event.MakeApplianceReactivateEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.PushApplianceStatusReportEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelSuccessEvent;
import com.branoro.msmartsdk.common.event.UpdateLocalDeviceIDEvent;
import com.branoro.msmartsdk.common.event.WifiConnectivityChangeEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.ApplianceBatchInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.socket.DeviceChannel;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.common.net.socket.OnChannelTcpListener;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.ConvertDataDeviceToMap;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.plugin.TransportUtil;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.middleware.transport.ITransportManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FamilyTransportManager implements IReceiver, OnChannelTcpListener, ITransportManager {

    /**
     * Created in initialize; it runs the batch-info request and every LAN and WAN request built by
     * the channels, and release cancels whatever is still pending.
     */
    private InternalClient internalClient;
    /**
     * Only the synchronous failures of sendDataMessage go to this listener; the outcomes of
     * asynchronous sends go to the transport proxy instead.
     */
    private MSmartTransportDataListener dataListener;
    /**
     * Keyed by SN. initDeviceChannels replaces the whole map, so a Wi-Fi reconnect discards every
     * earlier channel and its state.
     */
    private ConcurrentHashMap<String, DeviceChannel> deviceChannelMap;
    /**
     * Keyed by SN and filled from the database or from online events. sendDataMessage uses it as a
     * fallback to find a device by decimal ID, and onReceive uses it to map a reported ID back to
     * the stored one.
     */
    private Map<String, DataDevice> allDeviceMap;
    /**
     * Holds the last known network state; it is compared with each connectivity event so that only
     * real transitions cause work.
     */
    private volatile boolean wifiConnected;
    private Context context;
    /**
     * Kept so that unregisterBroadcast can remove the exact callback instance registered earlier.
     */
    private RequestCallback<Bundle> broadcastCallback;
    private SecurityUtils securityUtils;
    // SN和DeviceID的映射map
    private Map<String, String> devSnRealIdMap = new HashMap<>();
    /**
     * Maps a decimal device ID to its SN. updateDeviceId2 adds the new ID but leaves the old one,
     * so callers still using a superseded ID resolve to the same SN; only release clears the map.
     * devSnRealIdMap above goes the other way, from SN to the ID the device itself last reported.
     */
    private Map<String, String> deviceIdSnMap = new HashMap<>();

    /**
     * Throws NullPointerException when the SDK has no application context. The client and cipher
     * helper are created before EventBus registration so that event handlers find them.
     * wifiConnected is seeded here, so a later connectivity event reporting the same state is
     * ignored.
     */
    public void initialize() {
        context = MSmartSDK.getInstance().getAppContext();
        if (context == null) {
            throw new NullPointerException("MSmartSDK is not initialized !");
        }
        internalClient = new InternalClient(false);
        securityUtils = new SecurityUtils();
        EventBus.getDefault().register(this);
        // The broadcast listener is registered only with a network present; otherwise
        // onEventMainThread(WifiConnectivityChangeEvent) registers it when a connection appears.
        if (WifiConnectivityManager.isNetAvailable(context)) {
            wifiConnected = true;
            registerBroadcast();
        }
        initDeviceChannels();
    }

    /**
     * Rebuilds the device map and the channel map from the database and clears every stored online
     * flag. deviceIdSnMap only gains entries and is never reset here. Called from initialize and
     * on every Wi-Fi reconnect.
     */
    private void initDeviceChannels() {
        allDeviceMap = new ConcurrentHashMap<>();
        for (DataDevice dataDevice : queryAllDevices()) {
            allDeviceMap.put(dataDevice.getSN(), dataDevice);
            deviceIdSnMap.put(dataDevice.getDecDeviceId(), dataDevice.getSN());
        }

        // The device list is queried a second time; these objects, not the ones in allDeviceMap,
        // are what the channels hold, which is why ID updates set both explicitly.
        List<DataDevice> allDeviceList = queryAllDevices();
        List<String> deviceIdList = new ArrayList<>();
        for (DataDevice dataDevice : allDeviceList) {
            DBManager.getInstance().getDeviceDB().updateWanOnlineStatus(dataDevice.getSN(), false);
            DBManager.getInstance().getDeviceDB().updateLanOnlineStatus(dataDevice.getSN(), false);
            // Only activated devices are sent to the server. For example, with three stored
            // devices of which one is activated, the request carries one ID.
            if (dataDevice.isActivated()) {
                deviceIdList.add(dataDevice.getDecDeviceId());
            }
        }

        deviceChannelMap = new ConcurrentHashMap<>();
        for (DataDevice device : allDeviceList) {
            deviceChannelMap.put(device.getSN(), new DeviceChannel(context, device, this, this));
        }
        // No request is made when no stored device is activated.
        if (deviceIdList.size() > 0) {
            internalClient.execute(context, new ApplianceBatchInfoRequest(deviceIdList, new InternalAsyncHandle() {
                @Override
                public void onSuccess(Bundle data) {
                    LogUtils.i("TransportManager", "update device info success : " + data.toString());
                    @SuppressWarnings("unchecked")
                    List<ApplianceInfoGetResult> resultList = (List<ApplianceInfoGetResult>) data.getSerializable("resultList");
                    // Each server result is matched to a stored device by SN. Activation is
                    // written first, then the WAN flag with isAdded true. A notification fires
                    // only if the device's overall online state actually changes.
                    for (ApplianceInfoGetResult appInfo : resultList) {
                        for (DataDevice device : allDeviceList) {
                            if (device.getSN().equals(appInfo.getSn())) {
                                updateActivatedStatus(device.getSN(), appInfo.isActivated());
                                updateWanOnlineStatus2(device.getSN(), appInfo.isOnline(), true);
                                break;
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Bundle error) {
                    // Assumes that the failure bundle holds an MSmartError under BUNDLE_KEY_ERROR,
                    // as ApplianceBatchInfoRequest always puts one there.
                    LogUtils.e("TransportManager", "update device info failed : " + ((MSmartError) error.getSerializable(Code.BUNDLE_KEY_ERROR)).toString());
                }
            }));
        }
    }

    @Override
    public void setDataResponseListener(MSmartTransportDataListener listener) {
        LogUtils.i("setDataResponseListener: " + listener);
        dataListener = listener;
    }

    /**
     * Validates the input, finds the channel, then picks LAN or WAN from the build flags, isWan
     * and the device's online flags. Returns the message ID used, or -1 after reporting the
     * failure to dataListener. The result of a dispatched send arrives later through the proxy.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public int sendDataMessage(String deviceId, short messageId, byte[] data, boolean isWan) {
        LogUtils.d("TransportManager", String.format("SendDataMessage{deviceID: %s,messageID:%s,data:%s,isWan:%s}",
                deviceId, Short.toString(messageId), Util.bytesToHexString(data), Boolean.toString(isWan)));
        // Rejects an empty device ID, a null frame, a frame shorter than 10 bytes or a negative
        // message ID with error 4051.
        if (TextUtils.isEmpty(deviceId) || data == null || data.length < 10 || messageId < 0) {
            LogUtils.e("TransportManager", "send data failed : params is invalid");
            Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4051)));
            return -1;
        }
        // First try: a channel whose device currently carries this decimal ID.
        DeviceChannel deviceChannel = null;
        for (DeviceChannel channel : deviceChannelMap.values()) {
            if (channel.getDevice().getDecDeviceId().equals(deviceId)) {
                deviceChannel = channel;
                break;
            }
        }
        // Second try: map the ID to an SN and find that SN's channel. For example, if SN S moved
        // from ID 100 to 200 and a caller still sends to 100, deviceIdSnMap still holds 100→S, so
        // the channel for S is found.
        if (deviceChannel == null) {
            String deviceSn = null;
            for (String devId : deviceIdSnMap.keySet()) {
                if (devId.equals(deviceId)) {
                    deviceSn = deviceIdSnMap.get(devId);
                    break;
                }
            }
            // If deviceIdSnMap has no entry, allDeviceMap is scanned by current decimal ID.
            if (TextUtils.isEmpty(deviceSn)) {
                for (DataDevice device : allDeviceMap.values()) {
                    if (device.getDecDeviceId().equals(deviceId)) {
                        deviceSn = device.getSN();
                        break;
                    }
                }
            }

            if (TextUtils.isEmpty(deviceSn)) {
                LogUtils.e("TransportManager", "cannot find device in mAllDeviceIdMap by deviceId= " + deviceId);
                Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4063)));
                return -1;
            }

            DataDevice device = null;
            for (DataDevice dataDevice : allDeviceMap.values()) {
                if (dataDevice.getSN().equals(deviceSn)) {
                    device = dataDevice;
                    break;
                }
            }

            // An ID that resolves to no known device, or to one with an empty SN, fails with 4063.
            if (device == null || TextUtils.isEmpty(device.getSN())) {
                LogUtils.e("TransportManager", "cannot find device in allDeviceMap by deviceId= " + deviceId);
                Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4063)));
                return -1;
            }
            for (DeviceChannel deviceChannel1 : deviceChannelMap.values()) {
                if (deviceChannel1.getDevice().getSN().equals(device.getSN())) {
                    deviceChannel = deviceChannel1;
                    break;
                }
            }
        }

        // A missing channel and an offline device both fail with 4056.
        if (deviceChannel == null) {
            LogUtils.e("TransportManager", "cannot find device in deviceChannelMap by deviceId= " + deviceId);
            Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4056)));
            return -1;
        }

        if (!deviceChannel.getDevice().isOnline()) {
            LogUtils.e("TransportManager", "send data failed by deviceId= " + deviceId + "   device is offline");
            Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4056)));
            return -1;
        }

        LogUtils.d("TransportManager", "send data before encrypt = " + Util.bytesToHexString(data));

        // When LAN is built in, isWan forces WAN, and a LAN request falls back to WAN if LAN is
        // offline. In a WAN-only build, isWan is ignored. If WAN is needed but not built in, the
        // error is 4065; with neither transport built in it is 4066.
        if (BuildConfig.isSupportLan) {
            if (isWan) {
                // for wan
                if (BuildConfig.isSupportWan) {
                    if (deviceChannel.getDevice().isWanOnline()) {
                        return sendWanData(deviceChannel, data, messageId);
                    } else {
                        LogUtils.e("TransportManager", "send data failed by deviceId= " + deviceId + "   device is offline");
                        Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4056)));
                        return -1;
                    }
                } else {
                    LogUtils.e("TransportManager", "sdk is not support wan ");
                    Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4065)));
                    return -1;
                }
            } else {
                // for lan
                if (deviceChannel.getDevice().isLanOnline()) {
                    // Encryption uses the ID the device announced in its broadcast when one is
                    // known, and otherwise the stored ID.
                    String devRealID;
                    // 通过 sn 来找到设备的实际 id 用于加密，否则用本地默认的
                    if (devSnRealIdMap.containsKey(deviceChannel.getDevice().getSN()))
                        devRealID = devSnRealIdMap.get(deviceChannel.getDevice().getSN());
                    else
                        devRealID = deviceChannel.getDevice().getDecDeviceId();

                    // The frame is encrypted with the caller's message ID. A zero ID is swapped
                    // for a generated one only after this, so the request and the return value
                    // carry the generated ID.
                    byte[] tmpData = securityUtils.getLanEncrypt(devRealID, (short) 32, messageId, data);
                    if (!deviceChannel.getDevice().getDecDeviceId().equals(devRealID)) {
                        LogUtils.d("TransportManager", "send data by lan, deviceId = " + deviceChannel.getDevice().getDecDeviceId() + ", devRealID = " + devRealID);
                    }
                    if (messageId == 0)
                        messageId = SecurityUtils.getMessageId();

                    LogUtils.d("TransportManager", "send data by lan, encrypt data = " + tmpData + "messageID:" + messageId);
                    // The LAN success handler only logs and forwards no data. This class is given
                    // to every channel as its receiver, and onReceive is what reports incoming
                    // frames.
                    internalClient.execute(context, deviceChannel.getLanRequest(new InternalAsyncHandle() {
                        @Override
                        public void onSuccess(Bundle data) {
                            LogUtils.i("TransportManager", "receive lan success ");
                        }

                        @Override
                        public void onFailure(Bundle error) {
                            // The device ID and message ID are read back from the failure bundle,
                            // not captured from the call. The failure goes to the proxy, not to
                            // dataListener.
                            short messageId = error.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
                            String deviceId = error.getString(Code.BUNDLE_KEY_DEVICE_ID);
                            MSmartError error1 = (MSmartError) error.getSerializable(Code.BUNDLE_KEY_ERROR);
                            Map<String, Object> errorMap = new HashMap<>();
                            errorMap.put(Code.BUNDLE_KEY_MESSAGE_ID, messageId);
                            errorMap.put(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
                            errorMap.put(Code.BUNDLE_KEY_ERROR_CODE, error1.getErrorCode());
                            errorMap.put(Code.BUNDLE_KEY_ERROR_MSG, error1.getErrorMsg());
                            ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifySendDataFail(errorMap);
                            LogUtils.e("TransportManager", "receive lan failed: " + error1.toString());

                        }
                    }, 10000, messageId, tmpData, deviceChannel.getDevice().getDecDeviceId()));
                    // The short message ID is widened to the int return value. A caller that
                    // passed 0 gets the generated ID here.
                    return messageId;
                } else if (BuildConfig.isSupportWan) {
                    if (deviceChannel.getDevice().isWanOnline()) {
                        return sendWanData(deviceChannel, data, messageId);
                    } else {
                        LogUtils.e("TransportManager", "send data failed by deviceId= " + deviceId + "   device is offline");
                        Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4056)));
                        return -1;
                    }
                } else {
                    LogUtils.e("TransportManager", "sdk is not support wan ");
                    Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4065)));
                    return -1;
                }
            }
        } else if (BuildConfig.isSupportWan) {
            if (deviceChannel.getDevice().isWanOnline()) {
                return sendWanData(deviceChannel, data, messageId);
            } else {
                LogUtils.e("TransportManager", "send data failed by deviceId= " + deviceId + "   device is offline");
                Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4056)));
                return -1;
            }
        } else {
            LogUtils.e("TransportManager", "sdk is not support lan and wan ");
            Util.callOnFailureTransportData(dataListener, Util.getErrorMap(deviceId, messageId, new MSmartError(4066)));
            return -1;
        }

    }

    /**
     * WAN counterpart of the LAN branch. It encrypts to a string with the announced or stored ID,
     * swaps a zero message ID after encryption, and returns the ID the request was sent with.
     */
    private short sendWanData(DeviceChannel deviceChannel, byte[] data, short messageId) {
        String devRealID;
        // 通过 sn 来找到设备的实际 id 用于加密，否则用本地默认的
        if (devSnRealIdMap.containsKey(deviceChannel.getDevice().getSN()))
            devRealID = devSnRealIdMap.get(deviceChannel.getDevice().getSN());
        else
            devRealID = deviceChannel.getDevice().getDecDeviceId();

        String tmpData = securityUtils.getWanEncrypt(devRealID, messageId, data);
        if (!deviceChannel.getDevice().getDecDeviceId().equals(devRealID)) {
            LogUtils.d("TransportManager", "send data by wan, deviceId = " + deviceChannel.getDevice().getDecDeviceId() + ", devRealID = " + devRealID);
        }
        if (messageId == 0)
            messageId = SecurityUtils.getMessageId();

        LogUtils.d("TransportManager", "send data by wan, encrypt data = " + tmpData + "messageID:" + messageId);
        internalClient.execute(context, deviceChannel.getWanRequest(new InternalAsyncHandle() {
            @Override
            public void onSuccess(Bundle data) {
                LogUtils.i("TransportManager", "receive wan success : " + data.toString());
                // Unlike onReceive, the device ID from the WAN response is passed upward as it is,
                // without mapping an announced ID back to the stored one.
                byte[] data1 = data.getByteArray(Code.BUNDLE_KEY_DATA);
                short messageId = data.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
                String deviceId = data.getString(Code.BUNDLE_KEY_DEVICE_ID);
                notifyDataSuccess(deviceId, data1, messageId);
            }

            @Override
            public void onFailure(Bundle error) {
                short messageId = error.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
                String deviceId = error.getString(Code.BUNDLE_KEY_DEVICE_ID);
                // Assumes that every failure bundle holds an MSmartError; the code and message are
                // split into a map for notifySendDataFail.
                MSmartError error1 = (MSmartError) error.getSerializable(Code.BUNDLE_KEY_ERROR);
                Map<String, Object> errorMap = new HashMap<>();
                errorMap.put(Code.BUNDLE_KEY_MESSAGE_ID, messageId);
                errorMap.put(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
                errorMap.put(Code.BUNDLE_KEY_ERROR_CODE, error1.getErrorCode());
                errorMap.put(Code.BUNDLE_KEY_ERROR_MSG, error1.getErrorMsg());
                ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifySendDataFail(errorMap);
                LogUtils.e("TransportManager", "receive wan failed: " + error1.toString());
            }
        }, tmpData, messageId));
        return messageId;
    }


    /**
     * 收到数据
     * 通过 SN 转换回默认版本统一的 ID
     */
    @Override
    public int onReceive(byte[] data) {
        LogUtils.d("TransportManager", "CALL onReceive!!!");
        DataMessageAppliances statusRecv = Util.parse(data);
        // The parsed header carries the device ID in hex; it is turned into decimal before
        // matching against the announced IDs.
        String recvId = Util.hexToDecString(statusRecv.mDeviceID);
        // 通过 SN 转换回默认版本统一的 ID
        for (String sn : devSnRealIdMap.keySet()) {
            // If a known SN announced this ID, the stored ID for that SN is used instead. For
            // example, if SN S is stored as 100 but announced 200, a frame from 200 is reported as
            // 100, so callers only ever see the stored ID.
            if (devSnRealIdMap.get(sn).equals(recvId) && allDeviceMap.containsKey(sn)) {
                recvId = allDeviceMap.get(sn).getDecDeviceId();
                break;
            }
        }
        // The header is rewritten before re-encoding, so the forwarded bytes carry the same ID as
        // the deviceId argument.
        statusRecv.mDeviceID = Util.decToHexString(recvId);
        notifyDataSuccess(recvId, new BodyManager().parcel(statusRecv), (short) statusRecv.mMessageId);
        // Always returns 0; the frame is handed to the proxy whether or not any ID was translated.
        return 0;
    }

    /**
     * Static, because it uses only the SDK's transport proxy; it packs data, message ID and device
     * ID under the shared bundle keys.
     */
    private static void notifyDataSuccess(String deviceId, byte[] data, short messageId) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put(Code.BUNDLE_KEY_DATA, data);
        resultMap.put(Code.BUNDLE_KEY_MESSAGE_ID, messageId);
        resultMap.put(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifySendDataSuccess(resultMap);
    }

    /**
     * Updates the first channel with a matching SN in memory and in the database; an unknown SN
     * changes nothing.
     */
    private void updateActivatedStatus(String sn, boolean isActivated) {
        for (DeviceChannel channel : deviceChannelMap.values()) {
            if (channel.getDevice().getSN().equals(sn)) {
                channel.getDevice().setActivateStatus(isActivated);
                DBManager.getInstance().getDeviceDB().updateActivateStatus(sn, isActivated);
                LogUtils.i("TransportManager", "update activated status : sn = " + sn + " | isActivated = " + isActivated);
                break;

            }
        }
    }

    /**
     * Does nothing for an SN without a channel. The device's overall online state is read before
     * and after setting the LAN flag, and status 6000 (now online) or 6001 (now offline) is sent
     * only when that state flips. isAdded is copied into the notified map.
     */
    private void updateLanOnlineStatus2(String sn, boolean isOnline, boolean isAdded) {
        if (deviceChannelMap.containsKey(sn)) {
            DeviceChannel deviceChannel = deviceChannelMap.get(sn);
            boolean preStatus = deviceChannel.getDevice().isOnline();
            deviceChannel.getDevice().setLanOnlineStatus(isOnline);
            DBManager.getInstance().getDeviceDB().updateLanOnlineStatus(sn, isOnline);
            LogUtils.i("TransportManager", "update lan online status  sn = " + sn + " | isLanOnline = " + isOnline);
            boolean nowStatus = deviceChannel.getDevice().isOnline();
            // For example, a LAN change that leaves the overall state as it was updates memory and
            // the database but sends no notification.
            if (preStatus != nowStatus) {
                LogUtils.i("TransportManager", "update lan online status and notify  isOnline = " + nowStatus);
                notifyDeviceStatus(nowStatus ? 6000 : 6001, Util.convertDataDeviceToMap(deviceChannel.getDevice(), isAdded));
            }
        }
    }

    /**
     * Same rule as the LAN variant, but the notified map is built field by field. The push message
     * is included only when it is not empty.
     */
    private void updateWanOnlineStatus2(String sn, boolean isOnline, boolean isAdded) {
        if (deviceChannelMap.containsKey(sn)) {
            DeviceChannel deviceChannel = deviceChannelMap.get(sn);
            boolean preStatus = deviceChannel.getDevice().isOnline();
            deviceChannel.getDevice().setWanOnlineStatus(isOnline);
            DBManager.getInstance().getDeviceDB().updateWanOnlineStatus(sn, isOnline);
            LogUtils.i("TransportManager", "update wan online status  sn = " + sn + " | isWanOnline = " + isOnline);
            boolean nowStatus = deviceChannel.getDevice().isOnline();
            if (preStatus != nowStatus) {
                LogUtils.i("TransportManager", "update wan online status and notify  isOnline = " + nowStatus);
                int deviceStatus = nowStatus ? 6000 : 6001;
                DataDevice device = deviceChannel.getDevice();
                Map<String, Object> deviceMap;
                // When the channel has no device, an empty map is sent with the status code.
                if (device == null) {
                    deviceMap = new HashMap<>();
                } else {
                    ConvertDataDeviceToMap converter = new ConvertDataDeviceToMap()
                            .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, device.getName())
                            .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, device.getDecDeviceId())
                            .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE,
                                    Util.convertDeviceTypeToString(device.getType()))
                            .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_SUB_TYPE, device.getSubType())
                            .put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, device.getSSID())
                            .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ADDED, isAdded)
                            .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ACTIVATED, device.isActivated())
                            .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ONLINE, device.isOnline())
                            .put(ConvertDataDeviceToMap.DataDeviceFiled.SN, device.getSN());
                    if (!TextUtils.isEmpty(device.getPushMessage())) {
                        converter.put(ConvertDataDeviceToMap.DataDeviceFiled.PUSH_MESSAGE, device.getPushMessage());
                    }
                    deviceMap = converter.build();
                }
                notifyDeviceStatus(deviceStatus, deviceMap);
            }
        }
    }

    /**
     * Applies a confirmed device ID for an SN. The new ID is added to both ID maps, then written
     * to the channel's device, the database, allDeviceMap and TransportUtil, and code 6006 is sent
     * with the previous and current IDs. The old ID stays in deviceIdSnMap, so sends to it still
     * resolve.
     */
    private void updateDeviceId2(String sn, String deviceId) {
        if (deviceChannelMap.containsKey(sn)) {
            deviceIdSnMap.put(deviceId, sn);
            devSnRealIdMap.put(sn, deviceId);
            DeviceChannel deviceChannel = deviceChannelMap.get(sn);
            String preDeviceId = deviceChannel.getDevice().getDecDeviceId();
            deviceChannel.getDevice().setDeviceId(deviceId);
            DBManager.getInstance().getDeviceDB().updateDeviceId(sn, deviceId);
            if (allDeviceMap.containsKey(sn)) {
                allDeviceMap.get(sn).setDeviceId(deviceId);
            }
            TransportUtil.updateMapDeviceId(deviceId, preDeviceId);

            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("preDeviceId", preDeviceId);
            resultMap.put("curDeviceId", deviceId);
            notifyDeviceStatus(6006, resultMap);
            LogUtils.i("TransportManager", "update deviceId sn=" + sn + " from deviceId = " + preDeviceId + " | to deviceId =" + deviceChannel.getDevice().getDecDeviceId());
        }
    }


    /**
     * Public and lighter than updateDeviceId2: it changes the ID in memory and in the database but
     * leaves both ID maps alone and sends no notification.
     */
    public void updateTransportDeviceId(String sn, String deviceId) {
        if (deviceChannelMap.containsKey(sn)) {
            DeviceChannel deviceChannel = deviceChannelMap.get(sn);
            deviceChannel.getDevice().getDecDeviceId();
            deviceChannel.getDevice().setDeviceId(deviceId);
            DBManager.getInstance().getDeviceDB().updateDeviceId(sn, deviceId);
            if (allDeviceMap.containsKey(sn)) {
                allDeviceMap.get(sn).setDeviceId(deviceId);
            }
        }
    }

    private static void notifyDeviceStatus(int deviceStatus, Map<String, Object> deviceMap) {
        MSmartTransportManagerProxy transportManagerProxy = (MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager();
        transportManagerProxy.notifyStatus(deviceStatus, deviceMap);
    }

    /**
     * XOR is true only when the new state differs from wifiConnected. On connect, the broadcast
     * listener is re-registered and the channels are rebuilt from the database. On loss, only the
     * LAN side of each channel is released, and WAN channels stay up.
     */
    public void onEventMainThread(WifiConnectivityChangeEvent event) {
        LogUtils.d("TransportManager", "WifiConnectivityChangeEvent  isConnected: " + event.isConnected());
        if (wifiConnected ^ event.isConnected()) {
            wifiConnected = event.isConnected();
            if (event.isConnected()) {
                registerBroadcast();
                initDeviceChannels();
            } else {
                unregisterBroadcast();
                releaseLanChannels();
            }
        }
    }

    /**
     * A device no longer in the database is marked LAN-offline with isAdded false and its channel
     * fully released. It leaves both maps only if it is also WAN-offline. A device still stored
     * keeps its channel and loses just the LAN link.
     */
    public void onEventMainThread(MakeLanDeviceOfflineEvent event) {
        LogUtils.d("TransportManager", "receive MakeLanDeviceOfflineEvent : " + event.toString());
        DataDevice device = event.getDevice();
        if (deviceChannelMap.containsKey(device.getSN())) {
            DeviceChannel deviceChannel = deviceChannelMap.get(device.getSN());
            if (!event.isDeviceInSQL()) {
                LogUtils.v("TransportManager", "MakeLanDeviceOfflineEvent remove device : size = " + deviceChannelMap.size());
                updateLanOnlineStatus2(device.getSN(), false, false);
                deviceChannel.release();
                if (!device.isWanOnline()) {
                    deviceChannelMap.remove(device.getSN());
                    allDeviceMap.remove(device.getSN());
                }
            } else {
                deviceChannel.releaseLanChannel();
            }
        }
    }

    /**
     * Creates any missing map entries for the device, then points its channel at the new address.
     * The online flag is not set here; onConnected sets it once TCP connects.
     */
    public void onEventMainThread(MakeLanDeviceOnlineEvent event) {
        LogUtils.d("TransportManager", "receive MakeLanDeviceOnlineEvent : " + event.toString());
        DataDevice device = event.getDevice();
        String ip = device.getIP();
        int port = device.getPort();
        if (!deviceChannelMap.containsKey(device.getSN())) {
            deviceChannelMap.put(device.getSN(), new DeviceChannel(context, device, this, this));
        }
        if (!allDeviceMap.containsKey(device.getSN())) {
            allDeviceMap.put(device.getSN(), event.getDevice());
        }
        if (!deviceIdSnMap.containsKey(device.getDecDeviceId())) {
            deviceIdSnMap.put(device.getDecDeviceId(), device.getSN());
        }
        DeviceChannel channel = deviceChannelMap.get(device.getSN());
        if (channel != null) {
            channel.updateChannel(ip, port);
            // A channel still holding a temporary ID takes the event's ID only when that ID is
            // permanent.
            if (channel.getDevice().isTemporaryDeviceId() && !device.isTemporaryDeviceId()) {
                updateDeviceId2(device.getSN(), device.getDecDeviceId());
            }
            // Any message IDs the channel had recorded are dropped once it points at the new
            // address.
            if (channel.getMessageIdMap() != null) {
                channel.getMessageIdMap().clear();
            }
        }
    }

    /**
     * Only the channel's device, allDeviceMap and the database change; the ID maps and listeners
     * are untouched.
     */
    public void onEventMainThread(UpdateLocalDeviceIDEvent event) {
        DataDevice device = event.getDevice();
        updateTransportDeviceId(device.getSN(), device.getDecDeviceId());
    }

    /**
     * A device no longer in the database is marked WAN-offline with isAdded false, fully released
     * and always removed from both maps. A device still stored loses only its WAN channel and is
     * marked WAN-offline with isAdded true.
     */
    public void onEventMainThread(MakeWanDeviceOfflineEvent event) {
        LogUtils.d("TransportManager", "receive MakeWanDeviceOfflineEvent : " + event.toString());
        DataDevice device = event.getDevice();
        if (deviceChannelMap.containsKey(device.getSN())) {
            DeviceChannel deviceChannel = deviceChannelMap.get(device.getSN());
            if (!event.isDeviceInSQL()) {
                LogUtils.v("TransportManager", "MakeWanDeviceOfflineEvent remove device : size = " + deviceChannelMap.size());
                updateWanOnlineStatus2(device.getSN(), false, false);
                deviceChannel.release();
                deviceChannelMap.remove(device.getSN());
                allDeviceMap.remove(device.getSN());
            } else {
                deviceChannel.releaseWanChannel();
                updateWanOnlineStatus2(device.getSN(), false, true);
            }
        }
    }

    /**
     * Status is applied before any channel is created, so for an SN with no channel yet both
     * updates do nothing.
     */
    public void onEventMainThread(MakeWanDeviceOnlineEvent event) {
        LogUtils.d("TransportManager", "receive MakeWanDeviceOnlineEvent : " + event.toString());
        DataDevice device = event.getDevice();
        updateActivatedStatus(device.getSN(), device.isActivated());
        updateWanOnlineStatus2(device.getSN(), true, true);
        if (!deviceChannelMap.containsKey(device.getSN())) {
            deviceChannelMap.put(device.getSN(), new DeviceChannel(context, device, this, this));
        }
        if (!allDeviceMap.containsKey(device.getSN())) {
            allDeviceMap.put(device.getSN(), event.getDevice());
        }
        if (!deviceIdSnMap.containsKey(device.getDecDeviceId())) {
            deviceIdSnMap.put(device.getDecDeviceId(), device.getSN());
        }
        DeviceChannel deviceChannel = deviceChannelMap.get(device.getSN());
        // Recorded message IDs are cleared, as on LAN reconnect.
        if (deviceChannel != null && deviceChannel.getMessageIdMap() != null) {
            deviceChannel.getMessageIdMap().clear();
        }
    }

    /**
     * The push payload holds the appliance ID under "applianceId" and a hex status string under
     * "msg". The bytes go to the first channel whose current decimal ID matches; a push for an
     * unknown ID is dropped.
     */
    public void onEventMainThread(PushApplianceStatusReportEvent event) {
        LogUtils.d("TransportManager", "receive PushApplianceStatusReportEvent : " + event.toString());
        Map<String, Object> applianceMap = event.getDataPush().getResponse();
        String applianceId = (String) applianceMap.get("applianceId");
        String applianceStatus = (String) applianceMap.get("msg");
        for (DeviceChannel channel : deviceChannelMap.values()) {
            if (channel.getDevice().getDecDeviceId().equals(applianceId)) {
                channel.onReceive(Util.hexPushStringToBytes(applianceStatus));
                break;
            }
        }
    }

    /**
     * RemoveDeviceChannelSuccessEvent is posted only when a channel existed and was removed; an
     * unknown SN posts nothing.
     */
    public void onEventMainThread(RemoveDeviceChannelEvent event) {
        LogUtils.d("TransportManager", "receive RemoveDeviceChannelEvent : " + event.toString());
        DataDevice device = event.getDataDevice();
        if (deviceChannelMap.containsKey(device.getSN())) {
            LogUtils.d("TransportManager", "receive RemoveDeviceChannelEvent success: " + event.getDataDevice().getName());
            DeviceChannel deviceChannel = deviceChannelMap.get(device.getSN());
            deviceChannel.release();
            deviceChannelMap.remove(device.getSN());
            allDeviceMap.remove(device.getSN());
            EventBus.getDefault().post(new RemoveDeviceChannelSuccessEvent(device));
        }
    }

    /**
     * Both flags are set false with isAdded false, so at most one offline notification fires. Then
     * the channel is released and the SN leaves both maps.
     */
    public void onEventMainThread(MakeApplianceReactivateEvent event) {
        LogUtils.d("TransportManager", "receive MakeApplianceReactivateEvent : " + event.toString());
        DataDevice device = event.getDevice();
        if (deviceChannelMap.containsKey(device.getSN())) {
            DeviceChannel deviceChannel = deviceChannelMap.get(device.getSN());
            LogUtils.v("TransportManager", "receive MakeApplianceReactivateEvent remove device : size = " + deviceChannelMap.size());
            updateLanOnlineStatus2(device.getSN(), false, false);
            updateWanOnlineStatus2(device.getSN(), false, false);
            deviceChannel.release();
            deviceChannelMap.remove(device.getSN());
            allDeviceMap.remove(device.getSN());
        }
    }

    /**
     * The null check covers a call to release before initialize has built the map.
     */
    private void releaseLanChannels() {
        if (deviceChannelMap != null) {
            for (DeviceChannel channel : deviceChannelMap.values()) {
                channel.releaseLanChannel();
            }
        }
    }

    /**
     * Any earlier callback is removed first, so only one broadcast listener is active at a time.
     */
    private void registerBroadcast() {
        LogUtils.d("TransportManager", "start register Broadcast");
        unregisterBroadcast();
        broadcastCallback = new RequestCallback<Bundle>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Bundle data) {
                // Each broadcast result lists the devices heard on the network, each with its SN,
                // announced ID, address and port.
                ArrayList<DataDevice> devices = (ArrayList<DataDevice>) data.getSerializable("result_list");
                LogUtils.i("TransportManager", " get udp Broadcast : " + devices);
                LogUtils.v("TransportManager", "start compare list : " + deviceChannelMap.size());

                for (DataDevice device : devices) {
                    // Results without an SN are skipped, since every map here is keyed by SN.
                    if (!TextUtils.isEmpty(device.getSN())) {
                        synchronized (devSnRealIdMap) {
                            if (!devSnRealIdMap.containsKey(device.getSN())) {
                                LogUtils.i("TransportManager", "mDevSnRealIDMap.put, key = " + device.getSN() + ", value = " + device.getDecDeviceId());
                                devSnRealIdMap.put(device.getSN(), device.getDecDeviceId());
                            } else {
                                // When a device announces a new ID, it replaces the stored one, so
                                // later sends encrypt with it.
                                if (!devSnRealIdMap.get(device.getSN()).equals(device.getDecDeviceId())) {
                                    LogUtils.d("TransportManager", "update real deviceId");
                                    devSnRealIdMap.remove(device.getSN());
                                    devSnRealIdMap.put(device.getSN(), device.getDecDeviceId());
                                }
                            }
                        }
                        if (!deviceIdSnMap.containsKey(device.getDecDeviceId())) {
                            deviceIdSnMap.put(device.getDecDeviceId(), device.getSN());
                        }
                        // Only SNs that already have a channel get their address updated; devices
                        // heard but not stored create no channel.
                        DeviceChannel channel = deviceChannelMap.get(device.getSN());
                        if (channel != null) {
                            channel.updateChannel(device.getIP(), device.getPort());
                            // A temporary ID is replaced only by a different permanent one. For
                            // example, if the channel holds temporary ID 100 and the broadcast
                            // carries permanent 200, updateDeviceId2 moves the SN to 200.
                            if (!channel.getDevice().getDecDeviceId().equals(device.getDecDeviceId())
                                    && channel.getDevice().isTemporaryDeviceId() && !device.isTemporaryDeviceId()) {
                                updateDeviceId2(device.getSN(), device.getDecDeviceId());
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(MSmartError ErrMsg) {
                LogUtils.e(" get udp Broadcast  failed : " + ErrMsg.toString());
            }
        };
        BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, broadcastCallback, null);
    }

    private void unregisterBroadcast() {
        LogUtils.d("TransportManager", "unregister Broadcast");
        BroadcastManager.getInstance().unregisterListener(broadcastCallback);
    }

    /**
     * Reads the current user ID from shared preferences, falling back to DataUser.INVALID_USER_ID,
     * and returns that user's devices.
     */
    private static List<DataDevice> queryAllDevices() {
        return DBManager.getInstance().getDeviceDB().queryAllDevicesByUserId((Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_USER_ID, DataUser.INVALID_USER_ID));
    }

    /**
     * Called by a channel when its TCP link is up; marks the SN LAN-online with isAdded true.
     */
    @Override
    public synchronized void onConnected(String sn, String ip, int port) {
        LogUtils.i("TransportManager", "tcp connect : sn = " + sn + " | ip = " + ip + " | port = " + port);
        updateLanOnlineStatus2(sn, true, true);
    }

    /**
     * Called on TCP loss; marks the SN LAN-offline, which notifies only if the overall state
     * drops.
     */
    @Override
    public synchronized void onDisconnected(String sn, String ip, int port) {
        LogUtils.i("TransportManager", "tcp disconnect : sn = " + sn + " | ip = " + ip + " | port = " + port);
        updateLanOnlineStatus2(sn, false, true);
    }

    /**
     * Cancels pending requests and closes LAN links. Status notifications are sent before the maps
     * are cleared, because the update methods need the SN to still be in deviceChannelMap.
     * Afterwards the context is null, so initialize must run again before any further use.
     */
    @Override
    public void release() {
        if (internalClient != null) {
            internalClient.cancelAllRequests();
        }

        releaseLanChannels();
        if (deviceChannelMap != null) {
            for (DeviceChannel device : deviceChannelMap.values()) {
                updateLanOnlineStatus2(device.getDevice().getSN(), false, true);
                updateWanOnlineStatus2(device.getDevice().getSN(), false, true);
                device.releaseLanChannel();
            }
            deviceChannelMap.clear();
        }
        if (allDeviceMap != null) {
            allDeviceMap.clear();
        }
        if (deviceIdSnMap != null) {
            deviceIdSnMap.clear();
        }

        if (devSnRealIdMap != null) {
            devSnRealIdMap.clear();
        }
        unregisterBroadcast();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        context = null;
        LogUtils.i("TransportManager", "release success");
    }

    /**
     * Server request for the state of several appliances at once. It posts the decimal IDs and
     * hands back either the result list under "resultList" or an MSmartError under
     * BUNDLE_KEY_ERROR.
     */
    final class ApplianceBatchInfoRequest extends InternalRequest {

        private List<String> deviceIds;

        public ApplianceBatchInfoRequest(List<String> deviceIds, InternalHandleInterface handleinterface) {
            super(handleinterface);
            this.deviceIds = deviceIds;
        }

        @Override
        protected void runRequest() throws Throwable {
            try {
                SyncClient.post(Urls.command_appliance_batch_info_bind_get, new DeviceRequest().appliancesBatchInfoGet(deviceIds),
                        new BaseJsonHttpResponseHandler<ApplianceBatchInfoGetResult>(new TypeToken<BaseResult<ApplianceBatchInfoGetResult>>() {
                        }.getType()) {
                            @Override
                            public void onSuccess(String rawJsonData, BaseResult<ApplianceBatchInfoGetResult> response) {
                                // The list is stored in the bundle as Serializable so that the
                                // handler in initDeviceChannels can cast it back.
                                List<ApplianceInfoGetResult> resultList = response.getResult().getList();
                                Bundle success = new Bundle();
                                success.putSerializable("resultList", (Serializable) resultList);
                                ApplianceBatchInfoRequest.this.callOnSuccess(success);
                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                Bundle failure = new Bundle();
                                failure.putSerializable(Code.BUNDLE_KEY_ERROR, error);
                                ApplianceBatchInfoRequest.this.callOnFailed(failure);
                            }
                        });
            } catch (MSmartError e) {
                Bundle failure = new Bundle();
                failure.putSerializable(Code.BUNDLE_KEY_ERROR, e);
                callOnFailed(failure);
            }
        }
    }
}
