/*
 * Keeps the ad manager in step with a full-screen ad. On dismissal or a failed show, it clears the
 * stored ad, releases the showing flag, lets the listener proceed and loads the next ad. When the
 * ad appears, it pushes out a skip deadline chosen by showMode.
 */
package com.alrito.connection.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppConfig;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class FullScreenAdCallback extends FullScreenContentCallback {
    public final ApplicationLoader.AdManager controller;
    public final ApplicationLoader.AdLoadListener listener;
    public final Activity activity;
    public final int showMode;

    public FullScreenAdCallback(ApplicationLoader.AdManager controller, ApplicationLoader.AdLoadListener listener, Activity activity, int showMode) {
        this.controller = controller;
        this.listener = listener;
        this.activity = activity;
        this.showMode = showMode;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        controller.interstitialAd = null;
        controller.adShowing = false;
        // onDismissed fires before onProceed; the failure path below calls only onProceed.
        listener.onDismissed();
        listener.onProceed();
        controller.loadAd(activity);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        controller.interstitialAd = null;
        controller.adShowing = false;
        listener.onProceed();
        controller.loadAd(activity);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Each deadline is the current time in milliseconds plus a fixed offset: at 1,000,000,
        // mode 0 stores 1,265,560 and mode 1 stores 1,085,560; any other mode stores nothing.
        if (showMode == 0) {
            long time = System.currentTimeMillis() + 265560;
            AppConfig.skipOpenAdLoad = time;
            AppConfig.skipOpenAdLoad = time;
            SharedPreferences.Editor editor = ApplicationLoader.appContext.getSharedPreferences("appconfig", Context.MODE_PRIVATE).edit();
            editor.putLong("skipOpenAdLoad_v4", time);
            // Mode 0 persists its deadline with commit(), which writes synchronously before
            // returning.
            editor.commit();
        } else if (showMode == 1) {
            long time = System.currentTimeMillis() + 85560;
            AppConfig.skipOpenAdLoad2 = time;
            AppConfig.setSkipOpenAdLoad2(time);
        }
    }
}
