/*
 * Besides the SSID and password, connect takes the capabilities text as found in a ScanResult and
 * a hidden flag. startScan takes a retry count and a ScanResultFilter. Reset and release come from
 * IReset and IRelease.
 */
package com.branoro.msmartsdk.common.configure;

import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.ScanResultFilter;

/**
 * Scanning for and joining access points.
 */
public interface IWifiConnectivityManager extends IReset, IRelease {
	boolean isScanResultEncrypt(ScanResult scanResult);

	void connect(String ssid, String password, String capabilities, boolean hidden, RequestCallback<Bundle> callback);

	void getConnectedScanResult(RequestCallback<ScanResult> callback);

	void startScan(RequestCallback<Bundle> callback, int retryTime, ScanResultFilter filter);
}
