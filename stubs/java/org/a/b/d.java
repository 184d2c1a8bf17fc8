// Stand-in for the chart library's item label formatter: turns a data value into label text.
package org.a.b;

public interface d
{
	String a(Double value);
}
