/*
 * Holds one message id, taken when the instance is created, and packs every frame under that id.
 * FormGenerator's transparent-command builder calls pack once per request.
 */
package com.example.mideaoem.api.messagemanager;

import com.branoro.msmartsdk.common.utils.SecurityUtils;

/**
 * One transparent-command attempt: takes a fresh message id and wraps the appliance frame in the
 * SDK's WAN frame, as the SDK's own cloud fallback does.
 */
public class MsgManager {
	private final short messageId = SecurityUtils.getMessageId();

	public String pack(String applianceId, byte[] order) {
		return new SecurityUtils().getWanEncrypt(applianceId, messageId, order);
	}
}
