/*
 * Base of the app's Robolectric tests. device() runs before each test: it clears the backend's
 * registrations, sets the device id and holds AsyncTasks in a paused executor. start() opens the
 * launcher activity, and settle() takes turns running the held tasks and the main looper's work
 * until both are empty. closeApp() tears everything down after each test. Helpers set the network,
 * the clock and stored settings before start, and read views and settings afterwards.
 */
package com.demo.android.gas_price;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.PriceServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as a device would: the stand-in backend reached through the JVM's proxy settings,
 * a device id, a network when asked for, and the app's AsyncTasks run to the end by settle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    /**
     * The JVM's zone when this class loaded; clockAt replaces the default zone, and closeApp puts
     * this one back after every test.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * One backend for the whole JVM, made lazily by server() and reused by every test class.
     */
    static PriceServer server;
    PausedExecutorService tasks;
    ActivityController<Gas_priceActivity> controller;
    Gas_priceActivity activity;

    /**
     * Port 0 lets the backend take a free port. The proxy properties then send the app's HTTP to
     * that port and its HTTPS to the tunnel port, and the default SSL factory takes the backend's
     * trust. Synchronized so that two callers cannot make two backends.
     */
    static synchronized PriceServer server() throws Exception {
        if (server == null) {
            server = new PriceServer(0, PriceServer.DATA);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.port());
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "" + server.tunnelPort());
            HttpsURLConnection.setDefaultSSLSocketFactory(server.trust.getSocketFactory());
        }
        return server;
    }

    void online(boolean connected) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Connected gives a Wi-Fi network in state CONNECTED; false leaves no active network at
        // all.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The device before the app starts: the backend, a device id, and the AsyncTasks held for settle(). */
    @Before
    public void device() throws Exception {
        // The backend outlives each test, so its registrations are cleared to keep only the
        // current test's.
        server().registrations.clear();
        deviceId("device-1");
        tasks = new PausedExecutorService();
        // From here on, AsyncTask background work waits in tasks until settle() runs it.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    static void deviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Sets the device's clock to this week's day, hour and minute, through its time zone. */
    static void clockAt(int dayOfWeek, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        wall.setTimeInMillis(now);
        wall.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        wall.set(Calendar.HOUR_OF_DAY, hour);
        wall.set(Calendar.MINUTE, minute);
        wall.set(Calendar.SECOND, 0);
        // The offset is the wanted wall time minus now, read in UTC, so local time then reads the
        // chosen day and time within the current week. For example, from Tuesday 08:00 UTC, asking
        // for Wednesday 10:00 gives +26 h, 93,600,000 ms. The offset stays under seven days
        // (604,800,000 ms), so the int cast holds.
        TimeZone.setDefault(new SimpleTimeZone((int) (wall.getTimeInMillis() - now), "device"));
    }

    static void pref(String... keysAndValues) {
        // Arguments go as key, value pairs; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2)
            Pref.putString(RuntimeEnvironment.getApplication(), keysAndValues[i], keysAndValues[i + 1]);
    }

    /** Prices kept from an earlier fetch. */
    static void cachedPrices(String prediction) {
        // Tests read changes off these values: for 92, 28.5 − 28.1 = 0.40 up; for super diesel,
        // 26.0 − 26.3 = 0.30 down.
        pref("CUR92", "28.5", "CUR95", "30.0", "CUR98", "32.0", "CURsuper", "26.0", "CURday", "2026-12-07",
                "PRE92", "28.1", "PRE95", "29.6", "PRE98", "31.6", "PREsuper", "26.3", "prediction", prediction);
    }

    static String pref(String key) {
        return Pref.getString(RuntimeEnvironment.getApplication(), key);
    }

    /** The texts a view shows, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown, non-empty TextViews count, buttons included since they are TextViews;
        // children follow their parent depth first.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the app as the launcher does and lets it settle. */
    Gas_priceActivity start(boolean connected) throws IOException {
        online(connected);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The network must be set before this line, because setup() creates, starts and resumes
        // the activity, which is where the app starts its fetches.
        controller = Robolectric.buildActivity(Gas_priceActivity.class, launch).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Picks an item of the drawer as the user does. */
    void choose(int position) {
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(position);
        settle();
    }

    /** Runs the queued background tasks and the main looper until neither has work left. */
    void settle() {
        do {
            // The looper is idled first so that posted work can queue tasks. runAll returns how
            // many tasks ran, and a task's posted result may queue more, so the loop repeats until
            // a round runs none. A last idle then delivers the final results.
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeApp() {
        if (controller != null) {
            // Pending tasks finish before destroy. Clearing controller makes a second call, as in
            // tests that close and reopen the app, skip this block.
            settle();
            controller.pause().stop().destroy();
            controller = null;
        }
        // Restored even when no activity was started.
        TimeZone.setDefault(ZONE);
    }
}
