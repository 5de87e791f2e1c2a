/*
 * Stand-in for AChartEngine's series renderer (see ChartFactory): keeps the line's colour and
 * width; the fill under the line is accepted and not drawn.
 */
package org.achartengine.renderer;

public class XYSeriesRenderer {
	private int color;
	private float lineWidth = 1;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void addFillOutsideLine(FillOutsideLine fill) {
	}

	public static class FillOutsideLine {
		public enum Type { BOUNDS_ALL }

		public FillOutsideLine(Type type) {
		}

		public void setColor(int color) {
		}
	}
}
