// Stand-in for the chart library's axes (its data axis and category axis share this class): keeps
// the range, steps, paints, whether the axis line shows, and the label formatter.
package org.xclcharts.renderer.axis;

import android.graphics.Paint;

import org.xclcharts.common.IFormatterTextCallBack;

public class XYAxis
{
	/** Read by the chart when it draws. */
	public double min, max, step;
	public boolean lineShown = true;
	public final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double detailModeSteps;
	private IFormatterTextCallBack formatter;
	private final Paint tick = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setAxisMin(double min) { this.min = min; }
	public void setAxisMax(double max) { this.max = max; }
	public void setAxisSteps(double step) { this.step = step; }
	/** Kept; the stand-in draws every step alike. */
	public void setDetailModeSteps(double steps) { detailModeSteps = steps; }
	public Paint getAxisPaint() { return line; }
	/** Kept; the stand-in draws no tick marks. */
	public Paint getTickMarksPaint() { return tick; }
	public Paint getTickLabelPaint() { return label; }
	public void hideAxisLine() { lineShown = false; }
	public void setLabelFormatter(IFormatterTextCallBack formatter) { this.formatter = formatter; }

	public String text(String raw) { return formatter == null ? raw : formatter.textFormatter(raw); }
}
