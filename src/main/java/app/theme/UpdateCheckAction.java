/*
 * Click handler that asks the Play Core AppUpdateManager for update info and then hides the
 * dialog. The same class also serves as that request's failure listener and opens the store
 * listing when the check fails. A successful result is handed to UpdateFlowStarter with code 3.
 */
package app.theme;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public final class UpdateCheckAction implements OnFailureListener, ClickCallback {

    public final Activity activity;
    
    public final SpinnerDialog fragment;

    public UpdateCheckAction(SpinnerDialog spinnerDialog, Activity activity) {
        this.fragment = spinnerDialog;
        this.activity = activity;
    }

    @Override // app.theme.ClickCallback
    public final void onClick() {
        SpinnerDialog dialog = this.fragment;
        Activity activity = this.activity;
        // With no activity nothing happens, and the dialog stays open.
        if (activity != null) {
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
            Task appUpdateInfo = appUpdateManager.getAppUpdateInfo();
            appUpdateInfo.addOnSuccessListener(new com.google.firebase.remoteconfig.UpdateFlowStarter(dialog, 3, appUpdateManager, activity));
            // A fresh UpdateCheckAction is registered for failures, so onFailure below runs with
            // the same activity.
            appUpdateInfo.addOnFailureListener(new UpdateCheckAction(dialog, activity));
            // hide runs as soon as the listeners are attached, before the Task completes; the
            // result arrives later through those listeners.
            dialog.hide();
        }
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        SpinnerDialog.openStoreListing(this.activity);
    }
}
