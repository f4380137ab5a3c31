package app.ads;

import com.unity3d.mediation.LevelPlayAdInfo;

import app.core.InterstitialManager;

/**
 * The shared body of LevelPlayInterstitialAdListener.onAdInfoChanged, which InterstitialManager
 * forwards to with itself as the listener.
 */
public final class AdInfoTracker {

    /**
     * InterstitialManager keeps nothing from the ad info (its load and display callbacks ignore
     * it as well), so a change of the info needs no action.
     */
    public static void onAdInfoChanged(InterstitialManager listener, LevelPlayAdInfo adInfo) {
    }
}
