package com.google.firebase.remoteconfig;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.theme.SpinnerDialog;

/**
 * The update dialog's "Update now" once the update info has arrived: an update that can be
 * installed at once starts Play's update flow (requestCode is its activity request code);
 * otherwise, or when the flow cannot start, the store listing opens.
 */
public final class UpdateFlowStarter implements OnSuccessListener {

    public final SpinnerDialog dialog;
    public final int requestCode;
    public final AppUpdateManager appUpdateManager;
    public final Activity activity;

    public UpdateFlowStarter(SpinnerDialog dialog, int requestCode, AppUpdateManager appUpdateManager, Activity activity) {
        this.dialog = dialog;
        this.requestCode = requestCode;
        this.appUpdateManager = appUpdateManager;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        // A null info goes straight to the store listing.
        AppUpdateInfo info = (AppUpdateInfo) result;
        // The dialog was hidden when the query started; it stays hidden whatever the answer.
        this.dialog.hide();
        // An update must be available and must also allow the immediate type. An update that
        // allows only other types opens the store listing instead.
        if (info != null && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                // requestCode comes back with the flow's result in the activity's
                // onActivityResult.
                this.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this.activity, this.requestCode);
                return;
            } catch (IntentSender.SendIntentException ignored) {
                // Falls back to the store listing below.
            }
        }
        // Reached when there is no info, no immediate update, or a SendIntentException.
        SpinnerDialog.openStoreListing(this.activity);
    }
}
