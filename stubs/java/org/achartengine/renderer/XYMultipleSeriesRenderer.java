/*
 * Stand-in for the chart library's renderer of a whole x/y chart, which no registry serves. It
 * keeps the series renderers, titles, ranges and colours.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    public final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    public String chartTitle = "", xTitle = "", yTitle = "";
    /**
     * Left unset, these stay 0 here, unlike AChartEngine, which fits an unset range to the data.
     */
    public double xMin, xMax, yMin, yMax;
    public int axesColor, labelsColor;
    public boolean showGrid;
    public int xLabels, yLabels;
    public float chartTitleTextSize = 12;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public void setXTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }

    public void setXAxisMin(double xMin) {
        this.xMin = xMin;
    }

    public void setXAxisMax(double xMax) {
        this.xMax = xMax;
    }

    public void setYAxisMin(double yMin) {
        this.yMin = yMin;
    }

    public void setYAxisMax(double yMax) {
        this.yMax = yMax;
    }

    public void setAxesColor(int axesColor) {
        this.axesColor = axesColor;
    }

    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    /**
     * Kept only; no grid is drawn here, unlike AChartEngine.
     */
    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void setChartTitleTextSize(float chartTitleTextSize) {
        this.chartTitleTextSize = chartTitleTextSize;
    }
}
