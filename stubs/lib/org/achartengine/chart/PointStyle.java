/* Stand-in for the AChartEngine chart library (not served by any registry): the point styles the app uses. */
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Only CIRCLE, unlike AChartEngine, which also has X, TRIANGLE, SQUARE and more.
	 */
	CIRCLE
}
