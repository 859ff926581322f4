package com.demo.android.gas_price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class Gas_priceActivityTest extends AppRun {

    @Test
    public void startOpensPricesScreenDrawerAndChannel() throws Exception {
        start(true);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PricesFragment);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            titles.add(drawer.getAdapter().getItem(i));
        assertEquals(Arrays.asList("中油油價", "歷史油價", "省錢精算", "新聞快報", "加油站查詢"), titles);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("default"));
    }

    @Test
    public void adPlanZeroShowsBannerAndAnInterstitialOnDrawerChoice() throws Exception {
        start(true);

        assertEquals("0", pref("adChoose"));
        RelativeLayout ads = activity.findViewById(R.id.adViewLayout);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        choose(1);
        choose(2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
