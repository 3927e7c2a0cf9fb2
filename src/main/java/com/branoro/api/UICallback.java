/*
 * Turns transport replies, which arrive on an SDK thread, into parsed objects delivered on the
 * main thread. onSuccess picks a parser by the frame's byte at index 10 and, for three of those
 * types, by the byte at index 2. It puts the parsed object in a Message and posts it to a
 * main-looper Handler, which calls onUISuccess. For several types it also passes the result to
 * BusinessApi and the byte at index 8 to FactoryDataBody.setProtocol before posting. onFailure
 * posts the SDK's map unchanged, so onUIFailure sees exactly what the SDK reported.
 */
package com.branoro.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.C1Status;
import com.example.mideaoem.model.DeHumiFunctions;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.model.HumiFunctions;
import com.example.mideaoem.data.dehumidificator.DeHumidification;
import com.example.mideaoem.data.humidification.Humidification;
import com.example.mideaoem.model.CmdB5;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.util.Utils;

import java.util.Arrays;
import java.util.Map;

/**
 * 用来跳过Callback多次和网络交互
 */

public abstract class UICallback implements MSmartTransportDataListener {


    /**
     * Receives msg.obj, which is the parsed object. It is null when the frame is null, 10 bytes or
     * shorter, or when its type bytes match no case below.
     */
    public abstract void onUISuccess(Object object);

    /**
     * Receives the same map that was passed to onFailure.
     */
    public abstract void onUIFailure(Map<String, Object> map);

    /**
     * 定义两个常量用于选择调用的是成功还是失败的回调方法
     */
    private static final int ERROR = 100;
    /**
     * These values travel in Message.arg1 and select the branch in handleMessage. A message with
     * any other arg1 is dropped.
     */
    private static final int SUCCESS = 101;

    /**
     * 定义handler，并且重写handleMessage方法，将其运行在UI线程中执行
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so both UI callbacks run on the UI thread
            // whatever thread posted the message.
            switch (msg.arg1) {
                case SUCCESS:
                    onUISuccess(msg.obj);
                    break;
                case ERROR:
                    // Only onFailure posts ERROR, and it always attaches its params map, so this
                    // cast matches what was sent.
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    onUIFailure(map);
                    break;
            }
        }
    };

    /**
     * 在子线程中实现该方法，将其发送到主线程中执行
     *
     * @param params
     */
    @Override
    public void onFailure(Map<String, Object> params) {
        //获取到一个Message对象m,其中arg1是自定义的常量
        Message m = handler.obtainMessage();
        // The message is posted before the error fields are read for logging, so onUIFailure may
        // already be running while this thread logs.
        m.arg1 = ERROR;
        m.obj = params;
        m.sendToTarget();
        Integer errorCode = (Integer) params.get("errorCode");
        String errorMsg = (String) params.get("errorMsg");
        Log.i("li_y", "receive error - errorCode : " + errorCode + " errorMsg : " + errorMsg);
    }

    /**
     * 在子线程中实现该方法，将其发送到主线程中执行
     *
     * @param params
     */
    @Override
    public void onSuccess(Map<String, Object> params) {
        // Every path through this method ends in exactly one sendToTarget, so each success
        // produces one onUISuccess call, possibly with a null object.
        Message m = handler.obtainMessage();
        m.arg1 = SUCCESS;
        byte[] data = (byte[]) params.get(Code.BUNDLE_KEY_DATA);
        String deviceID = (String) params.get(Code.BUNDLE_KEY_DEVICE_ID);
        short messageId = (short) params.get(Code.BUNDLE_KEY_MESSAGE_ID);
        // The type byte lives at index 10, so at least 11 bytes are needed. A 10-byte array has
        // indices 0 to 9 only and is posted with obj left null.
        if (data == null || data.length <= 10) {
            m.sendToTarget();
            return;
        }
        Log.i("yun", "receive :" + Arrays.toString(Utils.parseBytes2HexStr(data)));
        // msgType chooses the response family. io, the byte at index 2, chooses the parser inside
        // the B5, C0 and C8 families.
        byte msgType = data[10];
        byte io = data[2];
        switch (msgType) {
            case (byte) 0xB1:
                B1Status cb1 = new B1Status();
                cb1 = cb1.getB1Status(data);
                m.obj = cb1;
                break;
            case (byte) 0xC1:
                C1Status c1Status = (C1Status) FactoryDataBody.cmdC1Request().toObject(data);
                m.obj = c1Status;
                break;
            case (byte) 0xA0:
                DeviceStatus deviceStatus = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xac, 0).toObject(data);

                // The byte at index 8 is stored on the status object and handed to
                // FactoryDataBody.setProtocol. The status is then cached through
                // BusinessApi.setDeviceStatus.
                deviceStatus.protocol = data[8];
                FactoryDataBody.setProtocol(data[8]);

                BusinessApi.setDeviceStatus(deviceStatus);

                m.obj = deviceStatus;
                break;
            case (byte) 0xA1:
                // This is the same handling as the A0 case, except that 1 is passed to cmdResponse
                // instead of 0.
                DeviceStatus deviceStatus1 = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xac, 1).toObject(data);
                deviceStatus1.protocol = data[8];
                FactoryDataBody.setProtocol(data[8]);
                BusinessApi.setDeviceStatus(deviceStatus1);
                m.obj = deviceStatus1;
                break;
            //主动发送B0命令时,B0的返回
            case (byte) 0xB0:
                B0Status cmdB0 = new B0Status();
                cmdB0 = cmdB0.getB0Status(data);
                m.obj = cmdB0;
                break;
            //CmdB5包含CmdB5主动查询的response
            case (byte) 0xB5:
                // Each function model gets the SDK's device id and message id before getDeviceBean
                // parses the frame. An io value not listed leaves obj null.
                switch (io) {
                    case (byte) 0xA1:
                        DeHumiFunctions deHumiFunctions = new DeHumiFunctions();
                        deHumiFunctions.deviceId = deviceID;
                        deHumiFunctions.messageId = messageId;
                        DeHumiFunctions deHumiFunctions1 = (DeHumiFunctions) deHumiFunctions.getDeviceBean(data);
                        m.obj = deHumiFunctions1;
                        break;
                    case (byte) 0xFD:
                        HumiFunctions humiFunctions = new HumiFunctions();
                        humiFunctions.deviceId = deviceID;
                        humiFunctions.messageId = messageId;
                        HumiFunctions humiFunctions1 = (HumiFunctions) humiFunctions.getDeviceBean(data);
                        m.obj = humiFunctions1;
                        break;
                    case (byte) 0xAC:
                        CmdB5 cmdB5 = new CmdB5();
                        cmdB5.deviceId = deviceID;
                        cmdB5.messageId = messageId;
                        CmdB5 cmdB5Object = (CmdB5) cmdB5.getDeviceBean(data);
                        m.obj = cmdB5Object;
                        break;
                }
                break;


            //Notify应该是主动收到的消息推动机制
            case (byte) 0xC0:
                // All three parsers are called with argument 2 and record the protocol byte from
                // index 8. Only the third case also writes that byte into the parsed object.
                switch (io) {
                    case (byte) 0xFD:
                        Humidification humidificationNotify = (Humidification) FactoryDataBody.cmdResponse((byte) 0xfd, 2).toObject(data);
                        FactoryDataBody.setProtocol(data[8]);
                        BusinessApi.setHumidification(humidificationNotify);
                        m.obj = humidificationNotify;
                        break;
                    case (byte) 0xA1:
                        DeHumidification deHumidificationNotify = (DeHumidification) FactoryDataBody.cmdResponse((byte) 0xa1, 2).toObject(data);
                        FactoryDataBody.setProtocol(data[8]);
                        BusinessApi.setDeHumidification(deHumidificationNotify);
                        m.obj = deHumidificationNotify;
                        break;
                    case (byte) 0xAC:
                        DeviceStatus deviceStatus2 = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xac, 2).toObject(data);
                        deviceStatus2.protocol = data[8];
                        FactoryDataBody.setProtocol(data[8]);
                        BusinessApi.setDeviceStatus(deviceStatus2);
                        m.obj = deviceStatus2;
                        break;
                }
                break;
            //Notify应该是主动收到的消息推动机制
            case (byte) 0xC8:
                // This mirrors the first two C0 cases, but does not record the protocol byte. The
                // io value handled in C0's third case is not matched here, so such frames post a
                // null object.
                switch (io) {
                    case (byte) 0xFD:
                        Humidification humidification_ = (Humidification) FactoryDataBody.cmdResponse((byte) 0xfd, 2).toObject(data);
                        BusinessApi.setHumidification(humidification_);
                        m.obj = humidification_;
                        break;
                    case (byte) 0xA1:
                        DeHumidification deHumidification_ = (DeHumidification) FactoryDataBody.cmdResponse((byte) 0xa1, 2).toObject(data);
                        BusinessApi.setDeHumidification(deHumidification_);
                        m.obj = deHumidification_;
                        break;
                }
                break;
            // Unknown message types still post a message, with obj null.
            default:
                break;

        }
        m.sendToTarget();
    }
}
