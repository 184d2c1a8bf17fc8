// Stand-in for the chart library's spline series: keeps its key, points, line paint and styles.
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

import java.util.List;

public class SplineData
{
	private final String key;
	List<PointD> points;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private XEnum.DotStyle dotStyle;
	private XEnum.LineStyle lineStyle;
	/** Kept; the stand-in draws no value labels. */
	private boolean labelVisible;

	public SplineData(String key, List<PointD> points, int color)
	{
		this.key = key;
		this.points = points;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
	}

	public Paint getLinePaint() { return paint; }
	public void setDotStyle(XEnum.DotStyle dotStyle) { this.dotStyle = dotStyle; }
	public void setLineStyle(XEnum.LineStyle lineStyle) { this.lineStyle = lineStyle; }
	public void setLabelVisible(boolean visible) { labelVisible = visible; }
	public void setLineDataSet(List<PointD> points) { this.points = points; }
	public void setLineColor(int color) { paint.setColor(color); }
}
