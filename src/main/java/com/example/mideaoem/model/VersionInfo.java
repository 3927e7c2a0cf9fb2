package com.example.mideaoem.model;

/**
 * One published app version (JSON "versionCode", "appType").
 */
public class VersionInfo {
	private String versionCode;
	private String appType;

	public String getVersionCode() {
		return versionCode;
	}
}
