/*
 * Stand-in for the AChartEngine chart library (not served by any registry): the view that draws
 * a line chart of its dataset with the renderer's axes ranges, margins, x text labels, y grid,
 * colours, line width and points.
 */
package org.achartengine;

import java.util.Map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Built straight from a dataset and a renderer and with no touch handling, unlike AChartEngine's
 * GraphicalView, which wraps a chart object and pans or zooms on touch when the renderer allows
 * it.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	private double[] range() {
		// The x axis always starts at 0 here, where AChartEngine starts it at the smallest x of
		// the data when no minimum is set.
		double minX = 0, maxX = renderer.xAxisMax, minY = renderer.yAxisMin, maxY = renderer.yAxisMax;
		double dataMaxX = 1, dataMinY = Double.MAX_VALUE, dataMaxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dataMaxX = Math.max(dataMaxX, series.getX(i));
				dataMinY = Math.min(dataMinY, series.getY(i));
				dataMaxY = Math.max(dataMaxY, series.getY(i));
			}
		}
		if (Double.isNaN(maxX)) maxX = dataMaxX;
		if (Double.isNaN(minY)) minY = dataMinY == Double.MAX_VALUE ? 0 : dataMinY;
		if (Double.isNaN(maxY)) maxY = dataMaxY == -Double.MAX_VALUE ? 1 : dataMaxY;
		if (maxY <= minY) maxY = minY + 1;
		return new double[] { minX, maxX, minY, maxY };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.applyBackgroundColor) canvas.drawColor(renderer.marginsColor);
		int[] m = renderer.margins; // top, left, bottom, right
		float left = m[1], top = m[0] + 10, right = getWidth() - m[3] - 10, bottom = getHeight() - m[2] - renderer.labelsTextSize - 10;
		double[] r = range();
		float sx = (float) ((right - left) / (r[1] - r[0])), sy = (float) ((bottom - top) / (r[3] - r[2]));
		paint.setTextSize(renderer.labelsTextSize);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(renderer.axesColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i <= renderer.yLabels && renderer.yLabels > 0; i++) {
			double v = r[2] + (r[3] - r[2]) * i / renderer.yLabels;
			float y = bottom - (float) ((v - r[2]) * sy);
			if (renderer.showGridY) {
				paint.setColor(renderer.gridColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(renderer.yLabelsColor);
			paint.setTextAlign(renderer.yLabelsAlign);
			canvas.drawText(String.format("%.1f", v), left - renderer.yLabelsPadding, y, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		// No legend and no numeric x labels are drawn, though showLegend is on by default, unlike
		// AChartEngine.
		for (Map.Entry<Double, String> e : renderer.xTextLabels.entrySet()) {
			float x = left + (float) ((e.getKey() - r[0]) * sx);
			paint.setColor(renderer.xLabelsColor);
			canvas.drawText(e.getValue(), x, bottom + renderer.labelsTextSize + 4, paint);
		}
		for (int s = 0; s < dataset.getSeriesCount() && s < renderer.seriesRenderers.size(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer sr = renderer.seriesRenderers.get(s);
			Path path = new Path();
			paint.setColor(sr.color);
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) ((series.getX(i) - r[0]) * sx);
				float y = bottom - (float) ((series.getY(i) - r[2]) * sy);
				if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
				if (sr.pointStyle != null) {
					paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
					canvas.drawCircle(x, y, renderer.pointSize, paint);
				}
				if (sr.displayChartValues || renderer.displayValues) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawText(String.valueOf(series.getY(i)), x, y - renderer.pointSize - 2, paint);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(sr.lineWidth);
			canvas.drawPath(path, paint);
			paint.setStrokeWidth(1);
		}
	}
}
