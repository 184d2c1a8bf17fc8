// Stand-in for the chart library's range-bar datum: a bar at category value x from low to high.
package org.a.a;

public class e
{
	final double x, low, high;

	public e(double x, double low, double high) { this.x = x; this.low = low; this.high = high; }
}
