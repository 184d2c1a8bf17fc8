// Stand-in for the chart library's chart view: holds the bound chart and draws it from onDraw
// through the overridable i(Canvas).
package org.a.e;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class a extends View
{
	private org.a.a.a chart;

	public a(Context context) { super(context); }
	public a(Context context, AttributeSet attrs) { super(context, attrs); }
	public a(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	/** Binds the chart drawn by this view. */
	public void a(View view, org.a.a.a chart) { this.chart = chart; }

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		i(canvas);
	}

	public void i(Canvas canvas)
	{
		if (chart != null) chart.H(canvas);
	}
}
