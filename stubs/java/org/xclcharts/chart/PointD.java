// Stand-in for the chart library's line point: one (x, y) pair.
package org.xclcharts.chart;

public class PointD
{
	final double x, y;

	public PointD(double x, double y) { this.x = x; this.y = y; }
}
