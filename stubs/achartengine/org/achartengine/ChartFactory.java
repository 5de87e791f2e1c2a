/*
 * Stand-in for the AChartEngine charting library (org.achartengine), which no registry here
 * serves: only the members that DeviceDetailFragment calls, written from its calls.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	/** A view that draws each series of the dataset as a line in the renderer's axis window. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer);
	}
}
