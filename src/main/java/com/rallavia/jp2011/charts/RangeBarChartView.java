/*
 * Shows a range bar chart with categories 10 to 1200 in steps of 10 across a plot area widened by
 * 5120, and a data axis from 0 to 190. Construction fills the labels, then sets padding, axes, a
 * dotted grid, bar colours and whole-number formatters on the chart, with panning and scaling off,
 * and binds touch handling. setData replaces the contents of the shared data list and turns
 * horizontal panning on only when more than 11 entries arrive.
 */
package com.rallavia.jp2011.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.RangeBarChart;
import org.xclcharts.chart.RangeBarData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XEnum;

public class RangeBarChartView extends BaseChartView {

	private RangeBarChart chart = new RangeBarChart();
	/**
	 * Given to the chart as its categories; filled once by addLabels.
	 */
	List<String> labels = new LinkedList<String>();
	/**
	 * The chart's data source; setData clears and refills this same list instead of replacing it.
	 */
	List<RangeBarData> data = new LinkedList<RangeBarData>();
	
	public RangeBarChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initChart();
	}
	
	public RangeBarChartView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initChart();
	}
	
	public RangeBarChartView(Context context)
	{
		super(context);
		initChart();
	}

	private void initChart()
	{
		addLabels();
		configureAxes();
		bindTouch(this, chart);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w, h);
	}
	
	private void configureAxes() 
	{
		// Any exception here silently skips every setting after it.
		try 
		{
			int[] padding = getBarLnDefaultSpadding();
	        chart.setPadding(padding[0], padding[1], padding[2], padding[3]);
	        // The widened plot area gives the 120 categories room, reached by panning once setData
	        // enables it.
	        chart.getPlotArea().extWidth(5120f);
			chart.setCategories(labels);
			chart.setDataSource(data);
			chart.getDataAxis().setAxisMin(0.0);
			chart.getDataAxis().setAxisMax(190.0);
			chart.getDataAxis().setAxisSteps(10.0);		
			chart.getDataAxis().setDetailModeSteps(1.0);
			chart.getDataAxis().getAxisPaint().setColor(Color.rgb(201, 201, 201));
			chart.getDataAxis().getTickMarksPaint().setColor(Color.rgb(201, 201, 201));
			chart.getDataAxis().getTickLabelPaint().setColor(Color.rgb(81, 81, 81));
			chart.setCategoryAxisMin(0.0);
			chart.setCategoryAxisMax(1200.0);
			chart.getCategoryAxis().getAxisPaint().setColor(Color.rgb(201, 201, 201));
			chart.getCategoryAxis().getTickMarksPaint().setColor(Color.rgb(201, 201, 201));
			chart.getCategoryAxis().getTickLabelPaint().setColor(Color.rgb(81, 81, 81)); 
			chart.getPlotGrid().showHorizontalLines();
			chart.getPlotGrid().setHorizontalLineStyle(XEnum.LineStyle.DOT);
			chart.getPlotGrid().showVerticalLines();
			chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.DOT);
			chart.disablePanMode();
			chart.disableScale();	
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {

				@Override
				public String textFormatter(String value) 
				{
					DecimalFormat df = new DecimalFormat("#0");
					// The axis passes its tick value as text; "#0" rounds it to a whole number, so
					// "72.6" shows as 73.
					return df.format(Double.parseDouble(value));
				}

			});	
			
			chart.getCategoryAxis().setLabelFormatter(new IFormatterTextCallBack() {

				@Override
				public String textFormatter(String value) 
				{
					// Category labels are shown as given.
					return value;
				}

			});	
			
			chart.getBar().setItemLabelVisible(true);
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack()
			{
				@Override
				public String doubleFormatter(Double value)
				{
					DecimalFormat df = new DecimalFormat("#0");
					// Bar item labels are rounded to whole numbers the same way.
					return df.format(value);
				}		
			});
			
			chart.getBar().getItemLabelPaint().setColor(Color.rgb(90, 148, 172));
			chart.getBar().getItemLabelPaint().setTypeface(Typeface.DEFAULT_BOLD);
			chart.setBarWidth(20f);
			chart.getBar().getBarPaint().setColor(Color.rgb(90, 148, 172));
		} 
		catch (Exception e)
		{			
		}
	}
	
	private void addLabels()
    {
		// Produces 120 labels, "10" through "1200", matching the category maximum of 1200.
		for (int i = 1; i <= 120; i++) {
			labels.add(String.valueOf(i * 10));
		}
    }
	
	@Override
	public void render(Canvas canvas)
	{
		try 
		{
			chart.render(canvas);
		} 
		catch (Exception e) 
		{

		}
	}

	public void setData(LinkedList<RangeBarData> dataList) 
	{
		// Cleared first so that a null or empty list leaves the chart with no bars.
		data.clear();
		if (dataList != null && !dataList.isEmpty()) 
		{
			for (RangeBarData d : dataList) 
			{
				data.add(d);
			}
		}
		// Up to 11 entries, including null or none, disable panning, matching the default set in
		// configureAxes. More entries can be panned horizontally.
		if (dataList == null || dataList.size() <= 11) {
			chart.disablePanMode();
		}
		else {
			chart.enablePanMode();
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
		}
		// postInvalidate lets setData be called off the UI thread.
		postInvalidate();
	}
}
