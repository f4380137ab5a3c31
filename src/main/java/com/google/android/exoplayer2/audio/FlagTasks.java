package com.google.android.exoplayer2.audio;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.vpn.ConnectionsManager.RemoteConfigFetchTask;
import com.v2ray.ang.util.MessageUtil;

import java.util.ArrayList;

import app.core.AppConfig;
import app.core.CallbackDispatcher;
import app.core.ConfigEntry;
import app.tasks.ActionTask;
import app.ui.MainScreen;
import app.ui.ResultFragment;
import kotlin.Pair;

/**
 * Runnables with a kind, one object and a flag; kind picks the body and the object must be of the
 * type that body casts to.
 */
public final class FlagTasks implements Runnable {

    /**
     * Message to the V2Ray test service asking to measure one server; the content is the pair
     * (server id, share link), and the result comes back as key 71 with the same id.
     */
    public static final int MSG_MEASURE_CONFIG = 7;

    public final int kind;
    public final Object target;
    public final boolean flag;

    public FlagTasks(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                // Runs on its own thread: every given server is sent to be measured. The server is
                // marked active until its result arrives, and is due again after the ping
                // interval (seconds). Without the cache the old results are dropped first, so the
                // rows show "Checking..." until the new ones come.
                ArrayList servers = (ArrayList) this.target;
                // flag keeps the cache: when it is set, the old results stay shown while the new
                // ones are measured.
                boolean useCache = this.flag;
                long now = System.currentTimeMillis();
                for (int i = 0; i < servers.size(); i++) {
                    ConfigEntry server = (ConfigEntry) servers.get(i);
                    if (server == null) {
                        continue;
                    }
                    if (!useCache) {
                        server.startTime = 0;
                    }
                    server.active = true;
                    // Example: a pingInterval of 30 gives an endTime of now + 30,000 ms.
                    server.endTime = now + AppConfig.pingInterval * 1000L;
                    MessageUtil.INSTANCE.sendMsg2TestService(ApplicationLoader.appContext, MSG_MEASURE_CONFIG, new Pair(Integer.valueOf(server.kind), server.tag));
                }
                return;
            }
            // target must be a CallbackDispatcher whose holder is a MainScreen; anything else
            // fails the cast.
            case 2: {
                // The connect ring finished its "connected" animation: when asked to, the
                // connected summary (with the time left and the add-time button) is shown.
                MainScreen screen = (MainScreen) ((CallbackDispatcher) this.target).holder;
                // Returns before building anything when the flag is off or the screen has no
                // parent layout.
                if (!this.flag || screen.parentLayout == null) {
                    return;
                }
                Bundle arguments = new Bundle();
                arguments.putBoolean("connected", true);
                arguments.putString("TotalDown", screen.totalDownText);
                arguments.putString("TotalUp", screen.totalUpText);
                // Keeps the drawer locked closed while the summary is shown.
                if (screen.drawerLayout != null) {
                    screen.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                screen.parentLayout.presentFragment(new ResultFragment(arguments), true);
                return;
            }
            // Any kind other than 1 and 2 lands here, and target must then be a
            // RemoteConfigFetchTask or the cast throws.
            default: {
                // The Remote Config fetch finished. Only a failure is acted on here: the config is
                // then looked up through DNS, starting with the first source.
                RemoteConfigFetchTask task = (RemoteConfigFetchTask) this.target;
                boolean successful = this.flag;
                // A successful task without a remoteConfig also counts as a failure.
                if (!successful || task.remoteConfig == null) {
                    ActionTask.ON_REMOTE_CONFIG_FAILED.run();
                }
                return;
            }
        }
    }
}
