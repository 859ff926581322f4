/*
 * Stand-in for the chart library's dataset of x/y series, which no registry serves, under the
 * names its caller uses: a(series) adds one.
 */
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class c {
    public final List<d> series = new ArrayList<d>();

    public void a(d xySeries) {
        series.add(xySeries);
    }
}
