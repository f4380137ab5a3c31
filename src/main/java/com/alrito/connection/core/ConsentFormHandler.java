/*
 * Shows the ad consent form as soon as it loads and, when it closes, records whether ads may be
 * personalized and starts loading an ad.
 */
package com.alrito.connection.core;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

public class ConsentFormHandler extends ConsentFormListener {
    public final ApplicationLoader.AdManager adController;

    public ConsentFormHandler(ApplicationLoader.AdManager adController) {
        this.adController = adController;
    }

    @Override
    public void onConsentFormLoaded() {
        try {
            // Any throwable from show() is swallowed, leaving the form unshown.
            adController.consentForm.show();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onConsentFormOpened() {
    }

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean aBoolean) {
        // Only PERSONALIZED turns personalization on; any other status turns it off.
        ApplicationLoader.personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
        adController.loadAd(adController.loader.currentActivity);
    }

    @Override
    public void onConsentFormError(String s) {
    }
}
