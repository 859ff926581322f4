/*
 * Checks the prices screen: fetched or cached prices, the week's change with up or down arrows,
 * and the prediction or the announced text, chosen by day and hour. Each test sets the clock and
 * stored prices, starts the app, then reads the text views. The expected dates are built here in
 * the same default zone that clockAt set.
 */
package com.demo.android.gas_price;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class PricesFragmentTest extends AppRun {

    private int arrow(int id) {
        // The resource id the drawable was created from, compared with R.drawable.up or
        // R.drawable.down.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fetchesKeepsAndShowsPrices() throws Exception {
        // Saturday 09:00 lies inside the prediction window, so the backend's prediction shows.
        clockAt(Calendar.SATURDAY, 9, 0);
        start(true);

        assertEquals("28.5", pref("CUR92"));
        assertEquals("26.3", pref("PREsuper"));
        assertEquals("28.5 30.0 32.0 26.1", text(R.id.textView7) + " " + text(R.id.textView8) + " " + text(R.id.textView9) + " " + text(R.id.textView10));
        assertEquals("0.40", text(R.id.gaschange));
        // The change 28.5 − 28.1 = 0.40 gets the up arrow. Super diesel's 26.1 − 26.3 shows as
        // 0.20 with the down arrow, which carries the sign.
        assertEquals(R.drawable.up, arrow(R.id.imageView2));
        assertEquals("0.20", text(R.id.superchange));
        assertEquals(R.drawable.down, arrow(R.id.imageView1));
        // Saturday plus 86,400,000 ms, one day, is the Sunday the prices run to.
        assertEquals("價格實施至" + new SimpleDateFormat("MM月dd日 E").format(Calendar.getInstance().getTime().getTime() + 86400000L) + " 23:59",
                text(R.id.message2));
        assertEquals("下週預計", text(R.id.textView2));
        assertEquals("降0.2元", text(R.id.message1));
    }

    @Test
    public void swipeRefreshFetchesAgain() throws Exception {
        start(true);
        // Overwritten so that only a refetch can bring back 28.5.
        pref("CUR92", "1.0");

        // what the layout calls once the user's pull has passed the spinner's distance
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // getDeclaredField throws NoSuchFieldException if the layout class has no field of this
        // name.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        settle();

        assertEquals("28.5", pref("CUR92"));
        assertEquals("28.5", text(R.id.textView7));
    }

    @Test
    public void offlineShowsCachedPricesWithChangeAndArrows() throws Exception {
        cachedPrices("");
        start(false);

        assertEquals("28.5 30.0 32.0 26.0", text(R.id.textView7) + " " + text(R.id.textView8) + " " + text(R.id.textView9) + " " + text(R.id.textView10));
        assertEquals("0.40", text(R.id.gaschange));
        assertEquals(R.drawable.up, arrow(R.id.imageView2));
        // Offline, the stored super diesel 26.0 gives 26.0 − 26.3 = 0.30, where the fetch gave
        // 26.1.
        assertEquals("0.30", text(R.id.superchange));
        assertEquals(R.drawable.down, arrow(R.id.imageView1));
    }

    /** The prediction shows from Friday after 12:10 to Sunday 12:10; outside it the announced text. */
    @Test
    public void predictionWindowFollowsDayAndHour() throws Exception {
        // Columns are day, hour, minute, stored prediction, expected label and prediction text
        // (null where it is hidden). Friday 12:10 and Sunday 12:11 fall just outside the window;
        // Friday 12:11 and Sunday 12:10 fall just inside.
        Object[][] cases = {
                { Calendar.FRIDAY, 12, 10, "0.3", "中油已公告", null },
                { Calendar.FRIDAY, 12, 11, "0.3", "下週預計", "漲0.3元" },
                { Calendar.SATURDAY, 23, 59, "0", "下週預計", "不調整" },
                { Calendar.SUNDAY, 12, 10, "-0.2", "下週預計", "降0.2元" },
                { Calendar.SUNDAY, 12, 11, "-0.2", "中油已公告", null },
                { Calendar.WEDNESDAY, 8, 0, "0.3", "中油已公告", null },
        };
        for (Object[] at : cases) {
            clockAt((Integer) at[0], (Integer) at[1], (Integer) at[2]);
            cachedPrices((String) at[3]);
            // Each case opens the app offline so the stored prediction is shown, and closes it at
            // the end.
            start(false);
            String when = at[0] + " " + at[1] + ":" + at[2];

            assertEquals(when, at[4], text(R.id.textView2));
            TextView prediction = activity.findViewById(R.id.message1);
            assertEquals(when, at[5] == null ? View.GONE : View.VISIBLE, prediction.getVisibility());
            if (at[5] != null)
                assertEquals(when, at[5], prediction.getText().toString());
            if (at[3].equals("-0.2") && at[5] != null)
                assertEquals(ContextCompat.getColor(activity, R.color.predictioin_down_color), prediction.getCurrentTextColor());
            if (at[3].equals("0.3") && at[5] != null)
                assertEquals(ContextCompat.getColor(activity, R.color.predictioin_up_color), prediction.getCurrentTextColor());
            Calendar sunday = Calendar.getInstance();
            // The days added reach the coming Sunday: Friday gives 7 − 6 + 1 = 2, Wednesday 4, and
            // Sunday 7, the next one.
            sunday.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - (Integer) at[0] + 1);
            // Only Sunday inside the window runs to today; Sunday after 12:10 already points to
            // the next Sunday.
            assertEquals(when, at[0].equals(Calendar.SUNDAY) && at[5] != null ? "價格實施至今天 23:59"
                    : "價格實施至" + new SimpleDateFormat("MM月dd日 E").format(sunday.getTime()) + " 23:59", text(R.id.message2));
            assertEquals(when, at[0].equals(Calendar.SUNDAY) && at[5] == null ? "明天開始" : "下週", text(R.id.textView1));
            closeApp();
        }
    }
}
