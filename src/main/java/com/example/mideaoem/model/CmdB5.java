/*
 * Holds an air-conditioner capability set and converts it to and from 0xB5 records. getDeviceBean
 * reads one reply part into this bean. toRecords writes the set back out, and FactoryDataBody
 * splits that output into parts. The preset methods set up typical unit types before sending.
 * Fields that a frame doesn't name keep their current values, so reading part 1 and then part 2
 * into the same bean combines the two.
 */
package com.example.mideaoem.model;

import com.example.mideaoem.bean.DeviceBean;
import com.example.mideaoem.data.FactoryDataBody;
import com.google.gson.Gson;

/** Air-conditioner capabilities, read from the 0xB5 records (ids in FactoryDataBody). */
public class CmdB5 extends DeviceBean {

	/** 0 cool only, 1 cool and heat, 2 heat only, 3 cool and fan. */
	public int hotcold = 1;
	public boolean hot = true;
	public boolean nestCheck;
	public boolean unitChangeable;
	public boolean powerCal;
	public boolean leftrightFan;
	public boolean updownFan;
	/** Turbo ("strong") mode. */
	public boolean strongHot;
	public boolean eightHot;
	public boolean selfcheck;
	/** Electric auxiliary heat. */
	public boolean dianfure;

	public CmdB5() {
	}

	/**
	 * Copies every capability flag but not the inherited ids.
	 */
	protected CmdB5(CmdB5 c) {
		hotcold = c.hotcold;
		hot = c.hot;
		nestCheck = c.nestCheck;
		unitChangeable = c.unitChangeable;
		powerCal = c.powerCal;
		leftrightFan = c.leftrightFan;
		updownFan = c.updownFan;
		strongHot = c.strongHot;
		eightHot = c.eightHot;
		selfcheck = c.selfcheck;
		dianfure = c.dianfure;
	}

	/** Cool and heat with no optional feature. */
	public void setBaseFunc() {
		hotcold = 1;
		hot = true;
		unitChangeable = true;
		powerCal = false;
		leftrightFan = false;
		updownFan = false;
		strongHot = false;
		eightHot = false;
		selfcheck = false;
		dianfure = false;
	}

	/**
	 * Heat-related features follow the heat flag; turbo and both swings are always on.
	 * unitChangeable, powerCal, selfcheck and nestCheck stay unchanged.
	 */
	private void toType(int type, boolean heat) {
		hotcold = type;
		hot = heat;
		eightHot = heat;
		dianfure = heat;
		strongHot = true;
		leftrightFan = true;
		updownFan = true;
	}

	public void toOnlyCool() {
		toType(0, false);
	}

	public void toAllEnable() {
		toType(1, true);
	}

	public void toOnlyHot() {
		toType(2, true);
	}

	public void toSubCool() {
		toType(3, false);
	}

	/** Fills this bean from one part of a 0xB5 reply and returns it. */
	@Override
	public DeviceBean getDeviceBean(byte[] data) {
		// Unknown record ids fall through to default and are skipped.
		byte[] r = FactoryDataBody.b5Records(data);
		for (int i = 0; i < r.length; i += 2) {
			// Any non-zero value counts as true, e.g. 2 as well as 1.
			boolean on = r[i + 1] != 0;
			switch (r[i]) {
			// Stores the raw value, so a value outside 0 to 3 is kept as it is.
			case FactoryDataBody.B5_HOTCOLD: hotcold = r[i + 1]; break;
			case FactoryDataBody.B5_HOT: hot = on; break;
			case FactoryDataBody.B5_NESTCHECK: nestCheck = on; break;
			case FactoryDataBody.B5_UNIT: unitChangeable = on; break;
			case FactoryDataBody.B5_POWERCAL: powerCal = on; break;
			case FactoryDataBody.B5_LEFTRIGHT: leftrightFan = on; break;
			case FactoryDataBody.B5_UPDOWN: updownFan = on; break;
			case FactoryDataBody.B5_STRONG: strongHot = on; break;
			case FactoryDataBody.B5_EIGHTHOT: eightHot = on; break;
			case FactoryDataBody.B5_SELFCHECK: selfcheck = on; break;
			case FactoryDataBody.B5_DIANFURE: dianfure = on; break;
			default: break;
			}
		}
		return this;
	}

	/** The 0xB5 records of this set, in id order. */
	public byte[] toRecords() {
		// The order of this array must match ids 0x02 to 0x0B, because each id is computed as
		// B5_UNIT + i.
		boolean[] f = { unitChangeable, powerCal, leftrightFan, updownFan, strongHot, eightHot, selfcheck,
				dianfure, nestCheck, hot };
		// One hotcold record plus 10 flags gives 11 records, 22 bytes. That is more than
		// B5_PART_RECORDS, so the set goes out as a part of 8 records and a part of 3.
		byte[] r = new byte[2 + f.length * 2];
		r[0] = FactoryDataBody.B5_HOTCOLD;
		r[1] = (byte) hotcold;
		for (int i = 0; i < f.length; i++) {
			r[2 + i * 2] = (byte) (FactoryDataBody.B5_UNIT + i);
			r[3 + i * 2] = (byte) (f[i] ? 1 : 0);
		}
		return r;
	}

	@Override
	public String toString() {
		// Serializes the public fields, including the inherited ids, as JSON.
		return new Gson().toJson(this);
	}
}
