/*
 * Both callbacks receive a result map: one for replies, one for failed sends.
 */
package com.branoro.msmartsdk.openapi;

import java.util.Map;

/**
 * Replies and failures of data sent to a device (keys: deviceId, data, messageId, errorCode, errorMsg).
 */
public interface MSmartTransportDataListener {

    void onSuccess(Map<String, Object> result);

    void onFailure(Map<String, Object> result);
}
