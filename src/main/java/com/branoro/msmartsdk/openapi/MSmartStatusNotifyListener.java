/*
 * onNotify is the one required callback, taking a code and a data map. onStatusChanged has an
 * empty default, so implementing onNotify alone compiles.
 */
package com.branoro.msmartsdk.openapi;

import java.util.Map;

/**
 * Progress and status notifications (configuration steps, device status, firmware update).
 */
public interface MSmartStatusNotifyListener {

    void onNotify(int code, Map<String, Object> data);

    /**
     * A configured device's status; listeners that only follow onNotify ignore it.
     */
    default void onStatusChanged(String sn, Object status) {
    }
}
