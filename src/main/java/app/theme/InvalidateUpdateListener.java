/*
 * Per-frame listener for an integer ValueAnimator: each frame pushes the animated value into a
 * TimeWheelPicker and then redraws the dialog's container. Both type branches run identical steps,
 * so type does not change the behaviour.
 */
package app.theme;

import android.animation.ValueAnimator;
import android.view.View;

import app.ui.FreeSpinView;
import app.ui3.TimeWheelPicker;

public final class InvalidateUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int type;

    public final SpinnerDialog fragment;

    public final TimeWheelPicker slider;

    /**
     * A FreeSpinView is stored in a SpinnerDialog field, which compiles only because FreeSpinView
     * is a subclass of SpinnerDialog.
     */
    public InvalidateUpdateListener(FreeSpinView freeSpinView, TimeWheelPicker taskRunner, int i) {
        this.type = i;
        this.fragment = freeSpinView;
        this.slider = taskRunner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.type) {

            case 0: {
                SpinnerDialog dialog = this.fragment;

                // The animator must produce Integer values, as one from ValueAnimator.ofInt does;
                // a float animator would make this cast throw ClassCastException.
                int value =
                        (Integer) valueAnimator.getAnimatedValue();

                this
                        .slider
                        .updateValue(value);

                View view =
                        dialog.container;

                // A null container only skips the redraw; the picker has already received the
                // value.
                if (view != null) {
                    view.invalidate();
                }

                return;
            }

            default: {
                SpinnerDialog dialog = this.fragment;

                int value =
                        (Integer) valueAnimator.getAnimatedValue();

                this
                        .slider
                        .updateValue(value);

                View view =
                        dialog.container;

                if (view != null) {
                    view.invalidate();
                }

                return;
            }
        }
    }
}
