// Stand-in for the chart library's item label formatter: turns a data value into label text.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack
{
	String doubleFormatter(Double value);
}
