/*
 * Reads and writes string settings in one private SharedPreferences file; each call looks the file
 * up again from the given Context, so nothing is cached here.
 */
package com.demo.android.gas_price;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's string settings, kept in its SharedPreferences. A key never set reads as "".
 */
public class Pref {
    private static final String PREF_NAME = "gasprice";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit saves before returning, so a read straight after sees the value.
        preferences(context).edit().putString(key, value).commit();
    }
}
