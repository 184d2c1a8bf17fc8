// Stand-in for the chart library's chart view: holds the bound chart and draws it from onDraw
// through the overridable render(Canvas).
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.renderer.AxesChart;

public class ChartView extends View
{
	private AxesChart chart;

	public ChartView(Context context) { super(context); }
	public ChartView(Context context, AttributeSet attrs) { super(context, attrs); }
	public ChartView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	/** Binds the chart drawn by this view. */
	public void bindTouch(View view, AxesChart chart) { this.chart = chart; }

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		render(canvas);
	}

	public void render(Canvas canvas)
	{
		if (chart != null) chart.render(canvas);
	}
}
