package com.rallavia.jp2011.charts;

import android.content.Context;
import android.util.AttributeSet;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.view.ChartView;

public class BaseChartView extends ChartView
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
	 * Order is left, top, right, bottom, as setPadding takes them. Callers pass elements 0 to 3
	 * positionally, so this order must not change.
	 */
	protected int[] getBarLnDefaultSpadding() 
	{
		int left = DensityUtil.dip2px(getContext(), 40f);
		int top = DensityUtil.dip2px(getContext(), 20f);
		int right = DensityUtil.dip2px(getContext(), 20f);
		int bottom = DensityUtil.dip2px(getContext(), 40f);
		return new int[] { left, top, right, bottom };
	}

	/**
	 * Same left, top, right, bottom order as the bar and line padding.
	 */
	protected int[] getPieDefaultSpadding() 
	{
		int left = DensityUtil.dip2px(getContext(), 20f);
		int top = DensityUtil.dip2px(getContext(), 65f);
		int right = DensityUtil.dip2px(getContext(), 20f);
		int bottom = DensityUtil.dip2px(getContext(), 20f);
		return new int[] { left, top, right, bottom };
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
