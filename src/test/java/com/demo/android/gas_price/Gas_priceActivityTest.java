/*
 * Checks the activity as a user meets it: the drawer's five items with their screens and titles,
 * the home button, ads, the text-size dialog, the contact menu, the offline notice and the back
 * key. Every test starts the app through AppRun and acts through Robolectric shadows on menu
 * items, drawer clicks and dialog buttons. settle is called after each action that may queue work.
 */
package com.demo.android.gas_price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Gas_priceActivityTest extends AppRun {

    /**
     * The first visible fragment in the manager's list, or null when none is visible.
     */
    private Fragment shownFragment() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.isVisible())
                return fragment;
        return null;
    }

    private CharSequence title() {
        return activity.getSupportActionBar().getTitle();
    }

    @Test
    public void startOpensPricesScreenDrawerAndChannel() throws Exception {
        start(true);

        assertTrue(shownFragment() instanceof PricesFragment);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            titles.add(drawer.getAdapter().getItem(i));
        // These positions, 0 to 4 in this order, are what choose() takes throughout the tests.
        assertEquals(Arrays.asList("中油油價", "歷史油價", "省錢精算", "新聞快報", "加油站查詢"), titles);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("default"));
    }

    @Test
    public void adPlanZeroShowsBannerAndAnInterstitialOnDrawerChoice() throws Exception {
        start(true);

        // The start stores ad plan "0", and with it the banner layout holds one AdView, the stub's
        // bar.
        assertEquals("0", pref("adChoose"));
        RelativeLayout ads = activity.findViewById(R.id.adViewLayout);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        choose(1);
        choose(2);
        // The stub interstitial shows as an AlertDialog, so the latest dialog showing after the
        // drawer choices stands for it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerItemsShowTheirScreensAndTitles() throws Exception {
        start(true);
        Class<?>[] screens = { GasPriceFragment.class, FuelPriceFragment.class, NewsFragment.class, PricesFragment.class };
        // The order ends on 0 so the way back to the prices screen is checked too; each title must
        // equal the chosen item's text.
        int[] items = { 1, 2, 3, 0 };
        for (int i = 0; i < items.length; i++) {
            choose(items[i]);
            assertEquals(screens[i], shownFragment().getClass());
            assertEquals(((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getItem(items[i]), title());
        }
    }

    /** Frames of the drawer's slide, which a device draws. */
    private void slide() {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // 40 frames of 20 ms give the slide 800 ms. computeScroll advances the drawer's scroller
        // on each frame, since nothing draws the window here.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawerLayout.computeScroll();
        }
    }

    @Test
    public void homeButtonOpensAndClosesTheDrawerWithItsTitle() throws Exception {
        start(true);
        choose(1);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        View drawer = activity.findViewById(R.id.left_drawer);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide();
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        // While the drawer is open the bar shows the app name; closing it brings back item 1's
        // title.
        assertEquals(activity.getString(R.string.app_name), title());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide();
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertEquals("歷史油價", title());
    }

    @Test
    public void newsLoadsTheNewsSearchWithJavaScript() throws Exception {
        start(true);
        choose(3);

        WebView web = activity.findViewById(R.id.webView1);
        // Only the end of the loaded URL is compared, so its host and path are not checked.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("#q=%E6%B2%B9%E5%83%B9&tbm=nws"));
    }

    @Test
    public void stationSearchOpensMapsOrOffersTheStore() throws Exception {
        start(true);
        choose(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without the maps package a dialog is shown, and its positive button opens the store page
        // for that package.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Once the package is installed, choosing again starts the geo search straight away.
        // getNextStartedActivity takes the next unread start, and the store start was already read
        // above.
        shadowOf(activity.getPackageManager()).installPackage(maps);
        choose(4);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("geo:0,0?q=加油站", search.getData().toString());
    }

    private void press(AlertDialog dialog, int button) {
        // settle is needed because the button's handler may post or queue work.
        dialog.getButton(button).performClick();
        settle();
    }

    /**
     * Opens the settings dialog and moves its bar; the prices resize at once, before any button is
     * pressed.
     */
    private AlertDialog textSizeDialog(int progress) {
        shadowOf(activity).clickMenuItem(R.id.settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(progress);
        return dialog;
    }

    private float priceTextSize() {
        float px = ((TextView) activity.findViewById(R.id.textView7)).getTextSize();
        // Divides the pixel size by the pixels in 1 sp, giving the size in sp.
        return px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void textSizeResizesAsTheBarMovesAndSetKeepsIt() throws Exception {
        start(true);

        AlertDialog dialog = textSizeDialog(30);
        // Progress 30 shows 53 sp and the stored 22 shows 45 sp, so the size is the bar's value
        // plus 23.
        assertEquals(53, priceTextSize(), 0.01);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("30", pref("TEXT_SIZE"));
    }

    @Test
    public void textSizeCancelAndBackRestoreAndDefaultSets22() throws Exception {
        start(true);

        // Cancel, back and the neutral button each end at a setting of 22 and a size of 45 sp,
        // whatever the bar showed.
        press(textSizeDialog(30), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("22", pref("TEXT_SIZE"));
        assertEquals(45, priceTextSize(), 0.01);

        textSizeDialog(10).onBackPressed();
        settle();
        assertEquals("22", pref("TEXT_SIZE"));
        assertEquals(45, priceTextSize(), 0.01);

        // The stored value is 30 but nothing is resized; the neutral button still writes 22 and
        // sizes to 45 sp.
        pref("TEXT_SIZE", "30");
        press(textSizeDialog(10), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("22", pref("TEXT_SIZE"));
        assertEquals(45, priceTextSize(), 0.01);
    }

    @Test
    public void contactWritesMailOnlineAndAsksForTheNetworkOffline() throws Exception {
        start(true);

        shadowOf(activity).clickMenuItem(R.id.question);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("油價查詢", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body carries the device model from Build.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("裝置:" + Build.MODEL));

        online(false);
        shadowOf(activity).clickMenuItem(R.id.question);
        // Offline, the same menu item shows the needinternet alert instead.
        assertEquals(activity.getString(R.string.needinternet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noNetworkOnResumeShowsTheNotice() throws Exception {
        // Stored prices give the screen something to show offline. The notice's text and button
        // label are looked for among the shown texts of the activity's window.
        cachedPrices("");
        start(false);

        assertTrue(texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("沒有網路連線", "了解")));
    }

    @Test
    public void backKeyWarnsFirstAndFinishesOnTheSecondPressAndALaunchBuildsNewScreens() throws Exception {
        start(true);
        choose(1);
        Fragment history = shownFragment();

        // Two presses with no time passing between them: the first only warns, the second
        // finishes.
        activity.onBackPressed();
        assertEquals("再按一次返回即可跳出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // closeApp tears the app down and restores the zone, so the new start builds fresh
        // fragments instead of reusing the old ones.
        closeApp();
        start(true);
        choose(1);
        assertTrue(shownFragment() instanceof GasPriceFragment);
        assertNotSame(history, shownFragment());
    }
}
