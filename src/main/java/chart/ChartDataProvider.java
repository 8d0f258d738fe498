/*
 * One-method interface through which a hellocharts line chart obtains its LineChartData.
 */
package chart;

import lecho.lib.hellocharts.model.LineChartData;

public interface ChartDataProvider {
   LineChartData getLineChartData();
}
