/*
 * Handles a click by posting a DispatchTasks object built with 12 through UiUtils, to run 50 ms
 * later.
 */
package app.ui;

import android.view.View;

import app.core.UiUtils;

public final class KeyboardHideClickListener implements View.OnClickListener {
    @Override 
    public final void onClick(View view) {
        UiUtils.postDelayed(new com.google.android.datatransport.runtime.scheduling.jobscheduling.DispatchTasks(12), 50);
    }
}
