// Stand-in for the chart library's style constants: only the ones the app uses.
package org.a.d;

public final class e_2
{
	private e_2() {}

	/** Line style. */
	public enum s { DOT, DASH }

	/** Curve shape. */
	public enum h { BEZIERCURVE }

	/** Direction. */
	public enum u { HORIZONTAL }

	/** Dot style. */
	public enum k { HIDE }
}
