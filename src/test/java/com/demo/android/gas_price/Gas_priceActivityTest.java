package com.demo.android.gas_price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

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
}
