/*
 * Start and end hooks for a picker animation, like PickerAnimationListener, but with a different
 * placeholder and an optional shuffle. On start, a leading "?" becomes "01", and the list is
 * shuffled unless shuffle is true. On end, the picker value is cleared, again only when shuffle is
 * false. A ValueDisplayRunnable of type 0 is then posted to copy the chosen entry into values[0]
 * and result[0] one second later.
 */
package app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.Collections;

import app.core.UiUtils;
import app.ui3.TimeWheelPicker;

public final class ShuffleAnimationListener extends AnimatorListenerAdapter {

    /**
     * When true, both the shuffling on start and the clearing on end are skipped.
     */
    public final boolean shuffle;

    public final TimeWheelPicker picker;

    public final String[] values;

    public final int[] result;

    public final ArrayList list;

    public ShuffleAnimationListener(boolean skipPostHide, TimeWheelPicker taskRunner, String[] values, int[] result, ArrayList list) {
        this.shuffle = skipPostHide;
        this.picker = taskRunner;
        this.values = values;
        this.result = result;
        this.list = list;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        TimeWheelPicker picker = this.picker;

        if (!this.shuffle) {
            picker.clearValue();
        }

        UiUtils.postDelayed(
                new ValueDisplayRunnable(
                        picker,
                        this.values,
                        this.result,
                        0),
                1000);
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        ArrayList list = this.list;

        // The placeholder is replaced before shuffling, so "01" may move away from index 0.
        if ("?".equals(list.get(0))) {
            list.set(0, "01");
        }

        if (!this.shuffle) {
            // Collections.shuffle reorders this same list object in place, so every holder of the
            // list sees the new order.
            Collections.shuffle(list);
        }
    }
}
