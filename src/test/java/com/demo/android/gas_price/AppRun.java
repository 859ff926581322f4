package com.demo.android.gas_price;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import backend.PriceServer;

import java.io.IOException;

import org.junit.After;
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
    static PriceServer server;
    PausedExecutorService tasks;
    ActivityController<Gas_priceActivity> controller;
    Gas_priceActivity activity;

    static synchronized PriceServer server() throws IOException {
        if (server == null) {
            server = new PriceServer(0, PriceServer.DATA);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.port());
        }
        return server;
    }

    void online(boolean connected) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Installs the device as it stands, before the app starts: its id, its network, the backend. */
    void device(boolean connected) throws IOException {
        server();
        online(connected);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** Opens the app as the launcher does and lets it settle. */
    Gas_priceActivity start(boolean connected) throws IOException {
        device(connected);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(Gas_priceActivity.class, launch).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs the queued background tasks and the main looper until neither has work left. */
    void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeApp() {
        if (controller != null) {
            settle();
            controller.pause().stop().destroy();
        }
    }
}
