/*
 * Deferred task bound to a SpinnerDialog. Type 0 shows the "extendTime" hint bubble beside the ad
 * button and counts how often it has been shown, and any other type calls show() on the dialog.
 */
package app.theme;

import android.content.Context;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;

import app.core.AppConfig;
import app.core.StringLocalizer;
import app.ui3.HintBubbleView;

public final class AdHintRunnable implements Runnable {

    public final int type;
    
    public final SpinnerDialog fragment;

    public AdHintRunnable(SpinnerDialog spinnerDialog, int i) {
        this.type = i;
        this.fragment = spinnerDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                SpinnerDialog spinnerDialog = this.fragment;
                HintBubbleView statusBarView = spinnerDialog.statusBar;
                // With no statusBar nothing is shown and the counter is left unchanged.
                if (statusBarView != null) {
                    // A stored value of 5 stops the counting; any other value is incremented and
                    // written to the "appconfig" preferences with commit(), which blocks until the
                    // write is done.
                    if (AppConfig.adHintViewShown != 5) {
                        AppConfig.adHintViewShown = AppConfig.adHintViewShown + 1;
                        ApplicationLoader.appContext.getSharedPreferences("appconfig", Context.MODE_PRIVATE).edit().putInt("adHintViewShown", AppConfig.adHintViewShown).commit();
                    }
                    spinnerDialog.statusBar.anchorTo(5, spinnerDialog.adButton);
                    spinnerDialog.statusBar.show(StringLocalizer.getInstance().getString2(R.string.extendTime, "extendTime"), 1);
                    // The bubble is marked as shown only after show() has been called on it.
                    spinnerDialog.statusBar.setShown(true);
                    return;
                }
                return;
            default:
                SpinnerDialog spinnerDialog2 = this.fragment;
                spinnerDialog2.show();
                return;
        }
    }
}
