/*
 * Carries the CmdB5 capability set, rebuilds it from cached JSON text, and checks raw 0xB5 replies
 * for their part format.
 */
package com.example.mideaoem.api.funcs;

import com.example.mideaoem.model.CmdB5;
import com.google.gson.Gson;

/** Air-conditioner capabilities as the cloud path caches them: the CmdB5 set, as JSON text. */
public class AirConditionerFuncs extends CmdB5 {

	public AirConditionerFuncs() {
	}

	/** Reads the text of toString(). */
	public AirConditionerFuncs(String cached) {
		// Gson parses the text into a plain CmdB5, which is then passed to the CmdB5 constructor
		// for this object.
		super(new Gson().fromJson(cached, CmdB5.class));
	}

	/** A 0xB5 reply in the new (multi-part) format: byte [11] is a part number. */
	public static boolean isNewB5(byte[] data) {
		// The reply must have at least 12 bytes; a zero at index 11 marks the old single-part
		// format.
		return data[11] != 0;
	}

	/** Another part follows this new-format reply. */
	public static boolean haveNextSend(byte[] data) {
		// A value of 1 in byte 12 means another part follows; old-format replies never report one.
		return isNewB5(data) && data[12] == 1;
	}
}
