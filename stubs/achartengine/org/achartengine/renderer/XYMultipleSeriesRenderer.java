/*
 * Stand-in for AChartEngine's chart renderer (see ChartFactory): keeps the series renderers and
 * the axis window; the titles, labels, colours and other looks are accepted and not drawn.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Keeps only the series renderers and the axis bounds; every other setter ignores its value, which
 * AChartEngine stores for drawing. Unset bounds stay 0, so nothing is drawn, whereas AChartEngine
 * fits them to the data.
 */
public class XYMultipleSeriesRenderer {
	private final ArrayList<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setChartTitle(String title) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setYAxisAlign(Paint.Align align, int scale) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setGridColor(int color) {
	}

	public void setLabelsColor(int color) {
	}

	public void setMarginsColor(int color) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabels(int count) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setAntialiasing(boolean antialiasing) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setShowGrid(boolean show) {
	}

	public void setApplyBackgroundColor(boolean apply) {
	}

	public void setBackgroundColor(int color) {
	}

	public void setMargins(int[] margins) {
	}
}
