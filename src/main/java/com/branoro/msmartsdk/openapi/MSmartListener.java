/*
 * Success carries no data; failures use the inherited onError.
 */
package com.branoro.msmartsdk.openapi;

/**
 * Callback of an SDK call that returns no data.
 */
public interface MSmartListener extends MSmartErrorListener {

    void onComplete();
}
