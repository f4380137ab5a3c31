/*
 * Shows or hides MainScreen's add-time button, cancelling any fade still running first. The button
 * is touched only when MainScreen.canConnect() is false and the button exists. With visible set,
 * its alpha fades over 300 ms and a TransitionEndListener gets animated at the end; otherwise the
 * same target alpha is applied at once.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import app.ui3.CubicBezierInterpolator;
import app.ui3.TimerView;

public final class ViewFadeRunnable implements Runnable {
    public final MainScreen fragment;
    public final boolean visible;
    public final boolean animated;

    public ViewFadeRunnable(MainScreen mainActivity, boolean visible, boolean animated) {
        this.fragment = mainActivity;
        this.visible = visible;
        this.animated = animated;
    }

    @Override
    public final void run() {
        float f = 1.0f;
        // A running fade is cancelled and cleared before a new one is set up, so fadeAnimator
        // holds only the latest animator.
        if (this.fragment.fadeAnimator != null) {
            this.fragment.fadeAnimator.cancel();
            this.fragment.fadeAnimator = null;
        }
        // The button is made visible and attached before either branch runs.
        if (!MainScreen.canConnect() && this.fragment.addTimeButton != null) {
            this.fragment.addTimeButton.setVisibility(View.VISIBLE);
            this.fragment.addTimeButton.onAttachedToWindow();
        }
        if (this.visible) {
            this.fragment.fadeAnimator = new AnimatorSet();
            if (!MainScreen.canConnect() && this.fragment.addTimeButton != null) {
                float[] fArr = new float[2];
                fArr[0] = this.fragment.addTimeButton.getAlpha();
                // The target alpha is 0 when animated is set or the ring view is loading,
                // otherwise 1; for example, animated false with the ring idle fades from the
                // current alpha to 1.
                if (this.animated || (this.fragment.ringView != null && this.fragment.ringView.loading)) {
                    f = 0.0f;
                }
                fArr[1] = f;
                this.fragment.fadeAnimator.play(ObjectAnimator.ofFloat(this.fragment.addTimeButton, View.ALPHA, fArr));
                this.fragment.fadeAnimator.setDuration(300);
                this.fragment.fadeAnimator.setInterpolator(CubicBezierInterpolator.DEFAULT);
                this.fragment.fadeAnimator.addListener(new TransitionEndListener(this.fragment, this.animated));
                this.fragment.fadeAnimator.start();
                return;
            }
            return;
        }
        // The no-fade path sets the final alpha at once.
        if (!MainScreen.canConnect() && this.fragment.addTimeButton != null) {
            TimerView timerView = this.fragment.addTimeButton;
            if (this.animated || (this.fragment.ringView != null && this.fragment.ringView.loading)) {
                f = 0.0f;
            }
            timerView.setAlpha(f);
            // Here animated also picks the end state: GONE and detached when set, VISIBLE and
            // attached otherwise.
            this.fragment.addTimeButton.setVisibility(this.animated ? View.GONE : View.VISIBLE);
            if (this.animated) {
                this.fragment.addTimeButton.onDetachedFromWindow();
            } else {
                this.fragment.addTimeButton.onAttachedToWindow();
            }
        }
    }
}
