/*
 * Stateless; callers must handle the null returned for a missing message or body.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataMessageAppliances;

/**
 * The body bytes of a message: the appliance payload that listeners receive.
 */
public class BodyManager {
	public byte[] parcel(DataMessageAppliances message) {
		if (message == null || message.mDataBody == null) return null;
		return message.mDataBody.toBytes();
	}
}
