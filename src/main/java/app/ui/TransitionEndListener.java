/*
 * Finishes MainScreen panel transitions when an animation ends, with mode choosing the transition.
 * Modes 0 and 1 hide one panel and reset its x to 0, set another panel's layer type to none, and
 * update the static isServersOpen and isPremiumOpen flags. They then clear drawerAnimator and run
 * the optional callback. Any other mode shows or hides the add-time button, clears fadeAnimator
 * and runs the callback.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.ui3.BaseCountryLayout;
import app.ui3.TimerView;

public final class TransitionEndListener extends AnimatorListenerAdapter {
    public final int mode;
    public final MainScreen owner;
    public final Runnable onEnd;
    public final boolean reverse;

    /**
     * This constructor selects mode 2 with no end callback.
     */
    public TransitionEndListener(MainScreen screen, boolean reverse) {
        this.mode = 2;
        this.owner = screen;
        this.reverse = reverse;
        this.onEnd = null;
    }

    public TransitionEndListener(MainScreen screen, boolean reverse, Runnable runnable, int mode) {
        this.mode = mode;
        this.owner = screen;
        this.reverse = reverse;
        this.onEnd = runnable;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                MainScreen mainScreen = owner;
                // Acting only when the ending animator is still drawerAnimator means an animator
                // that was replaced by a newer one does nothing here.
                if (animator == mainScreen.drawerAnimator) {
                    boolean z = this.reverse;
                    // When reverse, settingsPanel stays and its layer is cleared, while
                    // premiumContainer or mainPanel, chosen by isPremiumOpen, is hidden and its x
                    // reset. Otherwise the panel that stays has its layer cleared and
                    // settingsPanel is hidden.
                    if (z) {
                        mainScreen.settingsPanel.setLayerType(View.LAYER_TYPE_NONE, null);
                        if (MainScreen.isPremiumOpen) {
                            mainScreen.premiumContainer.setVisibility(View.GONE);
                            mainScreen.premiumContainer.setX(0.0F);
                        } else {
                            mainScreen.mainPanel.setVisibility(View.GONE);
                            mainScreen.mainPanel.setX(0.0F);
                        }
                    } else {
                        View view = MainScreen.isPremiumOpen ? mainScreen.premiumContainer : mainScreen.mainPanel;
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                        mainScreen.settingsPanel.setVisibility(View.GONE);
                        mainScreen.settingsPanel.setX(0.0F);
                    }
                    // isPremiumOpen is cleared in both directions, so it has to be read above
                    // before this point.
                    MainScreen.isServersOpen = z;
                    MainScreen.isPremiumOpen = false;
                    mainScreen.drawerAnimator = null;
                    BaseCountryLayout serverList = mainScreen.serverList;
                    // Search mode is left on only when reverse.
                    if (serverList != null && !z) {
                        serverList.searchMode = false;
                    }
                    Runnable runnable = this.onEnd;
                    if (runnable != null) {
                        runnable.run();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                MainScreen mainScreen2 = owner;
                if (animator == mainScreen2.drawerAnimator) {
                    boolean z2 = this.reverse;
                    // isServersOpen is read here, before it is cleared below, to pick between
                    // settingsPanel and mainPanel.
                    boolean z3 = MainScreen.isServersOpen;
                    if (z2) {
                        View view2 = z3 ? mainScreen2.settingsPanel : mainScreen2.mainPanel;
                        view2.setVisibility(View.GONE);
                        view2.setX(0.0F);
                        mainScreen2.premiumContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                    } else {
                        View view3 = z3 ? mainScreen2.settingsPanel : mainScreen2.mainPanel;
                        view3.setLayerType(View.LAYER_TYPE_NONE, null);
                        mainScreen2.premiumContainer.setVisibility(View.GONE);
                        mainScreen2.premiumContainer.setX(0.0F);
                    }
                    MainScreen.isPremiumOpen = z2;
                    MainScreen.isServersOpen = false;
                    mainScreen2.drawerAnimator = null;
                    BaseCountryLayout serverList2 = mainScreen2.serverList;
                    if (serverList2 != null && !z2) {
                        serverList2.searchMode = false;
                    }
                    Runnable runnable2 = this.onEnd;
                    if (runnable2 != null) {
                        runnable2.run();
                        return;
                    }
                    return;
                }
                return;
            default:
                // Not reverse: the add-time button is shown only when canConnect is false.
                // Reverse: onDetachedFromWindow is called on the button when canConnect is false,
                // and then it is hidden either way.
                boolean z4 = this.reverse;
                MainScreen mainScreen3 = this.owner;
                if (!z4) {
                    if (!MainScreen.canConnect()) {
                        TimerView timerView = mainScreen3.addTimeButton;
                        if (timerView != null) {
                            timerView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (!MainScreen.canConnect()) {
                        TimerView timerView2 = mainScreen3.addTimeButton;
                        if (timerView2 != null) {
                            timerView2.onDetachedFromWindow();
                        }
                    }
                    TimerView timerView3 = mainScreen3.addTimeButton;
                    if (timerView3 != null) {
                        timerView3.setVisibility(View.GONE);
                    }
                }
                // fadeAnimator is cleared before the callback runs.
                mainScreen3.fadeAnimator = null;
                Runnable runnable3 = this.onEnd;
                if (runnable3 != null) {
                    runnable3.run();
                    return;
                }
                return;
        }
    }
}
