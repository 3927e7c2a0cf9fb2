/*
 * Reads one flag from a B1 reply in the same way: true only for a nonzero first payload byte, and
 * false when the payload is empty.
 */
package com.branoro.api.command;

import com.example.mideaoem.bean.DeviceBean;
import com.example.mideaoem.data.FactoryDataBody;

/** Reply to the 0xB1 property query: [11] no-wind-feel 0/1. */
public class B1Status extends DeviceBean {

	public boolean hasNoWindFeel;

	public B1Status getB1Status(byte[] data) {
		byte[] p = FactoryDataBody.payload(data);
		hasNoWindFeel = p.length > 0 && p[0] != 0;
		return this;
	}
}
