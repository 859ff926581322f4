/*
 * Stand-in for the chart library's titled x/y series, which no registry serves, under the names
 * its caller uses: a(x, y) adds a point.
 */
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class d {
    public final String title;
    public final List<double[]> points = new ArrayList<double[]>();

    public d(String title) {
        this.title = title;
    }

    public void a(double x, double y) {
        points.add(new double[] { x, y });
    }
}
