/*
 * Stand-in for the Google Mobile Ads interstitial, which no registry serves: loadAd makes it
 * loaded at once, and show opens a plain dialog in its place.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

/**
 * loadAd marks it loaded at once without a request; show opens an AlertDialog rather than a
 * full-screen ad.
 */
public final class InterstitialAd {
    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("廣告")
                .setMessage("廣告")
                .setPositiveButton("關閉", null)
                .show();
    }
}
