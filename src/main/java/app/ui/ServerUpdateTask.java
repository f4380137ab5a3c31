/*
 * Runs on a timer to hand one server entry to the host activity's connectFromConfig. Then, if the
 * VPN start flag is set, it schedules MainScreen's timers with the stored server list and the
 * entry's kind.
 */
package app.ui;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.MainActivity;

import app.core.ConfigEntry;

import java.util.ArrayList;
import java.util.TimerTask;

public final class ServerUpdateTask extends TimerTask {
    public final MainScreen owner;
    public final ConfigEntry info;
    public final ArrayList servers;

    public ServerUpdateTask(MainScreen screen, ConfigEntry configEntry, ArrayList arrayList) {
        this.owner = screen;
        this.info = configEntry;
        this.servers = arrayList;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        MainScreen mainScreen = this.owner;
        EventListener activityHandle = mainScreen.hostActivity;
        ConfigEntry configEntry = this.info;
        if (activityHandle != null) {
            ((MainActivity) activityHandle).connectFromConfig(configEntry);
        }
        // The flag is read after connectFromConfig returns, so any change that call makes to it is
        // seen here.
        if (ApplicationLoader.vpnStarting) {
            MainScreen.scheduleTimers(mainScreen, this.servers, configEntry.kind);
        }
    }
}
