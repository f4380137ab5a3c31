/*
 * Runs on a timer to hand one server entry to the host activity's connectFromConfig. If the VPN
 * start flag is then set, it schedules MainScreen's timers for that entry's kind with no server
 * list. Both modes do the same work, except that any mode other than 0 does nothing for a null
 * entry.
 */
package app.ui;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.MainActivity;

import app.core.ConfigEntry;

import java.util.TimerTask;

public final class ServerRefreshTask extends TimerTask {
    public final int mode;
    public final MainScreen owner;
    public final ConfigEntry server;

    public ServerRefreshTask(MainScreen screen, ConfigEntry configEntry, int i) {
        this.mode = i;
        this.owner = screen;
        this.server = configEntry;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                MainScreen mainScreen = this.owner;
                EventListener activityHandle2 = mainScreen.hostActivity;
                ConfigEntry configEntry = this.server;
                // The host activity is optional; without it, the start flag is still checked.
                if (activityHandle2 != null) {
                    ((MainActivity) activityHandle2).connectFromConfig(configEntry);
                }
                // The flag is read after connectFromConfig returns, so it reflects any change that
                // call made.
                if (ApplicationLoader.vpnStarting) {
                    MainScreen.scheduleTimers(mainScreen, null, configEntry.kind);
                    break;
                }
                break;
            default:
                ConfigEntry configEntry2 = this.server;
                if (configEntry2 != null) {
                    MainScreen mainScreen2 = this.owner;
                    EventListener activityHandle = mainScreen2.hostActivity;
                    if (activityHandle != null) {
                        ((MainActivity) activityHandle).connectFromConfig(configEntry2);
                    }
                    if (ApplicationLoader.vpnStarting) {
                        MainScreen.scheduleTimers(mainScreen2, null, configEntry2.kind);
                        break;
                    }
                }
                break;
        }
    }
}
