// Stand-in for the chart library's axis: keeps its range, step, paints and label formatter.
package org.a.a;

import android.graphics.Paint;

public class b
{
	double min, max, step;
	/** Set by callers next to the step; its meaning is not known, so it is only kept. */
	private double l;
	boolean labelsHidden;
	private org.a.b.e formatter;
	final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tick = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void i(double min) { this.min = min; }
	public void j(double max) { this.max = max; }
	public void k(double step) { this.step = step; }
	public void l(double value) { l = value; }
	/** Axis line paint. */
	public Paint tT() { return line; }
	/** Tick paint (kept; the stand-in draws no ticks). */
	public Paint tU() { return tick; }
	/** Label text paint. */
	public Paint tV() { return label; }
	/** Hides this axis's labels. */
	public void tR() { labelsHidden = true; }
	public void a(org.a.b.e formatter) { this.formatter = formatter; }

	String text(String raw) { return formatter == null ? raw : formatter.K(raw); }
}
