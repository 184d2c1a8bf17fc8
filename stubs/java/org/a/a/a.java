// Stand-in for the chart library's base XY chart: keeps size, padding, category labels, the two
// axes and the category range, and draws the axes and their labels before the subclass's data.
package org.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public abstract class a
{
	private int width, height;
	private float padTop, padRight, padBottom, padLeft;
	private List<String> labels = new ArrayList<String>();
	private final b valueAxis = new b();
	private final b categoryAxis = new b();
	private final org.a.d.e.g grid = new org.a.d.e.g();
	private double xMin, xMax;
	private org.a.d.e_2.u direction;
	/** Plot area in px, worked out at the start of each H. */
	float left, top, right, bottom;

	public void x(int w, int h) { width = w; height = h; }

	public void k(float top, float right, float bottom, float left)
	{
		padTop = top; padRight = right; padBottom = bottom; padLeft = left;
	}

	public void q(List<String> labels) { this.labels = labels; }
	public b sT() { return valueAxis; }
	public b sU() { return categoryAxis; }
	public void c(double min) { xMin = min; }
	public void b(double max) { xMax = max; }
	public org.a.d.e.g tx() { return grid; }
	public void a(org.a.d.e_2.u direction) { this.direction = direction; }

	/** Display-mode switch with no value; the stand-in accepts it and changes nothing. */
	public void tK() {}

	public void H(Canvas canvas)
	{
		left = padLeft; top = padTop; right = width - padRight; bottom = height - padBottom;
		if (right <= left || bottom <= top) return;
		canvas.drawLine(left, top, left, bottom, valueAxis.line);
		canvas.drawLine(left, bottom, right, bottom, categoryAxis.line);
		if (!valueAxis.labelsHidden) {
			Paint p = valueAxis.label;
			double min = valueAxis.min, max = valueAxis.max, step = valueAxis.step;
			int n = step > 0 ? (int) Math.floor((max - min) / step + 1e-9) : 1;
			for (int i = 0; i <= n; i++) {
				double v = step > 0 ? min + i * step : (i == 0 ? min : max);
				String t = valueAxis.text(String.valueOf(v));
				canvas.drawText(t, left - 4 - p.measureText(t), py(v) + p.getTextSize() / 3, p);
			}
		}
		if (!categoryAxis.labelsHidden && labels != null) {
			// Labels are spread evenly from the left to the right end of the category axis.
			Paint p = categoryAxis.label;
			int n = labels.size();
			for (int i = 0; i < n; i++) {
				String t = categoryAxis.text(labels.get(i));
				float x = n == 1 ? left : left + i * (right - left) / (n - 1);
				canvas.drawText(t, x - p.measureText(t) / 2, bottom + p.getTextSize() + 4, p);
			}
		}
		drawData(canvas);
	}

	/** Draws the chart's data inside the plot area; called at the end of H. */
	abstract void drawData(Canvas canvas);

	/** Category value to px, over the range c()..b(). */
	float px(double x)
	{
		return xMax == xMin ? left : (float) (left + (x - xMin) / (xMax - xMin) * (right - left));
	}

	/** Value to px, over the value axis range i()..j(). */
	float py(double v)
	{
		double min = valueAxis.min, max = valueAxis.max;
		return max == min ? bottom : (float) (bottom - (v - min) / (max - min) * (bottom - top));
	}
}
