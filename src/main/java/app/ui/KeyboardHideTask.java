/*
 * Hides the soft keyboard for whichever view has focus in the activity's parent activity when the
 * task runs. If there is no parent activity at that moment, it does nothing.
 */
package app.ui;

import app.core.UiUtils;
import com.alrito.ui.AppManagerActivity;

public final class KeyboardHideTask implements Runnable {
    public final int mode;
    public final AppManagerActivity activity;

    public KeyboardHideTask(AppManagerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public void run() {
        // Mode 0 and every other mode take the same steps, so the mode value does not change the
        // outcome.
        switch (mode) {
            case 0:
                if (activity.getParentActivity() != null) {
                    UiUtils.hideKeyboard(activity.getParentActivity().getCurrentFocus());
                }
                break;
            default:
                if (activity.getParentActivity() != null) {
                    UiUtils.hideKeyboard(activity.getParentActivity().getCurrentFocus());
                }
                break;
        }
    }
}
