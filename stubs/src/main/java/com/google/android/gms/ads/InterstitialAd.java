/** Stand-in for the Google Mobile Ads SDK's InterstitialAd: loads at once, shows by logging, calls back on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener != null ? listener : new AdListener();
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        main.post(() -> listener.onAdLoaded());
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        Log.i("Ads", "interstitial shown: " + adUnitId);
        loaded = false;
        // Opens and closes at once with nothing displayed, unlike the real SDK, where onAdClosed
        // waits until the user dismisses the ad.
        main.post(() -> {
            listener.onAdOpened();
            listener.onAdClosed();
        });
    }
}
