package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener: the callbacks the app overrides, doing nothing.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
