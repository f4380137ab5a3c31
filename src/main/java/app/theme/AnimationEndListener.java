/*
 * Finishes SpinnerDialog animations according to the type given at construction. Every end first
 * sets the panel's layer type back to none, releasing the hardware layer requested when the
 * animation began. Type 0 completes the container and problemPanel swap. Type 1 acts only when
 * dialogType is 50 and decides what the ad area of the main menu shows next. Any other type hides
 * the panel outright.
 */
package app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.CountDownTimer;
import android.view.View;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.MainActivity;
import com.ironsource.mediationsdk.IronSource;

import app.core.AppConfig;
import app.core.RewardLimiter;
import app.core.UiUtils;
import app.ui.FreeSpinView;
import app.ui.MainScreen;
import app.ui.RewardTask;
import app.ui.ToastTask;

public final class AnimationEndListener extends AnimatorListenerAdapter {

    public final int type;

    public final SpinnerDialog fragment;

    public AnimationEndListener(SpinnerDialog spinnerDialog, int i) {
        this.type = i;
        this.fragment = spinnerDialog;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        SpinnerDialog mainIncomePanel = this.fragment;
        // This runs before the switch, so every type releases the layer, whichever way the
        // animation ended.
        mainIncomePanel.setLayerType(View.LAYER_TYPE_NONE, null);
        switch (this.type) {

            case 0: {
                // After the cross-fade the problem panel becomes the container, so later
                // animations and invalidations of container act on the visible panel; problemPanel
                // is then cleared so the view is held in one field only.
                mainIncomePanel.container =
                        mainIncomePanel.problemPanel;

                mainIncomePanel.problemPanel =
                        null;

                return;
            }

            case 1: {
                // The cast to FreeSpinView is made only when dialogType is 50; a panel of another
                // class carrying 50 here would throw ClassCastException.
                if (mainIncomePanel.dialogType == 50) {
                    FreeSpinView freeSpinView =
                            (FreeSpinView)
                                    mainIncomePanel;

                    MainActivity mainActivity = freeSpinView.activity;

                    if (!mainActivity.adsEnabled) {
                        long adLoadTime =
                                AppConfig.skipOpenAdLoad;

                        // Rewarded video is initialised at most once per activity, because
                        // adsEnabled is set right after init. It needs a positive skipOpenAdLoad
                        // that already lies in the past, plus either defaultFlag or no connection
                        // from MainScreen.canConnect.
                        if (adLoadTime > 0
                                && System.currentTimeMillis() > adLoadTime
                                && (AppConfig.defaultFlag
                                || !MainScreen.canConnect())) {
                            IronSource.shouldTrackNetworkState(mainActivity, true);
                            IronSource.setLevelPlayRewardedVideoListener(mainActivity);
                            IronSource.init(mainActivity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
                            mainActivity.adsEnabled = true;
                        }
                    }

                    // The ad is offered only while fewer than 15 tries are counted: triesCounter
                    // 14 turns the menu's ad state on, and 15 falls through to the retry branch
                    // below.
                    if (IronSource.isRewardedVideoAvailable()
                            && AppConfig.triesCounter < 15) {
                        SpinnerDialog mainMenu =
                                mainActivity.mainMenu;

                        if (mainMenu != null) {
                            mainMenu.setAdState(true, true, false);
                        }
                    } else {
                        // With no retry timer running and the limiter allowing an ad, an online
                        // device shows 3000 progress and posts RewardTask type 1 after 3 seconds;
                        // an offline one shows the no-network state.
                        if (mainActivity.adRetryTimer == null
                                && RewardLimiter.getInstance().canShowAd()) {
                            if (ApplicationLoader.isNetworkOnline()) {
                                SpinnerDialog mainMenu =
                                        mainActivity.mainMenu;

                                if (mainMenu != null) {
                                    mainMenu.setProgress(3000);
                                }

                                UiUtils.postDelayed(
                                        new RewardTask(freeSpinView, 1),
                                        3000);
                            } else {
                                SpinnerDialog mainMenu =
                                        mainActivity.mainMenu;

                                if (mainMenu != null) {
                                    CountDownTimer retryTimer =
                                            mainActivity.adRetryTimer;

                                    if (retryTimer != null) {
                                        retryTimer.cancel();
                                    }

                                    mainMenu.showNoNetwork();
                                }
                            }
                        } else {
                            // When a retry timer exists or the limiter refuses, progress is set to
                            // 6000. adRetryTask is cancelled before it is posted again, so only
                            // one copy waits the 6 seconds.
                            SpinnerDialog mainMenu =
                                    mainActivity.mainMenu;

                            if (mainMenu != null) {
                                mainMenu.setProgress(6000);
                            }

                            ToastTask tt =
                                    mainActivity.adRetryTask;

                            UiUtils.cancelRunnable(tt);

                            UiUtils.postDelayed(tt, 6000);
                        }
                    }
                }

                return;
            }

            default: {
                // The panel stops taking part in layout and is marked hidden.
                mainIncomePanel.setVisibility(View.GONE);
                // Both flags are cleared together with the visibility change so that they match
                // what is on screen.
                mainIncomePanel.adShown = false;
                mainIncomePanel.hidden = true;

                return;
            }
        }
    }
}
