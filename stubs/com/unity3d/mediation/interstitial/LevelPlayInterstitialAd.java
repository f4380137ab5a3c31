// Stand-in for the Unity LevelPlay mediation SDK (not served by any registry): only the members this app calls. No ad content.
package com.unity3d.mediation.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlayAdInfo;

/** One interstitial for an ad unit: loadAd always succeeds (onAdLoaded is posted on the main looper). */
public class LevelPlayInterstitialAd {

    private final String adUnitId;
    private LevelPlayInterstitialAdListener listener;
    private boolean ready;

    public LevelPlayInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always loads, unlike LevelPlay, where a load can end in onAdLoadFailed.
                ready = true;
                LevelPlayInterstitialAdListener current = listener;
                if (current != null) {
                    current.onAdLoaded(new LevelPlayAdInfo());
                }
            }
        });
    }

    /** Shows the loaded ad: displayed, then closed, posted on the main looper; the ad is used up. */
    public void showAd(android.app.Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = false;
                LevelPlayInterstitialAdListener current = listener;
                if (current != null) {
                    current.onAdDisplayed(new LevelPlayAdInfo());
                    current.onAdClosed(new LevelPlayAdInfo());
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }
}
