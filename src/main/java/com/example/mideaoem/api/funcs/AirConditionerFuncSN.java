/*
 * Maps a fixed table of serial numbers to unit types and, for a listed unit, builds its capability
 * set without asking the device. The table is never filled in the code shown, so every lookup
 * misses.
 */
package com.example.mideaoem.api.funcs;

import java.util.HashMap;
import java.util.Map;

/**
 * Units known by serial number, whose capabilities need no 0xB5 query: serial number to unit
 * type (0 cool, 1 cool and heat, 2 heat, 3 cool and fan). The table is empty, so every unit is asked.
 */
public class AirConditionerFuncSN {

	private static final Map<String, Integer> TABLE = new HashMap<String, Integer>();

	private final String sn;

	public AirConditionerFuncSN(String sn) {
		this.sn = sn;
	}

	/**
	 * Accepts null; while the table stays empty this always returns false.
	 */
	public static boolean hasTargetSN(String sn) {
		return sn != null && TABLE.containsKey(sn);
	}

	public AirConditionerFuncs getFuncs() {
		AirConditionerFuncs funcs = new AirConditionerFuncs();
		funcs.setBaseFunc();
		// Call only after hasTargetSN returns true; type 1 takes the default branch, which enables
		// all modes.
		switch (TABLE.get(sn)) {
		case 0: funcs.toOnlyCool(); break;
		case 2: funcs.toOnlyHot(); break;
		case 3: funcs.toSubCool(); break;
		default: funcs.toAllEnable(); break;
		}
		return funcs;
	}
}
