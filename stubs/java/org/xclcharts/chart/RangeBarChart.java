// Stand-in for the chart library's range-bar chart: keeps its settings and draws the axes and
// each datum as a filled bar from min to max, with its formatted max value above it.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.AxesChart;

import java.util.ArrayList;
import java.util.List;

public class RangeBarChart extends AxesChart
{
	private List<RangeBarData> data = new ArrayList<RangeBarData>();
	private float barWidth = 10f;
	private final PlotArea plotArea = new PlotArea();
	private final Bar bar = new Bar();
	private IFormatterDoubleCallBack itemFormatter;

	/** Keeps the caller's list, which the caller later refills in place. */
	public void setDataSource(List<RangeBarData> data) { this.data = data; }
	public PlotArea getPlotArea() { return plotArea; }
	public Bar getBar() { return bar; }
	public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) { itemFormatter = formatter; }
	/** Bar width in px. */
	public void setBarWidth(float width) { barWidth = width; }

	@Override
	protected void drawData(Canvas canvas)
	{
		for (RangeBarData item : data) {
			float x = px(item.x), yMax = py(item.max), yMin = py(item.min);
			canvas.drawRect(x - barWidth / 2, Math.min(yMax, yMin), x + barWidth / 2, Math.max(yMax, yMin), bar.fill);
			if (bar.labelShown && itemFormatter != null) {
				String t = itemFormatter.doubleFormatter(item.max);
				canvas.drawText(t, x - bar.label.measureText(t) / 2, Math.min(yMax, yMin) - 4, bar.label);
			}
		}
	}

	/** Plot area settings; the stand-in does not scroll, so the extra width is only kept. */
	public static class PlotArea
	{
		private float extWidth;

		public void extWidth(float width) { extWidth = width; }
	}

	/** Bar paints and value label settings. */
	public static class Bar
	{
		boolean labelShown;
		final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
		final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

		Bar() { fill.setColor(Color.rgb(54, 141, 238)); }

		public void setItemLabelVisible(boolean visible) { labelShown = visible; }
		public Paint getItemLabelPaint() { return label; }
		public Paint getBarPaint() { return fill; }
	}
}
