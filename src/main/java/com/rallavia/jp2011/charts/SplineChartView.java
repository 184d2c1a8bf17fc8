/*
 * Sets up a SplineChart on a black background with one green dashed series, a data axis from 0 to
 * 255 in steps of 51, a category axis from 0 to 12 with ten blank labels, dashed grid lines and no
 * axis lines, legend or panning. Construction stores the context, fills the labels and series,
 * configures the chart and binds touch handling. configureAxes also sizes a blocking queue from
 * the screen width.
 */
package com.rallavia.jp2011.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineChart;
import org.xclcharts.chart.SplineData;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.plot.PlotGrid;

public class SplineChartView extends BaseChartView {

private Context mContext = null;
	
	private SplineChart chart =  new SplineChart();
	private int lineColor = Color.rgb(54, 141, 238);
	private int screenWidth = 0;
	private int bufferSize = 0;
	private SplineData series = null;
	private BlockingQueue<Float> buffer = null;
	
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<SplineData> seriesList = new LinkedList<SplineData>();
	
	public SplineChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	
	public SplineChartView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public SplineChartView(Context context)
	{
		super(context);
		initView(context);
	}
	
	private void initView(Context context)
	{
		// Stored before configureAxes, which needs it to read the screen width.
		mContext = context;
		addLabels();
		// Created before configureAxes so seriesList already holds the series when it becomes the
		// data source.
		createSeries();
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
		try 
		{
            
            chart.setBackgroundColor(Color.BLACK);
            chart.setPadding(0f, 0f, 0f, 0f);
									
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			
			// Width in pixels of the default display, not of this view.
			screenWidth = wm.getDefaultDisplay().getWidth();
			// A fifth of the screen width times 1.3, truncated: 1080 gives 280.8, so 280. A width
			// under 4 gives 0, which ArrayBlockingQueue rejects, and the catch then skips every
			// setting after it.
			bufferSize = (int) ((1.0 * screenWidth / 5.0) * 1.3);
			buffer = new ArrayBlockingQueue<Float>(bufferSize);
			
			chart.setCategories(labels);
			chart.setDataSource(seriesList);
			chart.getDataAxis().setAxisMin(0.0);
			chart.getDataAxis().setAxisMax(255.0);
			chart.getDataAxis().setAxisSteps(51.0);		
			chart.getDataAxis().getAxisPaint().setColor(Color.rgb(127, 204, 204));
			chart.getDataAxis().getTickMarksPaint().setColor(Color.rgb(127, 204, 204));
			chart.getDataAxis().hideAxisLine();
			chart.setCategoryAxisMin(0.0);
			chart.setCategoryAxisMax(12.0);
			// The category axis paint uses lineColor, not the green of the series.
			chart.getCategoryAxis().getAxisPaint().setColor(lineColor);
			chart.getCategoryAxis().getTickMarksPaint().setColor(Color.rgb(127, 204, 204));
			chart.getCategoryAxis().hideAxisLine();
			
			PlotGrid style = chart.getPlotGrid();
			style.showHorizontalLines();
			style.setHorizontalLineStyle(XEnum.LineStyle.DASH);
			style.getHorizontalLinePaint().setColor(Color.rgb(112, 146, 190));
			style.showVerticalLines();
			style.setVerticalLineStyle(XEnum.LineStyle.DASH);
			style.getVerticalLinePaint().setColor(Color.rgb(112, 146, 190));
			
			chart.setCrurveLineStyle(XEnum.CrurveLineStyle.BEZIERCURVE);
			chart.disableHighPrecision();
			chart.disablePanMode();
			chart.getPlotLegend().hide();
			
		} 
		catch (Exception e) 
		{
		}		
		
	}
	
	private void addLabels()
    {
		for (int index = 0; index < 10; index++)
		{
			// All ten categories carry empty text, so no category names are shown.
			labels.add("");
		}
    }
	
	@Override
	public void render(Canvas canvas)
	{
		try 
		{
			// Rendering errors are swallowed and the frame is left undrawn.
			chart.render(canvas);
		} 
		catch (Exception e) 
		{
		}
	}
	
	private void createSeries()
	{
		
		ArrayList<PointD> data = new ArrayList<PointD>();
		series = new SplineData("", data, Color.rgb(0, 255, 0));
		series.getLinePaint().setStrokeWidth(3);
		series.setLineStyle(XEnum.LineStyle.DASH);
		series.setLabelVisible(false);
		series.setDotStyle(XEnum.DotStyle.HIDE);
		seriesList.add(series);
	}
	

	public void setLineColor(int color) 
	{
		// createSeries has already set series during construction, so it is not null here; the
		// colour shows on the next render, as nothing here asks for a redraw.
		series.setLineColor(color);
	}
}
