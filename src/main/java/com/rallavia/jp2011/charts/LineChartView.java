/*
 * Shows one blue spline series on a SplineChart with a data axis from 0 to 250 and a category axis
 * from 0 to 40 labelled every 10. Each constructor fills the labels and series lists, then hands
 * them to the chart while setting padding, axes, a dotted grid and horizontal panning, and binds
 * touch handling. setData replaces the series' points and redraws.
 */
package com.rallavia.jp2011.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineChart;
import org.xclcharts.chart.SplineData;
import org.xclcharts.renderer.XEnum;

public class LineChartView extends BaseChartView
{
	private SplineChart chart = new SplineChart();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<SplineData> series = new LinkedList<SplineData>();
	private SplineData primarySeries = null;
	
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

	private void initChart()
	{
		// Labels and the series are filled before configureAxes passes these lists to the chart.
		addLabels();
		createSeries();
		configureAxes();
		bindTouch(this, chart);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The chart draws within the view's current size, which is set again on every resize.
		chart.setChartRange(w, h);
	}
	
	private void configureAxes()
	{			
		try {
			int[] padding = getBarLnDefaultSpadding();
	        chart.setPadding(padding[0], padding[1], padding[2], padding[3]);
	        chart.setCategories(labels);
	        chart.setDataSource(series);		
			chart.getDataAxis().setAxisMin(0.0);
			chart.getDataAxis().setAxisMax(250.0);
			chart.getDataAxis().setAxisSteps(25.0);
			chart.getDataAxis().getAxisPaint().setColor(Color.rgb(201, 201, 201));
			chart.getDataAxis().getTickMarksPaint().setColor(Color.rgb(201, 201, 201));
			chart.getDataAxis().getTickLabelPaint().setColor(Color.rgb(81, 81, 81));
			chart.setCategoryAxisMin(0.0);
			chart.setCategoryAxisMax(40.0);
			chart.getCategoryAxis().getAxisPaint().setColor(Color.rgb(201, 201, 201));
			chart.getCategoryAxis().getTickMarksPaint().setColor(Color.rgb(201, 201, 201));
			chart.getCategoryAxis().getTickLabelPaint().setColor(Color.rgb(81, 81, 81)); 
			chart.getPlotGrid().showHorizontalLines();
			chart.getPlotGrid().setHorizontalLineStyle(XEnum.LineStyle.DOT);
			chart.getPlotGrid().showVerticalLines();
			chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.DOT);
			chart.setCrurveLineStyle(XEnum.CrurveLineStyle.BEZIERCURVE);
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
			chart.getPlotLegend().hide();
		} 
		catch (Exception e) 
		{
			// An exception here leaves every setting after it unapplied; only the stack trace is
			// printed.
			e.printStackTrace();
		}
	}
	
	private void createSeries()
	{
		ArrayList<PointD> data = new ArrayList<PointD>();
		
		// The series starts with no points; setData supplies them.
		primarySeries = new SplineData("", data, Color.rgb(54, 141, 238));
		primarySeries.getLinePaint().setStrokeWidth(3);
		primarySeries.setDotStyle(XEnum.DotStyle.HIDE);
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
	public void render(Canvas canvas)
	{
		try 
		{
			// Errors while rendering are swallowed, so a failing frame draws nothing instead of
			// crashing the view.
			chart.render(canvas);
		} 
		catch (Exception e) 
		{
		}
	}
	
	public void setData(LinkedList<Double> data)
	{
		// A null list is ignored and the current points stay.
		if (data != null) {
			List<PointD> chartData = new ArrayList<PointD>();
			for (int i = 0; i < data.size(); i++) {	
				// Index i maps to x = i * 0.55, so 73 values end at 39.6, inside the category
				// maximum of 40.
				chartData.add(new PointD(i * 0.55, data.get(i).doubleValue()));
			}
			primarySeries.setLineDataSet(chartData);
			// invalidate, unlike postInvalidate, has to be called on the UI thread.
			invalidate();
		}
	}
}
