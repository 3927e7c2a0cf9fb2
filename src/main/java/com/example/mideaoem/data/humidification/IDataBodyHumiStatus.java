/*
 * Level values are sent as one unsigned byte, and all four fit within 0 to 255.
 */
package com.example.mideaoem.data.humidification;

/** Humidifier target levels (Humidification.humidity_set); level 4 is "F", continuous. */
public interface IDataBodyHumiStatus {
	int HumiLevel1 = 40;
	int HumiLevel2 = 50;
	int HumiLevel3 = 60;
	int HumiLevel4 = 100;
}
