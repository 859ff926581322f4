/*
 * Stand-in for the chart library's renderer of a whole x/y chart, which no registry serves,
 * under the names its caller uses. It keeps the series renderers, titles, ranges and colours.
 */
package org.achartengine.c;

import java.util.ArrayList;
import java.util.List;

public class d {
    public final List<e> renderers = new ArrayList<e>();
    public String chartTitle = "", xTitle = "", yTitle = "";
    public double xMin, xMax, yMin, yMax;
    public int axesColor, labelsColor;
    public boolean showGrid;
    public int xLabels, yLabels;
    public float textSize = 12;

    public void a(e renderer) {
        renderers.add(renderer);
    }

    public void a(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public void b(String xTitle) {
        this.xTitle = xTitle;
    }

    public void c(String yTitle) {
        this.yTitle = yTitle;
    }

    public void a(double xMin) {
        this.xMin = xMin;
    }

    public void b(double xMax) {
        this.xMax = xMax;
    }

    public void c(double yMin) {
        this.yMin = yMin;
    }

    public void d(double yMax) {
        this.yMax = yMax;
    }

    public void b(int axesColor) {
        this.axesColor = axesColor;
    }

    public void c(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    public void c(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void o(int xLabels) {
        this.xLabels = xLabels;
    }

    public void q(int yLabels) {
        this.yLabels = yLabels;
    }

    public void a(float textSize) {
        this.textSize = textSize;
    }
}
