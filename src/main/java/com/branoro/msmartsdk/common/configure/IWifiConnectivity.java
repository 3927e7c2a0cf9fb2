package com.branoro.msmartsdk.common.configure;

/**
 * Marks the Wi-Fi access of the phone (scan, join, state).
 */
public interface IWifiConnectivity {
}
