/*
 * Reacts to broadcasts in one of two ways chosen by kind. Kind 0 queries the active network info
 * and discards it, ignoring any error. Every other kind calls ConnectionsManager.onCheckConnection
 * when the action is a time or time zone change.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.vpn.ConnectionsManager;

public final class TimeChangeReceiver extends BroadcastReceiver {

    public final int kind;

    public TimeChangeReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                try {
                    ApplicationLoader.connectivityManager.getActiveNetworkInfo();
                } catch (Throwable ignored) {}
                break;
            default:
                String action = intent.getAction();
                // A null action is ignored.
                if (action != null && (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED))) {
                    ConnectionsManager.onCheckConnection();
                }
                break;
        }
    }
}
