package com.branoro.api.command;

import com.example.mideaoem.bean.DeviceBean;

/** Reply 0xC1 to the power query: the energy counter (FactoryDataBody.cmdC1Request). */
public class C1Status extends DeviceBean {

	/** Total energy, 0.01 kWh. */
	public int power;
}
