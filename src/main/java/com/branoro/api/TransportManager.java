package com.branoro.api;

import android.util.Log;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;
import com.branoro.util.Utils;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;

/**
 * 对透传模块的一个封装
 */

public class TransportManager {
    //transport manager
    private MSmartTransportManager mSmartTransportManager;
    private static final String TAG = "TransportManager";

    //*******************************单例********************************//

    public static TransportManager getInstance() {
        return TransportHolder.instance;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is built
     * lazily and the JVM's class initialisation makes that thread-safe.
     */
    private static class TransportHolder {
        //开始创建单例类
        private static TransportManager instance = new TransportManager();
    }

    private TransportManager() {
        // MSmartSDK must already be initialised when getInstance is first called, because the
        // transport manager is fetched once here and kept.
        mSmartTransportManager = MSmartSDK.getInstance().getTransportManager();
    }

    //****************************具体接口*******************************//

    /**
     * 执行模式透传的命令
     *
     * @param device_id
     * @param msgType
     * @param order
     * @param callback
     */
    public void executeCmd(String device_id, final int MessId, final boolean isViaWan, final byte msgType, final byte[] order, final UICallback callback) {
        Log.i("li_y", "executeCmd =  msgType： " + msgType + "  order:" + Arrays.toString(Utils.parseBytes2HexStr(order)));
        Random random = new Random(System.currentTimeMillis());
        // nextInt(9999) + 1 gives 1 to 9999, which fits in a short (max 32767), so the cast below
        // never goes negative. 0 is left out: the SDK would send its own id instead, and the reply
        // would not match this one.
        final int MessageId = random.nextInt(9999) + 1;
        // A fresh listener is registered for every command and removes itself on the first success
        // or failure carrying its message id.
        mSmartTransportManager.registerDataResponseListener(new MSmartTransportDataListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if (!String.valueOf(MessageId).equals(String.valueOf(map.get(Code.BUNDLE_KEY_MESSAGE_ID)))) {
                    return;
                }
                mSmartTransportManager.unregisterDataResponseListener(this);
                Log.i("li_y", "success = deviceID:" + map.get(Code.BUNDLE_KEY_DEVICE_ID).toString());
                Log.i("li_y", "success = byte[]:" + Arrays.toString(Utils.parseBytes2HexStr((byte[]) map.get(Code.BUNDLE_KEY_DATA))));
                Log.i("li_y", "success = messageid:" + map.get(Code.BUNDLE_KEY_MESSAGE_ID).toString());
                callback.onSuccess(map);
            }

            @Override
            public void onFailure(Map<String, Object> map) {
                if (!String.valueOf(MessageId).equals(String.valueOf(map.get(Code.BUNDLE_KEY_MESSAGE_ID)))) {
                    return;
                }
                mSmartTransportManager.unregisterDataResponseListener(this);
                Log.i("li_y", "fail == deviceid:" + map.get(Code.BUNDLE_KEY_DEVICE_ID).toString());
                Log.i("li_y", "fail == messageid:" + map.get(Code.BUNDLE_KEY_MESSAGE_ID).toString());
                Log.i("li_y", "fail == error:" + map.get(Code.BUNDLE_KEY_ERROR));
                callback.onFailure(map);
            }
        });
        Log.i("li_y", "executeCmd send : MessId=" + MessageId);
        mSmartTransportManager.sendDataMessage(device_id, (short) MessageId, order, isViaWan);
    }

    /**
     * http请求
     *
     * @param id        请求的签名标识
     * @param url       请求的URL
     * @param path      请求的内容json
     * @param mListener 回调
     */
    public void executeRequest(String id, String url, String path, MSmartMapListener mListener) {
        Log.i(TAG, "executeRequest() -- url= " + url + " json: " + path);
        mSmartTransportManager.sendDataMessageAppToBase(id, url, path, mListener);
    }
}
