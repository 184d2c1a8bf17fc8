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

import org.a.a.c;
import org.a.a.f;
import org.a.a.g;
import org.a.d.e_2;

public class SplineChartView extends BaseChartView {

private Context mContext = null;
	
	private f chart =  new f();
	private int lineColor = Color.rgb(54, 141, 238);
	private int screenWidth = 0;
	private int bufferSize = 0;
	private g series = null;
	private BlockingQueue<Float> buffer = null;
	
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<g> seriesList = new LinkedList<g>();
	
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
	
	/**
	 * mContext is set first because configureAxes reads the window service through it.
	 * createSeries runs before configureAxes so seriesList already holds the series.
	 */
	private void initView(Context context)
	{
		mContext = context;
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
		// Any exception silently skips the remaining settings.
		try 
		{
            
            chart.setBackgroundColor(Color.BLACK);
            // Passes zeros here instead of getBarLnDefaultSpadding(), unlike the other charts.
            chart.k(0f, 0f, 0f, 0f);
									
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			
			screenWidth = wm.getDefaultDisplay().getWidth();
			// A fifth of the screen width plus 30%: 1080 px gives 216 * 1.3 = 280. Widths under 4
			// px give 0, which ArrayBlockingQueue rejects with IllegalArgumentException, ending
			// this method early.
			bufferSize = (int) ((1.0 * screenWidth / 5.0) * 1.3);
			buffer = new ArrayBlockingQueue<Float>(bufferSize);
			
			chart.q(labels);
			chart.r(seriesList);
			chart.sT().i(0.0);
			chart.sT().j(255.0);
			chart.sT().k(51.0);		
			chart.sT().tT().setColor(Color.rgb(127, 204, 204));
			chart.sT().tU().setColor(Color.rgb(127, 204, 204));
			chart.sT().tR();
			chart.c(0.0);
			chart.b(12.0);
			chart.sU().tT().setColor(lineColor);
			chart.sU().tU().setColor(Color.rgb(127, 204, 204));
			chart.sU().tR();
			
			org.a.d.e.g style = chart.tx();
			style.vS();
			style.c(e_2.s.DASH);
			style.vY().setColor(Color.rgb(112, 146, 190));
			style.vU();
			style.b(e_2.s.DASH);
			style.vZ().setColor(Color.rgb(112, 146, 190));
			
			chart.a(e_2.h.BEZIERCURVE);
			chart.sN();
			chart.tK();
			chart.tv().hide();
			
		} 
		catch (Exception e) 
		{
		}		
		
	}
	
	private void addLabels()
    {
		// Ten empty labels give slots with no visible text.
		for (int index = 0; index < 10; index++)
		{
			labels.add("");
		}
    }
	
	@Override
	public void i(Canvas canvas)
	{
		try 
		{
			chart.H(canvas);
		} 
		catch (Exception e) 
		{
		}
	}
	
	private void createSeries()
	{
		
		ArrayList<c> data = new ArrayList<c>();
		series = new g("", data, Color.rgb(0, 255, 0));
		series.ss().setStrokeWidth(3);
		series.a(e_2.s.DASH);
		series.aD(false);
		series.a(e_2.k.HIDE);
		seriesList.add(series);
	}
	

	/**
	 * Works only after construction has created series. No redraw is requested here.
	 */
	public void setLineColor(int color) 
	{
		series.setLineColor(color);
	}
}
