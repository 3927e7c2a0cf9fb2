/*
 * Holds one version code as text; nothing here sets it.
 */
package com.example.mideaoem.model;

/**
 * One published app version (JSON "versionCode").
 */
public class VersionInfo {
	private String versionCode;

	public String getVersionCode() {
		return versionCode;
	}
}
