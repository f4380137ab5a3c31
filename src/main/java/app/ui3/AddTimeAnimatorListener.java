/*
 * Handles the end of a press animation on an AdButtonView and decides whether that press counts as
 * a click on the add-time button of a SpinnerDialog. A press counts only when the stored touch
 * point lies inside the button's bounds and the button has a click listener; the dialog is reached
 * through that listener, which is cast to ActionRunnable. The outcome is one of these: a
 * no-network notice, a "timer is full" hint, a "no ad" hint, or opening the dialog content through
 * initContent. When content opens, it also records the ad hint as seen. After that decision, the
 * button's pressAnimator reference is cleared whenever it still points at the animation that just
 * ended.
 */
package app.ui3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.core.AppConfig;
import app.core.RewardLimiter;
import app.core.StringLocalizer;
import app.theme.ActionRunnable;
import app.theme.SpinnerDialog;
import app.ui.MainScreen;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;
import com.alrito.ui.MainActivity;
import com.ironsource.mediationsdk.IronSource;

/**
 * Created for one press, with the touch point captured at that moment, so the click test uses
 * where the finger was rather than any later position.
 */
public final class AddTimeAnimatorListener extends AnimatorListenerAdapter {
    public final AdButtonView view;
    /**
     * x and y are the touch coordinates in the button's own coordinate space, compared against
     * btn.bounds when the animation ends.
     */
    public final int x;
    public final int y;

    public AddTimeAnimatorListener(final AdButtonView view, final int x, final int y) {
        this.view = view;
        this.x = x;
        this.y = y;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        final AdButtonView btn = view;
        // A point outside the bounds skips all click handling; only the animator cleanup at the
        // end runs.
        if (btn.bounds.contains(x, y)) {
            final ClickListener l = btn.clickListener;
            if (l != null) {
                // The listener must be an ActionRunnable, since any other ClickListener
                // implementation throws ClassCastException here.
                final ActionRunnable listener = (ActionRunnable) l;
                final SpinnerDialog dialog = listener.fragment;
                final String language = MainActivity.currentLanguage;
                // While the dialog is animating, the press is ignored completely, with no hint and
                // no content change.
                if (!dialog.isAnimating()) {
                    if (!ApplicationLoader.isNetworkOnline()) {
                        dialog.showNoNetwork();
                    } else {
                        final boolean isFull = MainScreen.isConnectRequested;
                        // A tries counter of 15 or more shows the TimerIsFull message in the
                        // status bubble instead of offering an ad; a null bubble means nothing is
                        // shown.
                        if (AppConfig.triesCounter > 14) {
                            final HintBubbleView bubble = dialog.statusBar;
                            if (bubble != null) {
                                bubble.anchorTo(5, dialog.adButton);
                                bubble.setMessage(StringLocalizer.getInstance().getString2(R.string.TimerIsFull, "TimerIsFull"), 2, false);
                                bubble.setShown(true);
                            }
                        } else if (IronSource.isRewardedVideoAvailable()) {
                            // A rewarded video is loaded but the limiter refuses it. If the button
                            // is neither flashing nor failed, the "no ad" hint appears; otherwise
                            // the content opens anyway.
                            if (!RewardLimiter.getInstance().canShowAd()) {
                                final AdButtonView adButton = dialog.adButton;
                                if (!adButton.flashing && !adButton.getHasFailed()) {
                                    final HintBubbleView bubble = dialog.statusBar;
                                    if (bubble != null) {
                                        bubble.anchorTo(5, dialog.adButton);
                                        bubble.setMessage(StringLocalizer.getInstance().getString2(R.string.NoAdAvailable, "NoAdAvailable"), 1, false);
                                        bubble.setShown(true);
                                    }
                                } else {
                                    // Values 0 to 3 are raised to 4 and saved, so the preference
                                    // is written at most once; later passes see a value above 3
                                    // and skip the save.
                                    if (AppConfig.adHintViewShown <= 3) {
                                        AppConfig.adHintViewShown = 4;
                                        AppConfig.savePreferences();
                                    }
                                    dialog.adButton.getHasFailed();
                                    dialog.initContent();
                                }
                            } else if (!dialog.isAnimating()) {
                                if (AppConfig.adHintViewShown <= 3) {
                                    AppConfig.adHintViewShown = 4;
                                    AppConfig.savePreferences();
                                }
                                dialog.initContent();
                            }
                        } else if (!dialog.isAnimating()) {
                            final AdButtonView adButton = dialog.adButton;
                            if (!adButton.flashing) {
                                if (adButton.getHasFailed()) {
                                    final HintBubbleView bubble = dialog.statusBar;
                                    if (bubble != null) {
                                        bubble.anchorTo(9, dialog.adButton);
                                        bubble.setMessage(StringLocalizer.getInstance().getString2(R.string.NoAdAvailableTryLater, "NoAdAvailableTryLater"), 2, false);
                                        bubble.setShown(true);
                                    }
                                } else {
                                    final HintBubbleView bubble = dialog.statusBar;
                                    if (bubble != null) {
                                        bubble.anchorTo(5, dialog.adButton);
                                        bubble.setMessage(StringLocalizer.getInstance().getString2(R.string.NoAdAvailable, "NoAdAvailable"), 1, false);
                                        bubble.setShown(true);
                                    }
                                }
                            } else {
                                if (AppConfig.adHintViewShown <= 3) {
                                    AppConfig.adHintViewShown = 4;
                                    AppConfig.savePreferences();
                                }
                                dialog.initContent();
                            }
                        }
                    }
                }
            }
        }
        // The identity check clears the field only when it still holds this animation, so an
        // animator that has since replaced it stays in place.
        if (btn.pressAnimator == animation) {
            btn.pressAnimator = null;
        }
    }
}
