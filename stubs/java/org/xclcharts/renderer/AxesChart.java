// Stand-in for the chart library's base chart with axes: keeps size, padding, category labels, the
// two axes and the category range, and draws the axes and their labels before the subclass's data.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.xclcharts.renderer.axis.XYAxis;
import org.xclcharts.renderer.plot.PlotGrid;

import java.util.ArrayList;
import java.util.List;

public abstract class AxesChart
{
	private int width, height;
	private float padLeft, padTop, padRight, padBottom;
	private List<String> labels = new ArrayList<String>();
	private final XYAxis dataAxis = new XYAxis();
	private final XYAxis categoryAxis = new XYAxis();
	private final PlotGrid grid = new PlotGrid();
	private double xMin, xMax;
	private XEnum.PanMode panMode;
	/** Plot area in px, worked out at the start of each render. */
	protected float left, top, right, bottom;

	public void setChartRange(float w, float h) { width = (int) w; height = (int) h; }

	public void setPadding(float left, float top, float right, float bottom)
	{
		padLeft = left; padTop = top; padRight = right; padBottom = bottom;
	}

	public void setCategories(List<String> labels) { this.labels = labels; }
	public XYAxis getDataAxis() { return dataAxis; }
	public XYAxis getCategoryAxis() { return categoryAxis; }
	public void setCategoryAxisMin(double min) { xMin = min; }
	public void setCategoryAxisMax(double max) { xMax = max; }
	public PlotGrid getPlotGrid() { return grid; }
	/** Kept; the stand-in is not dragged, so panning and zooming change nothing. */
	public void setPlotPanMode(XEnum.PanMode panMode) { this.panMode = panMode; }
	public void disablePanMode() {}
	public void enablePanMode() {}
	public void disableScale() {}

	public void render(Canvas canvas)
	{
		left = padLeft; top = padTop; right = width - padRight; bottom = height - padBottom;
		if (right <= left || bottom <= top) return;
		if (dataAxis.lineShown) canvas.drawLine(left, top, left, bottom, dataAxis.line);
		if (categoryAxis.lineShown) canvas.drawLine(left, bottom, right, bottom, categoryAxis.line);
		Paint p = dataAxis.label;
		double min = dataAxis.min, max = dataAxis.max, step = dataAxis.step;
		int n = step > 0 ? (int) Math.floor((max - min) / step + 1e-9) : 1;
		for (int i = 0; i <= n; i++) {
			double v = step > 0 ? min + i * step : (i == 0 ? min : max);
			String t = dataAxis.text(String.valueOf(v));
			canvas.drawText(t, left - 4 - p.measureText(t), py(v) + p.getTextSize() / 3, p);
		}
		if (labels != null) {
			// Labels are spread evenly from the left to the right end of the category axis.
			p = categoryAxis.label;
			n = labels.size();
			for (int i = 0; i < n; i++) {
				String t = categoryAxis.text(labels.get(i));
				float x = n == 1 ? left : left + i * (right - left) / (n - 1);
				canvas.drawText(t, x - p.measureText(t) / 2, bottom + p.getTextSize() + 4, p);
			}
		}
		drawData(canvas);
	}

	/** Draws the chart's data inside the plot area; called at the end of render. */
	protected abstract void drawData(Canvas canvas);

	/** Category value to px, over the category axis range. */
	protected float px(double x)
	{
		return xMax == xMin ? left : (float) (left + (x - xMin) / (xMax - xMin) * (right - left));
	}

	/** Value to px, over the data axis range. */
	protected float py(double v)
	{
		double min = dataAxis.min, max = dataAxis.max;
		return max == min ? bottom : (float) (bottom - (v - min) / (max - min) * (bottom - top));
	}
}
