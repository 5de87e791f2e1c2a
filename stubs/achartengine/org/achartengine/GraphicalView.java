/*
 * Stand-in for AChartEngine's chart view (see ChartFactory): draws each series as a line,
 * mapped from the renderer's axis window onto the view.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each series as a plain polyline mapped from the renderer's axis window, with y flipped
 * downward; unlike AChartEngine's view, it draws no axes, labels, legend or grid and has no pan or
 * zoom.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint();

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		paint.setStyle(Paint.Style.STROKE);
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double xSpan = renderer.getXAxisMax() - renderer.getXAxisMin();
		double ySpan = renderer.getYAxisMax() - renderer.getYAxisMin();
		if (xSpan <= 0 || ySpan <= 0)
			return;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			for (int i = 1; i < series.getItemCount(); i++) {
				canvas.drawLine(
						(float) ((series.getX(i - 1) - renderer.getXAxisMin()) / xSpan * getWidth()),
						(float) ((renderer.getYAxisMax() - series.getY(i - 1)) / ySpan * getHeight()),
						(float) ((series.getX(i) - renderer.getXAxisMin()) / xSpan * getWidth()),
						(float) ((renderer.getYAxisMax() - series.getY(i)) / ySpan * getHeight()),
						paint);
			}
		}
		canvas.restore();
	}
}
