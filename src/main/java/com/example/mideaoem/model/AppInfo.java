/*
 * Holds the newest app release; only the download address and the combined text form are exposed.
 */
package com.example.mideaoem.model;

/**
 * Latest app release: version code and download address (JSON "versionCode", "downloadURL").
 */
public class AppInfo {
	private String versionCode;
	private String downloadURL;

	public String getDownloadURL() {
		return downloadURL;
	}

	@Override
	public String toString() {
		// A missing field prints as "null", so an empty bean gives "null null".
		return versionCode + " " + downloadURL;
	}
}
