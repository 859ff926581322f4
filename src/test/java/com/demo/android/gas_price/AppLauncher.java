/*
 * Starts the app online through AppRun, then prints the action bar's title and every shown text of
 * the content frame in layout order; it asserts nothing.
 */
package com.demo.android.gas_price;

import org.junit.Test;

/**
 * The app's start under Robolectric: opens Gas_priceActivity as the launcher does, on a device
 * with a network and the stand-in backend, and prints what the window shows.
 */
public class AppLauncher extends AppRun {

    @Test
    public void start() throws Exception {
        start(true);
        System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
        for (String text : texts(activity.findViewById(R.id.content_frame)))
            System.out.println(text);
    }
}
