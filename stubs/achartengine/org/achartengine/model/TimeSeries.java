/*
 * Stand-in for AChartEngine's time series (see ChartFactory): keeps its points in order.
 */
package org.achartengine.model;

import java.util.ArrayList;

/**
 * The title is dropped, unlike AChartEngine, whose series keeps it.
 */
public class TimeSeries {
	private final ArrayList<double[]> points = new ArrayList<double[]>();

	public TimeSeries(String title) {
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public void remove(int index) {
		points.remove(index);
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}

	public double getMinY() {
		double min = Double.MAX_VALUE;
		for (double[] point : points)
			min = Math.min(min, point[1]);
		return min;
	}

	public double getMaxY() {
		double max = -Double.MAX_VALUE;
		for (double[] point : points)
			max = Math.max(max, point[1]);
		return max;
	}
}
