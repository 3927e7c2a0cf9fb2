/* Stand-in for the AChartEngine chart library (not served by any registry): how one series is drawn. */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Holds one series' drawing settings in public fields; each setter only stores its argument,
 * unchecked.
 */
public class XYSeriesRenderer {
	public int color = Color.BLUE;
	public PointStyle pointStyle;
	public boolean fillPoints;
	public boolean displayChartValues;
	public float lineWidth = 1;

	public void setColor(int color) {
		this.color = color;
	}

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}
}
