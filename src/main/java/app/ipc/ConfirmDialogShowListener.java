/*
 * Disables the positive button of a ConfirmDialog when the dialog is shown, storing that button in
 * the dialog's positiveButton field.
 */
package app.ipc;

import android.content.DialogInterface;

import com.alrito.connection.api.ConfirmDialog;

public final class ConfirmDialogShowListener implements DialogInterface.OnShowListener {

    public final ConfirmDialog dialog;

    public ConfirmDialogShowListener(ConfirmDialog dialogRef) {
        dialog = dialogRef;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The button can only be fetched once the dialog is shown; -1 is
        // DialogInterface.BUTTON_POSITIVE.
        ConfirmDialog confirmDialog = this.dialog;
        // Keep the positive button disabled until the dialog allows confirming
        confirmDialog.positiveButton = confirmDialog.alertDialog.getButton(-1);
        confirmDialog.positiveButton.setEnabled(false);
    }
}
