/* Stand-in for the AChartEngine chart library (not served by any registry): makes the chart views the app uses. */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// No check here that dataset and renderer are non-null with equal series counts, unlike
		// AChartEngine, which throws IllegalArgumentException; series without a renderer are
		// simply not drawn.
		return new GraphicalView(context, dataset, renderer);
	}
}
