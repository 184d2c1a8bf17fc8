package com.rallavia.jp2011.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.a.a.c;
import org.a.a.f;
import org.a.a.g;
import org.a.d.e_2;

public class LineChartView extends BaseChartView
{
	private f chart = new f();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<g> series = new LinkedList<g>();
	private g primarySeries = null;
	
	public LineChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initChart();
	}
	
	public LineChartView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initChart();
	}
	
	public LineChartView(Context context)
	{
		super(context);
		initChart();
	}

	/**
	 * Labels and the series are built before configureAxes hands those lists to the chart.
	 */
	private void initChart()
	{
		addLabels();
		createSeries();
		configureAxes();
		a(this, chart);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		chart.x(w, h);
	}
	
	private void configureAxes()
	{			
		// Any exception skips the remaining settings and is only printed, so the view is still
		// constructed.
		try {
			int[] padding = getBarLnDefaultSpadding();
	        chart.k(padding[0], padding[1], padding[2], padding[3]);
	        chart.q(labels);
	        chart.r(series);		
			chart.sT().i(0.0);
			chart.sT().j(250.0);
			chart.sT().k(25.0);
			chart.sT().tT().setColor(Color.rgb(201, 201, 201));
			chart.sT().tU().setColor(Color.rgb(201, 201, 201));
			chart.sT().tV().setColor(Color.rgb(81, 81, 81));
			chart.c(0.0);
			chart.b(40.0);
			chart.sU().tT().setColor(Color.rgb(201, 201, 201));
			chart.sU().tU().setColor(Color.rgb(201, 201, 201));
			chart.sU().tV().setColor(Color.rgb(81, 81, 81)); 
			chart.tx().vS();
			chart.tx().c(e_2.s.DOT);
			chart.tx().vU();
			chart.tx().b(e_2.s.DOT);
			chart.a(e_2.h.BEZIERCURVE);
			chart.a(e_2.u.HORIZONTAL);
			chart.tv().hide();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void createSeries()
	{
		ArrayList<c> data = new ArrayList<c>();
		
		primarySeries = new g("", data, Color.rgb(54, 141, 238));
		primarySeries.ss().setStrokeWidth(3);
		primarySeries.a(e_2.k.HIDE);
		series.add(primarySeries);
	}

	private void addLabels()
    {
		labels.add("0");
		labels.add("10");	
		labels.add("20");
		labels.add("30");
		labels.add("40");
    }
	
	@Override
	public void i(Canvas canvas)
	{
		// Draw errors are swallowed, so a failure leaves the chart undrawn instead of crashing.
		try 
		{
			chart.H(canvas);
		} 
		catch (Exception e) 
		{
		}
	}
	
	public void setData(LinkedList<Double> data)
	{
		// Null leaves the current series untouched, while an empty list clears it.
		if (data != null) {
			List<c> chartData = new ArrayList<c>();
			for (int i = 0; i < data.size(); i++) {	
				// Samples are spaced 0.55 apart on x, so index 10 sits at 5.5.
				chartData.add(new c(i * 0.55, data.get(i).doubleValue()));
			}
			primarySeries.s(chartData);
			// Uses invalidate, not postInvalidate, so call this from the UI thread.
			invalidate();
		}
	}
}
