/*
 * Declares two calls: hand in a push message string and get a boolean back, and release.
 */
package com.branoro.msmartsdk.middleware.push;

/**
 * Handles push messages from the cloud (user or family variant).
 */
public interface MSmartPushManager {

    boolean handlePushMessage(String pushMessage);

    void release();
}
