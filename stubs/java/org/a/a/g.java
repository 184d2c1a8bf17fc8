// Stand-in for the chart library's line series: keeps its key, points, line paint and styles.
package org.a.a;

import android.graphics.Paint;

import java.util.List;

public class g
{
	private final String key;
	List<c> points;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private org.a.d.e_2.k dotStyle;
	private org.a.d.e_2.s lineStyle;
	/** Set by callers; its meaning is not known, so it is only kept. */
	private boolean aD = true;

	public g(String key, List<c> points, int color)
	{
		this.key = key;
		this.points = points;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
	}

	public Paint ss() { return paint; }
	public void a(org.a.d.e_2.k dotStyle) { this.dotStyle = dotStyle; }
	public void a(org.a.d.e_2.s lineStyle) { this.lineStyle = lineStyle; }
	public void aD(boolean value) { aD = value; }
	public void s(List<c> points) { this.points = points; }
	public void setLineColor(int color) { paint.setColor(color); }
}
