/*
 * Plain holder for one timer of one appliance, identified by its own id and the appliance id;
 * every accessor passes its field straight through.
 */
package com.example.mideaoem.model;

/**
 * A timer: switcher true = timed on, false = timed off; time "HH:mm" local; week digits 1-7 = Mon-Sun.
 */
public class DeviceAppoint {
	private String applianceAppointId;
	private String applianceId;
	private boolean switcher;
	/**
	 * Twenty-four-hour text such as "07:30", read as the phone's local time.
	 */
	private String time;
	/**
	 * Weekday digits as in the class comment, e.g. "135" selects Monday, Wednesday and Friday.
	 */
	private String week;
	private boolean repeat;
	private boolean status;

	public String getApplianceAppointId() {
		return applianceAppointId;
	}

	public void setApplianceAppointId(String applianceAppointId) {
		this.applianceAppointId = applianceAppointId;
	}

	public String getApplianceId() {
		return applianceId;
	}

	public void setApplianceId(String applianceId) {
		this.applianceId = applianceId;
	}

	public boolean isSwitcher() {
		return switcher;
	}

	public void setSwitcher(boolean switcher) {
		this.switcher = switcher;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
