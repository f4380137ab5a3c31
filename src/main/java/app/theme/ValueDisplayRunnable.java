/*
 * Reads the picker's current selection and stores it in two arrays. The displayed string goes into
 * values[0] and its number, parsed by UiUtils.parseInt, into result[0]. The arrays act as
 * one-element out-parameters shared with whoever created the runnable. Both type branches perform
 * the same steps.
 */
package app.theme;

import app.core.UiUtils;
import app.ui3.TimeWheelPicker;

public final class ValueDisplayRunnable implements Runnable {

    public final int type;

    public final TimeWheelPicker picker;

    public final String[] values;

    public final int[] result;

    public ValueDisplayRunnable(TimeWheelPicker taskRunner, String[] strArr, int[] iArr, int i) {
        this.type = i;
        this.picker = taskRunner;
        this.values = strArr;
        this.result = iArr;
    }

    @Override
    public final void run() {
        switch (this.type) {

            case 0: {
                TimeWheelPicker picker = this.picker;

                int value =
                        picker.getValue();

                // The picker's value counts from 1, so it is shifted down by one for the list. A
                // value of 3 with displayed values ["01","02","03"] reads "03", and a value of 0
                // or less would throw IndexOutOfBoundsException.
                String displayed =
                        (String)
                                picker
                                        .getDisplayedValues()
                                        .get(value - 1);

                this.values[0] = displayed;

                result[0] =
                        UiUtils.parseInt(displayed);

                return;
            }

            default: {
                TimeWheelPicker picker = this.picker;

                int value =
                        picker.getValue();

                String displayed =
                        (String)
                                this.picker
                                        .getDisplayedValues()
                                        .get(value - 1);

                this.values[0] = displayed;

                result[0] =
                        UiUtils.parseInt(displayed);

                return;
            }
        }
    }
}
