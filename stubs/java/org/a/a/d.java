// Stand-in for the chart library's range-bar chart: keeps its settings and draws the axes and
// each datum as a filled bar from low to high, with its formatted high value above it.
package org.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class d extends a
{
	private List<e> data = new ArrayList<e>();
	private float barWidth = 10f;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Plot plot = new Plot();
	private final ItemLabels itemLabels = new ItemLabels();
	private org.a.b.d itemFormatter;

	public d() { barPaint.setColor(Color.rgb(54, 141, 238)); }

	/** Keeps the caller's list, which the caller later refills in place. */
	public void r(List<e> data) { this.data = data; }
	public Plot tw() { return plot; }
	public ItemLabels sv() { return itemLabels; }
	public void a(org.a.b.d formatter) { itemFormatter = formatter; }
	/** Bar width in px. */
	public void w(float width) { barWidth = width; }
	/** Display-mode switches with no value; the stand-in accepts them and changes nothing. */
	public void tG() {}
	public void tJ() {}

	@Override
	void drawData(Canvas canvas)
	{
		for (e item : data) {
			float x = px(item.x), yHigh = py(item.high), yLow = py(item.low);
			canvas.drawRect(x - barWidth / 2, Math.min(yHigh, yLow), x + barWidth / 2, Math.max(yHigh, yLow), barPaint);
			if (itemLabels.shown && itemFormatter != null) {
				String t = itemFormatter.a(item.high);
				canvas.drawText(t, x - itemLabels.text.measureText(t) / 2, Math.min(yHigh, yLow) - 4, itemLabels.text);
			}
		}
	}

	/** Plot settings; the one value callers set is only kept. */
	public static class Plot
	{
		private float y;

		public void y(float value) { y = value; }
	}

	/** Bar value label settings. */
	public static class ItemLabels
	{
		boolean shown;
		final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint other = new Paint(Paint.ANTI_ALIAS_FLAG);

		public void aE(boolean show) { shown = show; }
		/** Label text paint. */
		public Paint uw() { return text; }
		/** Second label paint (kept; not used for drawing). */
		public Paint uu() { return other; }
	}
}
