package com.rallavia.jp2011.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.a.a.d;
import org.a.a.e;
import org.a.d.e_2;

public class RangeBarChartView extends BaseChartView {

	private d chart = new d();
	List<String> labels = new LinkedList<String>();
	List<e> data = new LinkedList<e>();
	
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
		// Failures are swallowed silently and the remaining settings are skipped.
		try 
		{
			int[] padding = getBarLnDefaultSpadding();
	        chart.k(padding[0], padding[1], padding[2], padding[3]);
	        chart.tw().y(5120f);
			chart.q(labels);
			chart.r(data);
			chart.sT().i(0.0);
			chart.sT().j(190.0);
			chart.sT().k(10.0);		
			chart.sT().l(1.0);
			chart.sT().tT().setColor(Color.rgb(201, 201, 201));
			chart.sT().tU().setColor(Color.rgb(201, 201, 201));
			chart.sT().tV().setColor(Color.rgb(81, 81, 81));
			chart.c(0.0);
			chart.b(1200.0);
			chart.sU().tT().setColor(Color.rgb(201, 201, 201));
			chart.sU().tU().setColor(Color.rgb(201, 201, 201));
			chart.sU().tV().setColor(Color.rgb(81, 81, 81)); 
			chart.tx().vS();
			chart.tx().c(e_2.s.DOT);
			chart.tx().vU();
			chart.tx().b(e_2.s.DOT);
			chart.tK();
			chart.tG();	
			// "#0" rounds to whole numbers half-even, so "12.6" becomes "13" and "12.5" becomes
			// "12". A non-numeric label throws NumberFormatException.
			chart.sT().a(new org.a.b.e() {

				@Override
				public String K(String value) 
				{
					DecimalFormat df = new DecimalFormat("#0");
					String result = df.format(Double.valueOf(Double.parseDouble(value))).toString();
					return result;
				}

			});	
			
			// Category labels pass through unchanged.
			chart.sU().a(new org.a.b.e() {

				@Override
				public String K(String value) 
				{
					return value;
				}

			});	
			
			chart.sv().aE(true);
			chart.a(new org.a.b.d()
			{
				@Override
				public String a(Double value)
				{
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(value).toString();
				}		
			});
			
			chart.sv().uw().setColor(Color.rgb(90, 148, 172));
			chart.sv().uw().setTypeface(Typeface.DEFAULT_BOLD);
			chart.w(20f);
			chart.sv().uu().setColor(Color.rgb(90, 148, 172));
		} 
		catch (Exception e)
		{			
		}
	}
	
	private void addLabels()
    {
		// 120 labels, "10" through "1200".
		for (int i = 1; i <= 120; i++) {
			labels.add(String.valueOf(i * 10));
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

	public void setData(LinkedList<e> dataList) 
	{
		// Refills the same list instance that configureAxes passed to the chart rather than
		// assigning a new one.
		data.clear();
		if (dataList != null && !dataList.isEmpty()) 
		{
			for (e d : dataList) 
			{
				data.add(d);
			}
		}
		// Up to 11 entries, including null or none, use tK, matching the default set in
		// configureAxes. More entries switch to tJ with HORIZONTAL.
		if (dataList == null || dataList.size() <= 11) {
			chart.tK();
		}
		else {
			chart.tJ();
			chart.a(e_2.u.HORIZONTAL);
		}
		// Uses postInvalidate, so this may be called from a non-UI thread.
		postInvalidate();
	}
}
