// Stand-in for the chart library's axis label formatter: turns a raw axis label into its text.
package org.xclcharts.common;

public interface IFormatterTextCallBack
{
	String textFormatter(String value);
}
