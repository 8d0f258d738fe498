package chart;

import chartdata.LineChartData;

/**
 * Source of the data for a line chart.
 */
public interface ChartDataProvider {
   LineChartData getLineChartData();
}
