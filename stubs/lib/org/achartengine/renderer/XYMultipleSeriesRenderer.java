/*
 * Stand-in for the AChartEngine chart library (not served by any registry): the chart-wide
 * settings the app makes. Those the plain line chart draws with are read by GraphicalView; the
 * rest (legend, pan, zoom, click, orientation) are kept and have no effect on a fixed chart.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.graphics.Color;
import android.graphics.Paint;

public class XYMultipleSeriesRenderer {
	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	public Orientation orientation = Orientation.HORIZONTAL;
	public float labelsTextSize = 10;
	public float legendTextSize = 12;
	public float pointSize = 3;
	public double xAxisMax = Double.NaN;
	public double yAxisMin = Double.NaN;
	public double yAxisMax = Double.NaN;
	public boolean showGridX;
	public boolean showGridY;
	public boolean showLegend = true;
	public boolean showCustomTextGrid;
	public boolean displayValues;
	public boolean fitLegend;
	public boolean panEnabled = true;
	public boolean zoomX = true, zoomY = true;
	public boolean clickEnabled;
	public int gridColor = Color.LTGRAY;
	public int axesColor = Color.LTGRAY;
	public int xLabelsColor = Color.LTGRAY;
	public int yLabelsColor = Color.LTGRAY;
	public int xLabels = 5;
	public int yLabels = 5;
	public float yLabelsPadding;
	public Paint.Align yAxisAlign = Paint.Align.LEFT;
	public Paint.Align yLabelsAlign = Paint.Align.CENTER;
	public boolean applyBackgroundColor;
	public int marginsColor = Color.TRANSPARENT;
	public int[] margins = { 20, 30, 10, 20 };
	public final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
	public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	public void setOrientation(Orientation o) { orientation = o; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public void setPointSize(float size) { pointSize = size; }
	public void setXAxisMax(double max) { xAxisMax = max; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public void setYAxisMax(double max) { yAxisMax = max; }
	public void setShowGrid(boolean show) { showGridX = show; showGridY = show; }
	public void setShowGridX(boolean show) { showGridX = show; }
	public void setShowGridY(boolean show) { showGridY = show; }
	public void setDisplayValues(boolean display) { displayValues = display; }
	public void setShowLegend(boolean show) { showLegend = show; }
	public void setShowCustomTextGrid(boolean show) { showCustomTextGrid = show; }
	public void setGridColor(int color) { gridColor = color; }
	public void setAxesColor(int color) { axesColor = color; }
	public void setFitLegend(boolean fit) { fitLegend = fit; }
	public void setPanEnabled(boolean enabled) { panEnabled = enabled; }
	public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
	public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void setMargins(int[] m) { margins = m; }
	public void setXLabelsColor(int color) { xLabelsColor = color; }
	/**
	 * The scale argument is ignored, so one y-label colour serves every scale, where AChartEngine
	 * keeps one per scale.
	 */
	public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
	public void setXLabels(int count) { xLabels = count; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public void setMarginsColor(int color) { marginsColor = color; }
	/**
	 * The scale is ignored, and GraphicalView never reads yAxisAlign, so the y labels stay at the
	 * left axis.
	 */
	public void setYAxisAlign(Paint.Align align, int scale) { yAxisAlign = align; }
	public void setYLabels(int count) { yLabels = count; }
	public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
	/**
	 * The scale is ignored here as well; AChartEngine keeps the label alignment per scale.
	 */
	public void setYLabelsAlign(Paint.Align align, int scale) { yLabelsAlign = align; }
	public void addSeriesRenderer(XYSeriesRenderer r) { seriesRenderers.add(r); }
}
