/*
 * Success delivers one string-keyed map; errors use the inherited onError.
 */
package com.branoro.msmartsdk.openapi;

import java.util.Map;

/**
 * Callback of an SDK call that returns one map.
 */
public interface MSmartMapListener extends MSmartErrorListener {

    void onComplete(Map<String, Object> result);
}
