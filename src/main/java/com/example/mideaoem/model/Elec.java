/*
 * Holds one month's daily readings; getCells returns the live list, so callers append days
 * directly.
 */
package com.example.mideaoem.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Electricity of one month, one cell per day.
 */
public class Elec {
	private List<QueryElecCell> cells = new ArrayList<QueryElecCell>();

	public List<QueryElecCell> getCells() {
		return cells;
	}
}
