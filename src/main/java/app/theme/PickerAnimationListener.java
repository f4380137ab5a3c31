/*
 * Start and end hooks for a picker animation. On start, a "?" at the head of the list is replaced
 * with "30". On end, the picker's value is cleared and a ValueDisplayRunnable of type 1 is posted.
 * One second later it copies the selected entry into values[0] and its parsed number into
 * result[0].
 */
package app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;

import app.core.UiUtils;
import app.ui3.TimeWheelPicker;

public final class PickerAnimationListener extends AnimatorListenerAdapter {

    public final TimeWheelPicker picker;

    public final String[] values;

    public final int[] result;

    public final ArrayList list;

    public PickerAnimationListener(TimeWheelPicker taskRunner, String[] strArr, int[] iArr, ArrayList arrayList) {
        this.picker = taskRunner;
        this.values = strArr;
        this.result = iArr;
        this.list = arrayList;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        TimeWheelPicker picker = this.picker;
        picker.clearValue();
        // The read is posted with a 1000 ms delay, so it happens one second after the animation
        // ends rather than at once.
        UiUtils.postDelayed(new ValueDisplayRunnable(picker, this.values, this.result, 1), 1000);
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        ArrayList list = this.list;
        // The list must hold at least one entry; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        if ("?".equals(list.get(0))) {
            list.set(0, "30");
        }
    }
}
