package com.alrito.vpn;

import androidx.annotation.NonNull;

import app.util.NetworkMonitor;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure side of the Remote Config fetch. The fallback itself runs from the fetch's complete
 * listener, which sees the failed task too, so this one only logs the cause.
 */
public class RemoteConfigFailureListener implements OnFailureListener {

    private final ConnectionsManager.RemoteConfigFetchTask task;

    public RemoteConfigFailureListener(ConnectionsManager.RemoteConfigFetchTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(@NonNull Exception error) {
        // Only logs. The complete listener also sees this failed task and runs the fallback, so
        // acting here as well would run it twice.
        NetworkMonitor.logException("Remote config fetch failed", error);
    }
}
