/*
 * Stand-in for the chart library's renderer of one series, which no registry serves. It keeps
 * what it is given; the chart draws the line in its colour and width.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    public int color;
    public PointStyle pointStyle;
    public boolean fillPoints;
    public boolean displayChartValues;
    public int displayChartValuesDistance;
    public float chartValuesTextSize;
    public float lineWidth = 1;

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Kept only; no point markers or chart values are drawn here, unlike AChartEngine.
     */
    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setDisplayChartValuesDistance(int displayChartValuesDistance) {
        this.displayChartValuesDistance = displayChartValuesDistance;
    }

    public void setChartValuesTextSize(float chartValuesTextSize) {
        this.chartValuesTextSize = chartValuesTextSize;
    }
}
