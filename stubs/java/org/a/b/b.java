// Stand-in for the chart library's unit helper: converts dp to px.
package org.a.b;

import android.content.Context;

public final class b
{
	private b() {}

	public static int a(Context context, float dp)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
