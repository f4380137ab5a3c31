package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import model.AppUtils;

/**
 * Watches the device for a VPN session: the network, the screen (with the "screenoff"
 * preference) and the user's own pause. Each of the three is SHOULD_BE_CONNECTED, PENDING_DISCONNECT
 * or DISCONNECTED; the session is paused while any of them is DISCONNECTED and resumed when all
 * are back. A lost network is given 20 s to come back before the session is paused.
 */
public final class ManagementListener extends BroadcastReceiver {

    public static final int SHOULD_BE_CONNECTED = 1;
    public static final int PENDING_DISCONNECT = 2;
    public static final int DISCONNECTED = 3;

    /** Pause reasons, as the session reports them. */
    public static final int PAUSE_NO_NETWORK = 1;
    public static final int PAUSE_USER = 2;
    public static final int PAUSE_SCREEN_OFF = 3;

    public static final long DISCONNECT_DELAY_MS = 20000;

    public final ManagementSession owner;
    /** The network's state. */
    public int state = SHOULD_BE_CONNECTED;
    /** The screen's state. */
    public int subState = SHOULD_BE_CONNECTED;
    /** The user's pause. */
    public int userState = SHOULD_BE_CONNECTED;
    public int lastNetworkType = -1;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance is used, so removeCallbacks finds the task that postDelayed scheduled.
     */
    public final StateTask disconnectTask = new StateTask(this, 0);

    public ManagementListener(ManagementSession session) {
        this.owner = session;
        // Registers itself, so the session asks shouldBeConnected before releasing a hold.
        session.pauseCallback = this;
    }

    public boolean shouldBeConnected() {
        return state == SHOULD_BE_CONNECTED && subState == SHOULD_BE_CONNECTED && userState == SHOULD_BE_CONNECTED;
    }

    /**
     * Why the session is paused: the user's pause first, then the screen, then the network.
     */
    public int statusCode() {
        if (userState == DISCONNECTED) {
            return PAUSE_USER;
        }
        if (subState == DISCONNECTED) {
            return PAUSE_SCREEN_OFF;
        }
        if (state == DISCONNECTED) {
            return PAUSE_NO_NETWORK;
        }
        // Also returned when nothing is DISCONNECTED, for example while the network is only
        // pending.
        return PAUSE_USER;
    }

    /**
     * The user pauses (false) or resumes (true) the VPN.
     */
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            userState = DISCONNECTED;
            // Each pause call sends onStatusChanged again, even when already paused.
            owner.onStatusChanged(statusCode());
        } else {
            boolean wasConnected = shouldBeConnected();
            userState = SHOULD_BE_CONNECTED;
            // Resumes only when the user's pause was the last reason. If another reason still
            // holds, the status is posted again with that reason.
            if (shouldBeConnected() && !wasConnected) {
                owner.resume();
            } else {
                owner.onStatusChanged(statusCode());
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            networkStateChange(context);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Without the "screenoff" preference the screen going off changes nothing.
            if (AppUtils.getPrefs(context).getBoolean("screenoff", false)) {
                subState = DISCONNECTED;
                owner.onStatusChanged(statusCode());
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            boolean wasConnected = shouldBeConnected();
            subState = SHOULD_BE_CONNECTED;
            // With another reason still in force, screen-on neither resumes nor posts anything.
            if (shouldBeConnected() && !wasConnected) {
                owner.resume();
            }
        }
    }

    /**
     * Follows the active network: a lost one starts the 20 s delay, the same one coming back
     * cancels it, and a different one makes the session reconnect (or resume when it was
     * paused for the missing network).
     */
    public void networkStateChange(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            int type = network.getType();
            // Taken before state is reset; the decisions below need the old values.
            boolean wasPending = state == PENDING_DISCONNECT;
            boolean wasConnected = shouldBeConnected();
            boolean sameNetwork = type == lastNetworkType;
            state = SHOULD_BE_CONNECTED;
            // Cancels the pending 20 s pause.
            handler.removeCallbacks(disconnectTask);
            if (shouldBeConnected()) {
                // Resumes only a session actually paused, not one merely pending. The same network
                // back during the delay does nothing. A different one reconnects, but never on the
                // first network seen (lastNetworkType -1).
                if (!wasConnected && !wasPending) {
                    owner.resume();
                } else if (lastNetworkType != -1 && !sameNetwork) {
                    owner.reconnect();
                }
            }
            // Recorded even while paused, so the next change is compared with it.
            lastNetworkType = type;
        } else if (network == null) {
            // Only the first loss schedules the task; further losses neither add a second one nor
            // push it back.
            if (state == SHOULD_BE_CONNECTED) {
                state = PENDING_DISCONNECT;
                handler.postDelayed(disconnectTask, DISCONNECT_DELAY_MS);
            }
        }
    }
}
