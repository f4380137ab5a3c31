/*
 * Retries loading when a dialog button is pressed, whichever button it is. It resets the AppUtils
 * state, restarts the LoadingActivity countdown with true, and sends an empty request through
 * ConnectionsManager, with the reply routed to CONFIG_CALLBACK.
 */
package app.ui;

import android.content.DialogInterface;

import app.layout.AppUtils;

import com.alrito.ui.LoadingActivity;
import com.alrito.vpn.ConnectionsManager;

import app.core.EmptyMessage;

public final class LoadingRetryListener implements DialogInterface.OnClickListener{
    public final LoadingActivity activity;

    public LoadingRetryListener(LoadingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean adRequested = LoadingActivity.adRequested;
        LoadingActivity activity = this.activity;

        AppUtils.resetState();
        activity.startCountdown(true);

        EmptyMessage req = new EmptyMessage();
        ConnectionsManager.getInstance();
        ConnectionsManager.sendRequest(req, app.ads.CallbackSelector.CONFIG_CALLBACK);
    }
}
