/*
 * Stand-in for the chart library's point style, which no registry serves.
 */
package org.achartengine.chart;

public enum PointStyle {
    /**
     * AChartEngine offers more styles.
     */
    DIAMOND
}
