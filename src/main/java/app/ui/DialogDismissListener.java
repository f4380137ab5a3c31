/*
 * When the dialog it is set on closes, slides MainScreen's main panel back; DelayedAction code 8
 * sets it on the emulator notice.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainScreen fragment;

    public DialogDismissListener(MainScreen mainActivity) {
        this.fragment = mainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.fragment.slideMainPanel(false, null);
    }
}
