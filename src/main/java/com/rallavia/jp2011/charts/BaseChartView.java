package com.rallavia.jp2011.charts;

import android.content.Context;
import android.util.AttributeSet;

import org.a.b.b;

public class BaseChartView extends org.a.e.a
{

	public BaseChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public BaseChartView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public BaseChartView(Context context)
	{
		super(context);
	}

	/**
	 * Order is top, right, bottom, left. Callers pass elements 0 to 3 positionally, so this order
	 * must not change.
	 */
	protected int[] getBarLnDefaultSpadding() 
	{
		int top = b.a(getContext(), 40f);
		int right = b.a(getContext(), 20f);
		int bottom = b.a(getContext(), 20f);
		int left = b.a(getContext(), 40f);
		return new int[] { top, right, bottom, left };
	}

	/**
	 * Same top, right, bottom, left order as the bar and line padding.
	 */
	protected int[] getPieDefaultSpadding() 
	{
		int top = b.a(getContext(), 20f);
		int right = b.a(getContext(), 65f);
		int bottom = b.a(getContext(), 20f);
		int left = b.a(getContext(), 20f);
		return new int[] { top, right, bottom, left };
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
