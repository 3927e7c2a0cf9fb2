/*
 * Forwards serial-number lookups to AirConditionerFuncSN. getFuncsViaSN builds a new lookup object
 * on each call and returns its CmdB5.
 */
package com.branoro.api.logic;

import com.example.mideaoem.api.funcs.AirConditionerFuncSN;
import com.example.mideaoem.model.CmdB5;

/** The serial-number table of AirConditionerFuncSN, for BusinessApi. */
public class CmdB5Logic {

	public static boolean hasTargetSN(String sn) {
		return AirConditionerFuncSN.hasTargetSN(sn);
	}

	public static CmdB5 getFuncsViaSN(String sn) {
		return new AirConditionerFuncSN(sn).getFuncs();
	}
}
