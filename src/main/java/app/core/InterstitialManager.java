/*
 * Loads a LevelPlay interstitial ad through one lazily created shared instance. load passes
 * several gates, initializes the SDK on its first eligible call instead of loading, and on later
 * calls builds a new ad with this manager as its listener. init gives LevelPlay a StringLocalizer
 * wrapping this manager as the init callback. Of the listener callbacks, only onAdInfoChanged
 * acts, passing the info on to AdInfoTracker.
 */
package app.core;

import android.content.Context;

import app.ads.AdInfoTracker;
import app.util.AdLoadConfig;
import app.ui.MainScreen;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InterstitialManager implements LevelPlayInterstitialAdListener {

    public static volatile InterstitialManager instance;

    public AtomicBoolean loading;
    public AtomicBoolean initialized;
    public long lastLoadTime;
    public LevelPlayInterstitialAd ad;
    public AdLoadConfig config;

    /**
     * Double-checked locking: the AtomicBooleans are set before the volatile write publishes the
     * instance, so callers never see them null.
     */
    public static InterstitialManager getInstance() {
        InterstitialManager local = instance;
        if (local == null) {
            synchronized (InterstitialManager.class) {
                local = instance;
                if (local == null) {
                    local = new InterstitialManager();
                    local.loading = new AtomicBoolean(false);
                    local.initialized = new AtomicBoolean(false);
                    local.lastLoadTime = 0;
                    instance = local;
                }
            }
        }
        return local;
    }

    public final boolean isAdReady() {
        return ad != null && ad.isAdReady();
    }

    public final void load(Context context) {
        // A skipOpenAdLoad of 0 turns loading off; otherwise it is a millisecond time, compared
        // with currentTimeMillis, before which loads are skipped.
        if (AppConfig.skipOpenAdLoad == 0 || System.currentTimeMillis() < AppConfig.skipOpenAdLoad) {
            return;
        }

        // An ad that is already loaded is kept rather than replaced.
        if (isAdReady()) {
            return;
        }

        // Skips when defaultFlag is false and MainScreen.canConnect() returns true.
        if (!AppConfig.defaultFlag && MainScreen.canConnect()) {
            return;
        }

        // The SDK has to be initialized before the first load.
        if (!initialized.get() && context != null) {
            // This call stops after init, so the ad loads only on a later call to load; with a
            // null context, init is skipped and the load goes ahead.
            init(context);
            return;
        }

        // Each load replaces the ad reference with a new object.
        ad = new LevelPlayInterstitialAd("YOUR_AD_UNIT_ID");
        ad.setListener(this);
        ad.loadAd();
    }

    public final void init(Context context) {
        if (context == null) {
            return;
        }
        List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(LevelPlay.AdFormat.INTERSTITIAL);
        LevelPlay.init(context, new LevelPlayInitRequest.Builder("YOUR_APP_KEY").withLegacyAdFormats(legacyAdFormats).build(), new StringLocalizer(this));
    }

    @Override
    public final void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
    }

    @Override
    public final void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
        levelPlayAdError.getErrorMessage();
    }

    @Override
    public final void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
    }

    @Override
    public final void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {
    }

    @Override
    public final void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
    }

    @Override
    public final void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
    }
    @Override
    public final void onAdInfoChanged(LevelPlayAdInfo levelPlayAdInfo) {
        AdInfoTracker.onAdInfoChanged(this, levelPlayAdInfo);
    }
}
