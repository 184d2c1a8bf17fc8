// Stand-in for the chart library's unit helper: converts dp to px.
package org.xclcharts.common;

import android.content.Context;

public final class DensityUtil
{
	private DensityUtil() {}

	public static int dip2px(Context context, float dp)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
