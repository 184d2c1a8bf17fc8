// Stand-in for the chart library's range-bar datum: a bar at category value x from min to max.
package org.xclcharts.chart;

public class RangeBarData
{
	final double x, min, max;

	public RangeBarData(double x, double min, double max) { this.x = x; this.min = min; this.max = max; }
}
