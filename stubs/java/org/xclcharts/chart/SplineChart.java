// Stand-in for the chart library's spline chart: keeps its settings and draws the axes and each
// series' points joined by straight segments in the series' paint.
package org.xclcharts.chart;

import android.graphics.Canvas;

import org.xclcharts.renderer.AxesChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public class SplineChart extends AxesChart
{
	private List<SplineData> series = new ArrayList<SplineData>();
	private XEnum.CrurveLineStyle curve;
	private int backgroundColor;
	private final PlotLegend legend = new PlotLegend();

	public void setDataSource(List<SplineData> series) { this.series = series; }
	/** Curve shape (kept; the stand-in always draws straight segments). */
	public void setCrurveLineStyle(XEnum.CrurveLineStyle curve) { this.curve = curve; }
	/** Kept; the stand-in does not paint a background. */
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public PlotLegend getPlotLegend() { return legend; }
	/** The stand-in computes in plain doubles either way. */
	public void disableHighPrecision() {}

	@Override
	protected void drawData(Canvas canvas)
	{
		for (SplineData s : series) {
			List<PointD> pts = s.points;
			if (pts == null) continue;
			for (int i = 0; i < pts.size(); i++) {
				PointD p = pts.get(i);
				if (i == 0) {
					canvas.drawPoint(px(p.x), py(p.y), s.getLinePaint());
				} else {
					PointD q = pts.get(i - 1);
					canvas.drawLine(px(q.x), py(q.y), px(p.x), py(p.y), s.getLinePaint());
				}
			}
		}
	}

	/** Legend settings (the stand-in draws no legend). */
	public static class PlotLegend
	{
		private boolean shown = true;

		public void hide() { shown = false; }
	}
}
