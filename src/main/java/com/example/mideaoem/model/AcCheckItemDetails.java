/*
 * Holds one measured parameter of a self-check: its measured value, its bounds and its result
 * status, as a plain mutable bean.
 */
package com.example.mideaoem.model;

/**
 * One checked parameter of an AC self-check; status 1 is normal.
 */
public class AcCheckItemDetails {
	/**
	 * Nothing here ties realValue to the bounds; each setter stores its value as given.
	 */
	private int maxValue;
	private int minValue;
	private int status;
	private String parameterName;
	private int realValue;

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public int getRealValue() {
		return realValue;
	}

	public void setRealValue(int realValue) {
		this.realValue = realValue;
	}
}
