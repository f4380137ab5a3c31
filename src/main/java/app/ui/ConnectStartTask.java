/*
 * Runs once a timer fires to settle one connection attempt for serverId, using static flags shared
 * through MainScreen and ApplicationLoader. It takes one of three paths. It drops the attempt, or
 * it does nothing, or, when times[0] holds a positive value, it stores that value as the server's
 * start time, marks the service connected, saves a Base64 status snapshot and notifies the
 * service. When there is no value yet and the server is still selected, it stops the service and
 * schedules a follow-up ScheduledTask 150 ms later.
 */
package app.ui;

import android.content.Intent;
import android.util.Base64;
import android.util.SparseArray;

import app.core.AppConfig;
import app.core.ConfigEntry;
import app.core.ConfigWriter;
import app.core.UiUtils;
import app.util.ScheduledTask;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.vpn.ConnectionsManager;
import com.v2ray.ang.util.MessageUtil;
import com.v2ray.ang.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class ConnectStartTask extends TimerTask {
    public final MainScreen owner;
    public final int serverId;
    /**
     * Only the first element is read, and a value above zero is taken as the result for serverId.
     */
    public final long[] times;
    public final ArrayList list;

    public ConnectStartTask(MainScreen screen, long[] jArr, int i, ArrayList arrayList) {
        this.owner = screen;
        this.times = jArr;
        this.serverId = i;
        this.list = arrayList;
    }

    @Override
    public final void run() {
        MainScreen mainScreen = this.owner;
        // Does nothing once the probe has already found the server.
        if (mainScreen.serverFound) {
            return;
        }
        // When there is neither a pending switch nor an active connect, the attempt is dropped:
        // setConnectionState(3, ...) is shown, the connection is reset, the service is stopped and
        // both the starting and pending flags are cleared.
        if (!MainScreen.isPendingSwitch && !mainScreen.connecting) {
            ApplicationLoader.vpnStarting = false;
            mainScreen.setConnectionState(3, true, false);
            this.owner.resetConnection();
            Utils.INSTANCE.stopVService(ApplicationLoader.appContext);
            ApplicationLoader.connectionPending = false;
            return;
        }
        int i = ApplicationLoader.serviceState;
        int i2 = ConnectionsManager.STATE_CONNECTED;
        // Already connected means another path finished the connect first.
        if (i == i2) {
            return;
        }
        if (this.times[0] > 0) {
            SparseArray servers = ConnectionsManager.servers;
            // The chained assignment sets both the shared entry and currentServer, but only when
            // serverId is still a key in the shared table.
            if (servers.get(this.serverId) != null) {
                MainScreen.currentServer.startTime = ((ConfigEntry) servers.get(this.serverId)).startTime = this.times[0];
            }
            MainScreen mainScreen3 = this.owner;
            mainScreen3.isBusy = false;
            ApplicationLoader.connectionPending = false;
            // Local mode skips the follow-up connectIfReady call.
            if (!MainScreen.isLocalMode) {
                mainScreen3.connectIfReady();
            }
            // Broadcast to one fixed package with key 79 and empty content.
            Intent intent = new Intent();
            intent.setAction("com.v2ray.ang.action.service");
            intent.setPackage("com.alrito.pro");
            intent.putExtra("key", 79);
            intent.putExtra("content", "");
            ApplicationLoader.appContext.sendBroadcast(intent);
            // Connected is set before the state is serialized so the saved status records it.
            ApplicationLoader.serviceState = i2;
            ApplicationLoader.lastConnectTime = ConnectionsManager.native_getCurrentTime(true);
            // serialized connection state, stored as Base64
            ConfigWriter configWriter = new ConfigWriter();
            // A reader of this status has to take the values in the same order: int, int, boolean,
            // long, int, string.
            configWriter.writeInt(this.serverId);
            configWriter.writeInt(ApplicationLoader.serviceState);
            configWriter.writeBoolean(ApplicationLoader.vpnStarting);
            configWriter.writeLong(ApplicationLoader.lastConnectTime);
            configWriter.writeInt(MainScreen.connectionLevel);
            configWriter.writeString(MainScreen.currentServerKey);
            // The status is a single line with no breaks.
            String encodeToString = Base64.encodeToString(configWriter.output.toByteArray(), Base64.NO_WRAP);
            AppConfig.appStatus = encodeToString;
            AppConfig.setAppStatus(encodeToString);
            MessageUtil.INSTANCE.sendMsg2Service(ApplicationLoader.appContext, 80, ApplicationLoader.serviceState);
            UiUtils.runOnUIThread(new com.google.android.datatransport.runtime.scheduling.jobscheduling.DispatchTasks(7));
        } else if (MainScreen.selectedServerId == this.serverId && ApplicationLoader.serviceState != i2) {
            mainScreen.isBusy = false;
            // A stop request suppresses the retry. Otherwise connecting is set true, which the
            // drop check at the top reads, and the service is stopped before the delayed task
            // runs.
            if (!MainScreen.isStopped) {
                mainScreen.connecting = true;
                Utils.INSTANCE.stopV2Service(ApplicationLoader.appContext);
                new Timer().schedule(new ScheduledTask(this, 1), 150L);
            }
        }
    }
}
