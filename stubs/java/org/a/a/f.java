// Stand-in for the chart library's line chart: keeps its settings and draws the axes and each
// series' points joined by straight segments in the series' paint.
package org.a.a;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class f extends a
{
	private List<g> series = new ArrayList<g>();
	private org.a.d.e_2.h curve;
	private int backgroundColor;
	private final Legend legend = new Legend();

	public void r(List<g> series) { this.series = series; }
	/** Curve shape (kept; the stand-in always draws straight segments). */
	public void a(org.a.d.e_2.h curve) { this.curve = curve; }
	/** Kept; the stand-in does not paint a background. */
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public Legend tv() { return legend; }
	/** Display-mode switch with no value; the stand-in accepts it and changes nothing. */
	public void sN() {}

	@Override
	void drawData(Canvas canvas)
	{
		for (g s : series) {
			List<c> pts = s.points;
			if (pts == null) continue;
			for (int i = 0; i < pts.size(); i++) {
				c p = pts.get(i);
				if (i == 0) {
					canvas.drawPoint(px(p.x), py(p.y), s.ss());
				} else {
					c q = pts.get(i - 1);
					canvas.drawLine(px(q.x), py(q.y), px(p.x), py(p.y), s.ss());
				}
			}
		}
	}

	/** Legend settings (the stand-in draws no legend). */
	public static class Legend
	{
		private boolean shown = true;

		public void hide() { shown = false; }
	}
}
