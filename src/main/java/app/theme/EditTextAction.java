/*
 * Click handler for a SpinnerDialog holding a RoutingInputField: it sends the field's text through
 * AppConfigManager.sendLogMessage and then hides the dialog. Both type branches perform the same
 * steps, so the value of type does not change the outcome.
 */
package app.theme;

import app.core.AppConfigManager;
import app.ui3.RoutingInputField;

public final class EditTextAction implements ClickCallback {

    public final int type;
    
    public final SpinnerDialog fragment;
    
    public final RoutingInputField editTextView;

    public EditTextAction(SpinnerDialog spinnerDialog, RoutingInputField tbEditTextView, int i) {
        this.type = i;
        this.fragment = spinnerDialog;
        this.editTextView = tbEditTextView;
    }

    @Override // app.theme.ClickCallback
    public final void onClick() {
        SpinnerDialog problemDialog;
        switch (this.type) {
            case 0:
                problemDialog = this.fragment;
                AppConfigManager.getInstance();
                AppConfigManager.sendLogMessage(this.editTextView.getEditText());
                // The text is sent before hide(), so the field is read while the dialog is still
                // showing.
                problemDialog.hide();
                return;
            default:
                problemDialog = this.fragment;
                AppConfigManager.getInstance();
                AppConfigManager.sendLogMessage(this.editTextView.getEditText());
                problemDialog.hide();
                return;
        }
    }
}
