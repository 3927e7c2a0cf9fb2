/*
 * Holds one wifi scan entry as plain public fields, with strings defaulting to empty and numbers
 * to zero.
 */
package com.branoro.ai.airconditon.adapter;

public class MyWifiScanResult {
	public String SSID;
	public String BSSID;
	public String capabilities;
	public int level;
	public int frequency;
	public MyWifiScanResult(){
		SSID = "";
		BSSID = "";
		capabilities = "";
		level = 0;
		frequency = 0;
	};
	
}
