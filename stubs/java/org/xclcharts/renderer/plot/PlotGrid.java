// Stand-in for the chart library's grid settings: keeps which grid lines are on, their styles and
// paints (the stand-in does not draw a grid).
package org.xclcharts.renderer.plot;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class PlotGrid
{
	private boolean horizontalOn, verticalOn;
	private XEnum.LineStyle horizontalStyle, verticalStyle;
	private final Paint horizontalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint verticalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void showHorizontalLines() { horizontalOn = true; }
	public void setHorizontalLineStyle(XEnum.LineStyle style) { horizontalStyle = style; }
	public Paint getHorizontalLinePaint() { return horizontalPaint; }
	public void showVerticalLines() { verticalOn = true; }
	public void setVerticalLineStyle(XEnum.LineStyle style) { verticalStyle = style; }
	public Paint getVerticalLinePaint() { return verticalPaint; }
}
