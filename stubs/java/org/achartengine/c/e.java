/*
 * Stand-in for the chart library's renderer of one series, which no registry serves, under the
 * names its caller uses. It keeps what it is given; the chart draws the line in its colour.
 */
package org.achartengine.c;

public class e {
    public int color;
    public org.achartengine.a.d pointStyle;
    public boolean fillPoints;
    public boolean displayValues;
    public int lineWidth = 1;
    public float valuesTextSize;

    public void a(int color) {
        this.color = color;
    }

    public void a(org.achartengine.a.d pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void a(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void b(boolean displayValues) {
        this.displayValues = displayValues;
    }

    public void b(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void a(float valuesTextSize) {
        this.valuesTextSize = valuesTextSize;
    }
}
