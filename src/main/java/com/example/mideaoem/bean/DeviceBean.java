/*
 * Common base of decoded appliance beans, carrying the device id and message id set from the
 * reply.
 */
package com.example.mideaoem.bean;

import java.io.Serializable;

/**
 * Base of every decoded appliance reply. Serializable so the capability caches can store it.
 */
public class DeviceBean implements Serializable {
	/**
	 * Fixed so that cached instances stay readable while the class shape stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** Set by UICallback from the SDK reply map. */
	public String deviceId;
	public short messageId;

	/** Fills this bean from a reply frame and returns it; each bean class reads its own frame. */
	public DeviceBean getDeviceBean(byte[] frame) {
		// The base reads nothing and returns itself unchanged; subclasses such as CmdB5 override
		// this to parse.
		return this;
	}
}
