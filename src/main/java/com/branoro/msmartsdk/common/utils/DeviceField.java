/*
 * Lists map keys whose constant names are the key strings themselves, so name() gives the key to
 * use.
 */
package com.branoro.msmartsdk.common.utils;

/** Map keys of a device entry, named as the keys themselves. */
public enum DeviceField {
	deviceSSID, deviceName, deviceID, SN, deviceType, deviceSubType
}
