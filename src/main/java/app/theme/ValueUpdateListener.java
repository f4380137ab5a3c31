/*
 * Per-frame animator listener that invalidates the dialog's container on every frame so that it
 * redraws. Unless skipValue is set, it first pushes the animated integer into the picker.
 */
package app.theme;

import android.animation.ValueAnimator;
import android.view.View;

import app.ui.FreeSpinView;
import app.ui3.TimeWheelPicker;

public final class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final SpinnerDialog fragment;

    public final boolean skipValue;

    public final TimeWheelPicker valueHolder;

    public ValueUpdateListener(FreeSpinView freeSpinView, boolean isStopOnNeg, TimeWheelPicker taskRunner) {
        this.fragment = freeSpinView;
        this.skipValue = isStopOnNeg;
        this.valueHolder = taskRunner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        SpinnerDialog dialog = this.fragment;

        // With skipValue true the animator drives only redraws, and the picker value is left as it
        // is.
        if (!this.skipValue) {
            // The animator must produce Integer values, or this cast throws ClassCastException.
            int speed =
                    (Integer) valueAnimator.getAnimatedValue();

            this.valueHolder.updateValue(speed);
        }

        View view =
                dialog.container;

        if (view != null) {
            view.invalidate();
        }
    }
}
