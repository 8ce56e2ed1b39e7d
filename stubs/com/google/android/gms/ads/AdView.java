package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner view, which can't be had here. It is an empty view
 * that a layout can hold; it fetches and draws no ad.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        // Unlike the real view, the adSize and adUnitId layout attributes go unread.
        super(context, attrs);
    }

    /** No ad is fetched, so the listener is never called. */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
