// Stand-in for the chart library's axis label formatter: turns a raw axis label into its text.
package org.a.b;

public interface e
{
	String K(String value);
}
