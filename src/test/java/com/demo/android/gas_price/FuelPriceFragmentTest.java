/*
 * Checks the fuel calculator, drawer item 2. Each test fills in the liter bounds and the discount,
 * presses a price button and reads the list adapter right after the click, so the list must be
 * filled within the click itself. Prices are stored and the app is started offline, so no fetch
 * replaces them.
 */
package com.demo.android.gas_price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.Calendar;

import org.junit.Test;

public class FuelPriceFragmentTest extends AppRun {

    private void openCalculator(boolean connected) throws Exception {
        start(connected);
        choose(2);
    }

    /** Fills in the liters and the discount, then presses a price button; gives the listed rows. */
    private ListAdapter fill(String min, String max, String discount, int button) {
        ((EditText) activity.findViewById(R.id.editText1)).setText(min);
        ((EditText) activity.findViewById(R.id.editText2)).setText(max);
        ((EditText) activity.findViewById(R.id.editText3)).setText(discount);
        activity.findViewById(button).performClick();
        // Null while no fill has ever set an adapter.
        return ((ListView) activity.findViewById(R.id.listView1)).getAdapter();
    }

    @Test
    public void listsTheBestFillsFromTheStoredPrices() throws Exception {
        openCalculator(true);

        ListAdapter fills = fill("10", "20", "1", R.id.button6);
        assertTrue(fills.getCount() > 0);
        // Each row gives liters with two decimals, a whole price and an earning below one.
        assertTrue(fills.getItem(0).toString().matches("加10\\.\\d\\d公升，價格\\d+\\.00賺0\\.\\d\\d元"));
    }

    /**
     * With cpc the discount comes off the unit price, 30.0 - 1.5 = 28.5 a liter; with another
     * station it comes, rounded per fill, off the rounded charge.
     */
    @Test
    public void discountComesOffAsTheStationCharges() throws Exception {
        // Wednesday falls outside the Sunday rule tested below, so current prices apply, and the
        // offline start keeps the stored ones.
        clockAt(Calendar.WEDNESDAY, 10, 0);
        cachedPrices("");
        pref("CUR92", "30.0");
        openCalculator(false);

        ListAdapter cpc = fill("10", "11", "1.5", R.id.button2);
        // 28.5 × 10.05 = 286.425, charged 286; the window closes at 10.11, more than 0.1 L past 10
        assertEquals("加10.05公升，價格286.00賺0.43元", cpc.getItem(0));
        // 28.5 × 10.12 = 288.42, charged 288; the next window closes at 10.22
        assertEquals("加10.12公升，價格288.00賺0.42元", cpc.getItem(1));

        ((RadioButton) activity.findViewById(R.id.other)).setChecked(true);
        // With the other-station radio checked, the same bounds now take the per-fill rounding.
        ListAdapter other = fill("10", "11", "1.5", R.id.button2);
        // 30.0 × 10.08 = 302.4, charged 302, less 1.5 × 10.08 = 15.12 → 15
        assertEquals("加10.08公升，價格287.00賺0.40元", other.getItem(0));
        // 30.0 × 10.18 = 305.4, charged 305, less 15.27 → 15
        assertEquals("加10.18公升，價格290.00賺0.40元", other.getItem(1));
    }

    /** From Sunday 12:10 on, last week's prices are taken. */
    @Test
    public void sundayAfternoonTakesLastWeeksPrice() throws Exception {
        // Sunday 13:00 is past 12:10, so PRE92's 20.0 is used instead of CUR92's 30.0.
        clockAt(Calendar.SUNDAY, 13, 0);
        cachedPrices("");
        pref("CUR92", "30.0", "PRE92", "20.0");
        openCalculator(false);

        // 20.0 × 10.02 = 200.4, charged 200
        assertEquals("加10.02公升，價格200.00賺0.40元", fill("10", "11", "", R.id.button2).getItem(0));
    }

    @Test
    public void boundsOutOfRuleLeaveTheListAsItWas() throws Exception {
        cachedPrices("");
        pref("CUR92", "30.0");
        openCalculator(false);

        // An empty minimum, a minimum above the maximum and a maximum of 101 each leave the list
        // with no adapter; these checks come before any valid fill.
        assertNull(fill("", "11", "", R.id.button2));
        assertNull(fill("12", "11", "", R.id.button2));
        assertNull(fill("10", "101", "", R.id.button2));
        // Equal bounds are accepted but give no rows.
        ListAdapter equalBounds = fill("10", "10", "", R.id.button2);
        assertEquals(0, equalBounds.getCount());
        // An empty maximum then keeps that same adapter.
        assertSame(equalBounds, fill("10", "", "", R.id.button2));
    }
}
