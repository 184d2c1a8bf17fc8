// Stand-in for the chart library's grid settings: keeps which grid lines are on, their styles and
// paints (the stand-in does not draw a grid).
package org.a.d.e;

import android.graphics.Paint;

public class g
{
	private boolean horizontalOn, verticalOn;
	private org.a.d.e_2.s horizontalStyle, verticalStyle;
	private final Paint horizontalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint verticalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void vS() { horizontalOn = true; }
	public void c(org.a.d.e_2.s style) { horizontalStyle = style; }
	public Paint vY() { return horizontalPaint; }
	public void vU() { verticalOn = true; }
	public void b(org.a.d.e_2.s style) { verticalStyle = style; }
	public Paint vZ() { return verticalPaint; }
}
