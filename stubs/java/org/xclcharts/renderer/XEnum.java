// Stand-in for the chart library's style constants: only the ones the app uses.
package org.xclcharts.renderer;

public final class XEnum
{
	private XEnum() {}

	public enum LineStyle { DOT, DASH }

	public enum CrurveLineStyle { BEZIERCURVE }

	/** The direction a chart may be dragged in. */
	public enum PanMode { HORIZONTAL }

	public enum DotStyle { HIDE }
}
