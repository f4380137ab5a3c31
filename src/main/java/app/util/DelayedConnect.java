/*
 * Timer task that, when it fires, either hands work to a background thread or updates connection
 * state. Type 0 and any value other than 1 start a thread running VpnStartTasks with variant 4 or
 * 5, passing this task, the time array and the kind. Type 1 treats the target as the quick tile
 * service. There, a positive first time marks the matching current server connected, then
 * broadcasts and persists a status snapshot. A non-positive one stops the service and connects a
 * newly selected server.
 */
package app.util;

import android.content.Intent;
import android.util.Base64;
import android.util.SparseArray;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.connection.core.QuickTileService;
import com.alrito.vpn.ConnectionsManager;
import com.v2ray.ang.util.MessageUtil;
import com.v2ray.ang.util.Utils;

import androidx.profileinstaller.VpnStartTasks;
import app.core.AppConfig;
import app.core.ConfigEntry;
import app.core.ConfigWriter;
import app.core.UiUtils;
import app.ui.MainScreen;

import java.util.TimerTask;

public final class DelayedConnect extends TimerTask {
	/**
	 * Selects the branch in run: 0, 1, or anything else.
	 */
	public final int type;
	public final Object target;
	/**
	 * Only element 0 is read here; in type 1 a value above zero is taken as the start time to
	 * record.
	 */
	public final long[] times;
	/**
	 * Server kind that the current server must match before type 1 changes anything.
	 */
	public final int kind;

	public DelayedConnect(Object target, long[] times, int kind, int type) {
		this.type = type;
		this.target = target;
		this.times = times;
		this.kind = kind;
	}

	public final void run() {
		switch (this.type) {
			case 0:
				new Thread(new VpnStartTasks(this, this.times, this.kind, 4)).start();
				return;
			case 1:
				QuickTileService quickTileService = (QuickTileService) this.target;
				boolean tileOn = QuickTileService.isTileOn;
				quickTileService.getClass();
				// Nothing happens while the service is connected.
				if (ApplicationLoader.serviceState != ConnectionsManager.STATE_CONNECTED) {
					// Zero or negative means no start time arrived, so the else branch reconnects
					// instead of marking the server connected.
					if (this.times[0] > 0) {
						ConfigEntry configEntry = MainScreen.currentServer;
						if (configEntry != null && configEntry.kind == this.kind) {
							SparseArray servers = ConnectionsManager.servers;
							// The start time goes to both the current server and its entry in the
							// shared servers array keyed by kind, so the two agree; the array
							// entry is skipped when absent.
							if (servers.get(this.kind) != null) {
								long startTime = this.times[0];
								MainScreen.currentServer.startTime = startTime;
								((ConfigEntry) servers.get(this.kind)).startTime = startTime;
							}
							// Sets connected before the status snapshot below, so the snapshot
							// records the connected state.
							ApplicationLoader.connectionPending = false;
							QuickTileService.vpnStartRequested = true;
							ApplicationLoader.serviceState = ConnectionsManager.STATE_CONNECTED;
							MainScreen.isPendingSwitch = true;
							Intent intent = new Intent();
							intent.setAction("com.v2ray.ang.action.service");
							intent.setPackage("com.alrito.pro");
							intent.putExtra("key", 79);
							intent.putExtra("content", "");
							ApplicationLoader.appContext.sendBroadcast(intent);
							ApplicationLoader.lastConnectTime = ConnectionsManager.native_getCurrentTime(true);
							// Snapshot field order is kind, state, starting flag, last connect
							// time, level, server key; whatever reads the stored status must read
							// them in this order.
							ConfigWriter configWriter = new ConfigWriter();
							configWriter.writeInt(this.kind);
							configWriter.writeInt(ApplicationLoader.serviceState);
							configWriter.writeBoolean(ApplicationLoader.vpnStarting);
							configWriter.writeLong(ApplicationLoader.lastConnectTime);
							configWriter.writeInt(MainScreen.connectionLevel);
							configWriter.writeString(MainScreen.currentServerKey);
							// The stored string has no line breaks.
							String status = Base64.encodeToString(configWriter.output.toByteArray(), Base64.NO_WRAP);
							AppConfig.appStatus = status;
							AppConfig.setAppStatus(status);
							// Tells the service the new state after the snapshot is stored.
							MessageUtil.INSTANCE.sendMsg2Service(ApplicationLoader.appContext, 80, ApplicationLoader.serviceState);
							UiUtils.runOnUIThread(new com.google.android.datatransport.runtime.scheduling.jobscheduling.DispatchTasks(5));
						}
					} else {
						ConfigEntry current = MainScreen.currentServer;
						// Runs only when the current server matches the kind and isStopped is
						// false; the V2 service is stopped before selectAndConnect picks a server,
						// and the tile refresh is scheduled with that selection.
						if (current != null && current.kind == this.kind && !MainScreen.isStopped) {
							Utils.INSTANCE.stopV2Service(ApplicationLoader.appContext);
							int selected = ConnectionsManager.getInstance().selectAndConnect();
							MainScreen.isStopped = false;
							ApplicationLoader.vpnStarting = true;
							QuickTileService.scheduleRefresh((QuickTileService) this.target, selected);
						}
					}
				}
				return;
			default:
				new Thread(new VpnStartTasks(this, this.times, this.kind, 5)).start();
				return;
		}
	}
}
