// Stand-in for the chart library's line point: one (x, y) pair.
package org.a.a;

public class c
{
	final double x, y;

	public c(double x, double y) { this.x = x; this.y = y; }
}
