package com.ironsource.mediationsdk;

import com.alrito.pro.R;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;

import app.core.AppConfig;
import app.core.IntTriple;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.ScheduledAnimationListener;
import app.theme.SpinnerDialog;
import app.ui.FreeSpinView;
import app.ui3.TimeWheelPicker;

/**
 * Runs a second after the last wheel of the free spin stopped (kind 1). The hour and minute
 * wheels have left their numbers and labels in the one-element holders; the seconds wheel is read
 * here. The time won is added to the time left, the dialog says so, and its ad button is made
 * ready for the next try.
 */
public final class FreeSpinPrize implements Runnable {

    /**
     * Only kind 1 is run by this class; the field is not read here.
     */
    public final int kind;
    public final ScheduledAnimationListener listener;
    public final TimeWheelPicker secondsPicker;
    public final int[] hours;
    public final int[] minutes;
    public final String[] hourLabel;
    public final String[] minuteLabel;

    public FreeSpinPrize(ScheduledAnimationListener listener, TimeWheelPicker secondsPicker, int[] hours, int[] minutes, String[] hourLabel, String[] minuteLabel, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.secondsPicker = secondsPicker;
        this.hours = hours;
        this.minutes = minutes;
        this.hourLabel = hourLabel;
        this.minuteLabel = minuteLabel;
    }

    @Override
    public final void run() {
        // The picker value is 1-based, as in ValueDisplayRunnable.
        String secondLabel = this.secondsPicker.getDisplayedValues().get(this.secondsPicker.getValue() - 1);
        int seconds = UiUtils.parseInt(secondLabel);
        // Example: hours[0] 1, minutes[0] 2 and 3 seconds make 3600 + 120 + 3 = 3723 seconds. A
        // total of 0 grants nothing and goes straight to the dialog.
        int won = this.hours[0] * 3600 + this.minutes[0] * 60 + seconds;

        if (won > 0) {
            // The grant runs from the current end of the time, or from now when none is left.
            int now = ConnectionsManager.native_getCurrentTime(true);
            int end = ConnectionsManager.native_getCurrentTime(false);
            try {
                IntTriple grant = new IntTriple();
                // Example: with now 1000 and end 900, the time left has run out, so the new end is
                // 1000 + won.
                grant.minor = Math.max(end, now) + won;
                grant.major = AppConfig.additionTime;
                grant.enabled = true;
                NativeBuffer buffer = new NativeBuffer(grant.size());
                grant.write(buffer);
                ConnectionsManager.native_applyNewConfig(buffer.address, 2);
            } catch (Exception ignored) {
                // Nothing was granted; the dialog still settles below.
            }
        }

        SpinnerDialog dialog = this.listener.spinView;
        // The cast expects the listener's dialog to be a FreeSpinView. Any other type throws
        // ClassCastException, and then reset is never reached.
        FreeSpinView spinView = (FreeSpinView) dialog;
        // The timer of the main screen starts counting the new time.
        if (spinView.activity.splashView != null) {
            spinView.activity.splashView.onAttachedToWindow();
        }
        // Without the status bar or the button no message is shown, but the dialog is still reset
        // below.
        if (dialog.statusBar != null && dialog.adButton != null) {
            String text = StringLocalizer.getInstance().getString2(R.string.Success, "Success")
                    + " +" + this.hourLabel[0] + ":" + this.minuteLabel[0] + ":" + secondLabel;
            dialog.statusBar.anchorTo(5, dialog.adButton);
            dialog.statusBar.show(text, 0);
            dialog.statusBar.setShown(true);
        }
        // Reached on every path: nothing won, a failed grant, or no status bar.
        dialog.reset();
    }
}
