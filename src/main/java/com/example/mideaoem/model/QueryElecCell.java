/*
 * Immutable daily reading: the constructor sets the value once, and it stays text.
 */
package com.example.mideaoem.model;

/**
 * Electricity of one day in kWh (JSON "elecValue").
 */
public class QueryElecCell {
	private String elecValue;

	public QueryElecCell(String elecValue) {
		this.elecValue = elecValue;
	}

	public String getElecValue() {
		return elecValue;
	}
}
