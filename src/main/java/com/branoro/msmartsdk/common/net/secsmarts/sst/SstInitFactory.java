/*
 * Keeps the inputs of the secure session layer in one enum singleton: session id, router SSID and
 * password, and per-SN device id, TCP status, MAC and IP. The maps are synchronized, so setters
 * called from several threads do not corrupt them. There are no getters.
 */
package com.branoro.msmartsdk.common.net.secsmarts.sst;

import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of what the secure session layer needs: session id, device ids, router credentials and
 * the address and channel state of each device by SN. With BuildConfig.SST_ENABLE false nothing
 * reads it; it only keeps the records.
 */
public enum SstInitFactory {
	INSTANCE;

	private String sessionId;
	private String ssid;
	private String password;
	private final Map<String, String> deviceIdBySn = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, Integer> deviceStatusBySn = Collections.synchronizedMap(new HashMap<String, Integer>());
	private final Map<String, String[]> deviceAddressBySn = Collections.synchronizedMap(new HashMap<String, String[]>());

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * putAll overwrites any device id already stored for the same SN; a null map throws
	 * NullPointerException.
	 */
	public void setSNAndDeviceId(Map<String, String> snToDeviceId) throws SstException {
		deviceIdBySn.putAll(snToDeviceId);
	}

	public void setSSIDAndPassword(String ssid, String password) {
		this.ssid = ssid;
		this.password = password;
	}

	public void setDeviceStatusBySn(String sn, int tcpStatus) throws SstException {
		deviceStatusBySn.put(sn, tcpStatus);
	}

	/** The MAC is a hex string. */
	public void setDeviceIdMacIpSn(String decDeviceId, String mac, String ip, String sn) throws SstException {
		// Also replaces the SN's device id, so this method and setSNAndDeviceId overwrite each
		// other and the last call wins.
		deviceIdBySn.put(sn, decDeviceId);
		deviceAddressBySn.put(sn, new String[]{mac, ip});
	}
}
