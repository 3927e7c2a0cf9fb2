/*
 * Carries the new Wi-Fi state as one flag, fixed at construction: true for connected, false for
 * disconnected.
 */
package com.branoro.msmartsdk.common.event;

/**
 * Wi-Fi connected or disconnected. Posted on EventBus.
 */
public class WifiConnectivityChangeEvent {

    private final boolean connected;

    public WifiConnectivityChangeEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
