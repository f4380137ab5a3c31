/*
 * Click handler for a MessageDialog button that reports the click to the dialog's positive or
 * negative listener and then closes the dialog.
 */
package app.theme;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int type;
    public final MessageDialog dialog;

    public DialogButtonListener(MessageDialog dialog, int i) {
        this.type = i;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // Type 0 passes which = -1 to positiveListener and any other type passes -2 to
        // negativeListener, the same values DialogLayout uses as button tags. dismiss runs even
        // when no listener is set.
        switch (this.type) {
            case 0:
                if (this.dialog.positiveListener != null) {
                    this.dialog.positiveListener.onClick(this.dialog, -1);
                }
                this.dialog.dismiss();
                return;
            default:
                if (this.dialog.negativeListener != null) {
                    this.dialog.negativeListener.onClick(this.dialog, -2);
                }
                this.dialog.dismiss();
                return;
        }
    }
}
