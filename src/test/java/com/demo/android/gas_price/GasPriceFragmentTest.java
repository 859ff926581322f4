/*
 * Checks the history screen, drawer item 1. It loads the backend's weekly prices into the HISTORY
 * setting and draws one line chart of four series. On a later resume it reloads, charting the
 * cached JSON when offline and keeping it when the answer is not JSON.
 */
package com.demo.android.gas_price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.achartengine.ChartFactory;
import org.junit.Test;

public class GasPriceFragmentTest extends AppRun {

    /** the one chart shown, of the latest load */
    private ChartFactory.LineChartView chart() {
        LinearLayout layout = activity.findViewById(R.id.LinearLayoutChart);
        // Exactly one child, so a reload must replace the chart rather than add one.
        assertEquals(1, layout.getChildCount());
        return (ChartFactory.LineChartView) layout.getChildAt(0);
    }

    @Test
    public void historyLoadsCachesAndChartsTheLastTenWeeks() throws Exception {
        start(true);
        choose(1);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GasPriceFragment);
        assertTrue(pref("HISTORY").startsWith("[{\"date\":\"2026-10-05\""));
        ChartFactory.LineChartView chart = chart();
        // Series 0 is 92, as the offline test's 28.4 shows, and series 3 is super diesel; each
        // holds ten weeks.
        assertEquals(4, chart.dataset.series.size());
        assertEquals("超級柴油", chart.dataset.series.get(3).title);
        assertEquals(10, chart.dataset.series.get(0).points.size());
        assertEquals(29.0, chart.dataset.series.get(0).points.get(0)[1], 1e-9);
        assertEquals(26.1, chart.dataset.series.get(3).points.get(9)[1], 1e-9);
        // lowest 26.1 (super diesel), highest 32.5 (98), each padded by 1
        assertEquals(25.1, chart.renderer.yMin, 1e-9);
        assertEquals(33.5, chart.renderer.yMax, 1e-9);
    }

    @Test
    public void offlineReloadChartsTheCacheWithinItsLowestAndHighestPrice() throws Exception {
        start(true);
        choose(1);
        // Offline, with the cache swapped for two weeks, pause and resume make the screen reload
        // from HISTORY alone.
        online(false);
        pref("HISTORY", "[{\"gas92\":\"28.0\",\"gas95\":\"29.5\",\"gas98\":\"31.5\",\"gassuper\":\"26.0\"},"
                + "{\"gas92\":\"28.4\",\"gas95\":\"29.9\",\"gas98\":\"31.9\",\"gassuper\":\"26.4\"}]");
        controller.pause().resume();
        settle();

        ChartFactory.LineChartView chart = chart();
        assertEquals(28.4, chart.dataset.series.get(0).points.get(1)[1], 1e-9);
        // the weeks missing from ten are plotted as 0 but leave the range alone
        assertEquals(25.0, chart.renderer.yMin, 1e-9);
        assertEquals(32.9, chart.renderer.yMax, 1e-9);
    }

    @Test
    public void nonJsonAnswerKeepsTheCachedHistory() throws Exception {
        start(true);
        choose(1);
        String cached = pref("HISTORY");
        // A loopback server that answers every path with an HTML page and status 200 becomes the
        // HTTP proxy, so the app's HTTP requests during the resume get non-JSON.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPage.start();
        System.setProperty("http.proxyPort", "" + errorPage.getAddress().getPort());
        try {
            controller.pause().resume();
            settle();
        } finally {
            errorPage.stop(0);
            // The backend's port is put back even if the reload throws; otherwise later tests
            // would reach the stopped server.
            System.setProperty("http.proxyPort", "" + server.port());
        }
        assertEquals(cached, pref("HISTORY"));
    }

    @Test
    public void leavingWhileTheHistoryLoadsEndsWithoutItsChart() throws Exception {
        start(true);
        // Clicked without settle, so the history load stays held in the paused executor while the
        // activity is destroyed. settle then runs it after destroy, and the test passes if nothing
        // throws.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // Cleared so that closeApp does not settle and destroy a second time.
        controller = null;
        settle();
    }
}
