/*
 * Describes one appliance of the user's account as a mutable bean; it is Serializable so it can go
 * through Java serialization such as MSharePerference.updateObject.
 */
package com.example.mideaoem.model;

import java.io.Serializable;

/**
 * An appliance of the user: SDK decimal id, SN, type "0xAC"/"0xA1"/"0xFD", name, online flag.
 */
public class ApplianceInfo implements Serializable {
	/**
	 * Fixed so that cached instances stay readable while the class shape stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String applianceId;
	private String applianceSN;
	/**
	 * The type is kept as text such as "0xAC", not as the type byte FactoryDataBody uses.
	 */
	private String applianceType;
	/**
	 * Stays false until it is set.
	 */
	private boolean onlineStatus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApplianceId() {
		return applianceId;
	}

	public void setApplianceId(String applianceId) {
		this.applianceId = applianceId;
	}

	public String getApplianceSN() {
		return applianceSN;
	}

	public void setApplianceSN(String applianceSN) {
		this.applianceSN = applianceSN;
	}

	public String getApplianceType() {
		return applianceType;
	}

	public void setApplianceType(String applianceType) {
		this.applianceType = applianceType;
	}

	public boolean isOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(boolean onlineStatus) {
		this.onlineStatus = onlineStatus;
	}
}
