// Stand-in for the IronSource ads SDK (not served by any registry): only the members this app calls. No ad content.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

/**
 * Legacy rewarded-video API. init makes a rewarded video available (and tells the listener through
 * onAdAvailable, posted on the main looper); showRewardedVideo reports opened, rewarded, closed.
 */
public class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static boolean initialized;

    public static void shouldTrackNetworkState(Context context, boolean track) {
        // No network is used, so there is nothing to track.
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void init(Context context, String appKey, AD_UNIT... adUnits) {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LevelPlayRewardedVideoListener listener = rewardedVideoListener;
                if (listener != null) {
                    listener.onAdAvailable(new AdInfo());
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        // Stays true from init on, even after a show, unlike IronSource, where it is true only
        // while a video is loaded.
        return initialized;
    }

    public static void showRewardedVideo(Activity activity) {
        final boolean available = isRewardedVideoAvailable();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LevelPlayRewardedVideoListener listener = rewardedVideoListener;
                if (listener == null) {
                    return;
                }
                AdInfo adInfo = new AdInfo();
                if (!available) {
                    listener.onAdShowFailed(new IronSourceError("Rewarded video is not available"), adInfo);
                    return;
                }
                listener.onAdOpened(adInfo);
                listener.onAdRewarded(new Placement(), adInfo);
                listener.onAdClosed(adInfo);
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
