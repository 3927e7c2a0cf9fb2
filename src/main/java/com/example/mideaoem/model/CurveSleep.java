/*
 * Plain holder for one sleep curve as the server describes it; the getters and setters pass values
 * straight through. values starts as ten zeros, and getValues hands out that same array, so
 * writing into it changes the curve.
 */
package com.example.mideaoem.model;

/**
 * A sleep curve: status 2 running / 1 stopped, type (server int as text), ten set temperatures
 * (JSON value0..value9) and the AC mode it is for.
 */
public class CurveSleep {
	private int curveStatus;
	private String curveType;
	private float[] values = new float[10];
	private int curveMode;

	public int getCurveStatus() {
		return curveStatus;
	}

	public void setCurveStatus(int curveStatus) {
		this.curveStatus = curveStatus;
	}

	public String getCurveType() {
		return curveType;
	}

	public void setCurveType(String curveType) {
		this.curveType = curveType;
	}

	public float[] getValues() {
		return values;
	}

	public void setValues(float[] values) {
		this.values = values;
	}

	public int getCurveMode() {
		return curveMode;
	}

	public void setCurveMode(int curveMode) {
		this.curveMode = curveMode;
	}
}
