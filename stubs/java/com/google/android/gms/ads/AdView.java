/*
 * Stand-in for the Google Mobile Ads banner, which no registry serves: loadAd shows a plain
 * solid placeholder bar of the banner's size; no ad is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Extends TextView where the library's banner is a ViewGroup. setAdUnitId ignores its id, and
 * loadAd fetches nothing.
 */
public class AdView extends TextView {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.widthDp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.widthDp * density);
        setLayoutParams(new ViewGroup.LayoutParams(width, (int) (adSize.heightDp * density)));
        setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setText("廣告");
    }
}
