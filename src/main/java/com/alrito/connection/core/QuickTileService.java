/*
 * Quick Settings tile, API 24 and up, that toggles the VPN. onClick takes the stop path when
 * isTileOn is set and otherwise the start path; when connecting is not allowed it opens
 * MainActivity with SHOW_APP_ALERT. onStartListening resets the tile, loads server data when none
 * is present, and at most once every 30 minutes starts a test-service request and a background
 * task. startVpnService marks the connection as connected, broadcasts, and persists a Base64
 * status. scheduleRefresh replaces any pending connection and timer with two delayed
 * DelayedConnect tasks. State is shared through these static flags and ApplicationLoader's static
 * fields.
 */
package com.alrito.connection.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;

import com.alrito.pro.R;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.google.android.gms.internal.ads.QuickTileAccess;
import com.ironsource.sdk.controller.LogAndTileHelpers;
import com.v2ray.ang.service.V2RayServiceManager;
import com.v2ray.ang.util.MessageUtil;
import com.v2ray.ang.util.Utils;

import app.ipc.AppBroadcastReceiver;

import app.util.FutureUtils;
import app.util.ScheduledTask;
import app.util.DelayedConnect;

import app.ui.MainScreen;

import java.net.HttpURLConnection;
import java.util.Timer;

import app.core.CallbackDispatcher;
import app.core.UiUtils;
import app.core.ConfigWriter;
import app.core.AppConfig;

@RequiresApi(api = Build.VERSION_CODES.N)
public class QuickTileService extends TileService {

    /**
     * Read by onClick to pick the stop or start path and by onStopListening to keep the receiver;
     * this class only ever clears it.
     */
    public static boolean isTileOn;
    public static boolean vpnStartRequested;
    public AppBroadcastReceiver activityReceiver;
    /**
     * Both are released by scheduleRefresh before it creates new ones.
     */
    public HttpURLConnection statusConnection;
    public Timer refreshTimer;

    /**
     * Acts only when the state is not already connected, cfgId is positive, and the current
     * server's kind equals vpnFlag; e.g. cfgId 0 or a kind mismatch does nothing. cfgId becomes
     * startTime on both the servers entry for vpnFlag and the current server.
     */
    public static void startVpnService(QuickTileService quickTileService, long cfgId, int vpnFlag) {

        if (ApplicationLoader.serviceState != ConnectionsManager.STATE_CONNECTED && cfgId > 0 && MainScreen.currentServer != null && MainScreen.currentServer.kind == vpnFlag) {

            if (ConnectionsManager.servers.get(vpnFlag) != null) {
                ConnectionsManager.servers.get(vpnFlag).startTime = cfgId;

                MainScreen.currentServer.startTime = cfgId;
            }

            ApplicationLoader.connectionPending = false;
            vpnStartRequested = true;
            ApplicationLoader.serviceState = ConnectionsManager.STATE_CONNECTED;
            MainScreen.isPendingSwitch = true;

            // setPackage limits the broadcast to this app's own package.
            Intent intent = new Intent();
            intent.setAction("com.v2ray.ang.action.service");
            intent.setPackage("com.alrito.pro");
            intent.putExtra("key", 79);
            intent.putExtra("content", "");
            ApplicationLoader.appContext.sendBroadcast(intent);

            ApplicationLoader.lastConnectTime = ConnectionsManager.native_getCurrentTime(true);
            // persist the current connection state
            ConfigWriter cfgWriter = new ConfigWriter();
            // The field order here defines the saved Base64 status, and whatever reads it must use
            // the same order. servers is keyed by kind, so vpnFlag is the server's kind.
            cfgWriter.writeInt(vpnFlag);
            cfgWriter.writeInt(ApplicationLoader.serviceState);
            cfgWriter.writeBoolean(ApplicationLoader.vpnStarting);
            cfgWriter.writeLong(ApplicationLoader.lastConnectTime);
            cfgWriter.writeInt(MainScreen.connectionLevel);
            cfgWriter.writeString(MainScreen.currentServerKey);
            // NO_WRAP keeps the encoded status on a single line before it is stored and saved.
            AppConfig.appStatus = Base64.encodeToString(cfgWriter.output.toByteArray(), Base64.NO_WRAP);
            AppConfig.setAppStatus(AppConfig.appStatus);

            // Sends the new serviceState to the service with message code 80.
            MessageUtil.INSTANCE.sendMsg2Service(ApplicationLoader.appContext, 80, ApplicationLoader.serviceState);
            UiUtils.runOnUIThread(new com.google.android.datatransport.runtime.scheduling.jobscheduling.DispatchTasks(2));
        }

    }

    /**
     * Both DelayedConnect tasks share the same one-element startTime array. The 750 ms timer is
     * not stored, so a later call can cancel only the 4000 ms one.
     */
    public static void scheduleRefresh(QuickTileService service, int serverIndex) {

        if (service.statusConnection != null) {
            service.statusConnection.disconnect();
            service.statusConnection = null;
        }

        if (service.refreshTimer != null) {
            service.refreshTimer.cancel();
            service.refreshTimer = null;
        }

        final long[] startTime = new long[1];

        Timer timer = new Timer();
        timer.schedule(new DelayedConnect(service, startTime, serverIndex, 0), 750);

        service.refreshTimer = new Timer();
        service.refreshTimer.schedule(new DelayedConnect(service, startTime, serverIndex, 1), 4000);
    }

    /**
     * State 1 makes the tile inactive and state 2 active; any other value changes nothing but
     * still pushes the tile. When connecting is not allowed, the tile is forced inactive and
     * isTileOn is cleared whatever state is passed.
     */
    public final void updateTile(int state) {

        Tile tile = QuickTileAccess.getTile(this);

        if (!MainScreen.canConnect()) {
            FutureUtils.setTileInactive(tile);
            tile.setIcon(Icon.createWithResource(LogAndTileHelpers.tileContext(this), R.drawable.ic_notification));
            isTileOn = false;
            tile.updateTile();
            return;
        }

        if (tile != null) {
            if (state == 1) {
                FutureUtils.setTileInactive(tile);
                tile.setIcon(Icon.createWithResource(LogAndTileHelpers.tileContext(this), R.drawable.ic_notification));
            } else if (state == 2) {
                FutureUtils.setTileActive(tile);
                tile.setIcon(Icon.createWithResource(LogAndTileHelpers.tileContext(this), R.drawable.ic_notification));
            }
            tile.updateTile();
        }
    }

    @Override
    public final void onClick() {
        super.onClick();

        // Taps while offline are ignored entirely, and the tile is not refreshed.
        if (!ApplicationLoader.isNetworkOnline())
            return;

        // The local reference is read before the load is triggered, so a null list still leads to
        // updateTile(1) on this tap.
        SparseArray servers = ConnectionsManager.servers;
        if (servers == null || servers.size() == 0) {
            ConnectionsManager.getInstance();
            ConnectionsManager.native_loadData(ApplicationLoader.getFilesDirectory().getAbsolutePath(), new com.google.android.exoplayer2.video.NativeCallbacks(16));
        }

        if (MainScreen.canConnect() && !AppConfig.defaultFlag) {

            if (isTileOn) {

                Utils.INSTANCE.stopVService(ApplicationLoader.appContext);

                // The shared flags are reset to disconnected before the callback dispatch and the
                // tile update.
                ConnectionsManager.busy = true;
                vpnStartRequested = false;
                ApplicationLoader.serviceState = ConnectionsManager.STATE_DISCONNECTED;
                MainScreen.isPendingSwitch = false;
                ApplicationLoader.connectionPending = false;
                MainScreen.isLoading = false;
                ApplicationLoader.vpnStarting = false;
                MainScreen.isStopped = true;

                CallbackDispatcher.getInstance().dispatch(CallbackDispatcher.REQUEST_CODE_2);
                updateTile(1);

                if (this.activityReceiver != null) {
                    unregisterReceiver(this.activityReceiver);
                    this.activityReceiver = null;
                }
                isTileOn = false;

            } else {

                registerActivityReceiver();

                ConnectionsManager.busy = false;

                if (servers != null && servers.size() != 0) {

                    // A nonzero delay starts the find-server service and sets FINDING_SERVER; zero
                    // sets CONNECTING and runs ScheduledTask at once. Each tap creates a new
                    // Timer.
                    long initialDelay = MainScreen.getConnectDelay(null, -1000);

                    if (initialDelay != 0) {
                        ApplicationLoader.serviceState = ConnectionsManager.STATE_FINDING_SERVER;
                        V2RayServiceManager.INSTANCE.startFindServerService(ApplicationLoader.appContext, initialDelay, null, false, false);
                    } else {
                        ApplicationLoader.serviceState = ConnectionsManager.STATE_CONNECTING;
                    }

                    UiUtils.runOnUIThread(new com.google.android.datatransport.runtime.scheduling.jobscheduling.DispatchTasks(3));
                    new Timer().schedule(new ScheduledTask(this, 0), initialDelay);

                    updateTile(2);
                } else {
                    updateTile(1);
                }
            }
        } else {

            // Also taken when defaultFlag is set. FLAG_ACTIVITY_NEW_TASK is required because a
            // service starts the activity without an activity task of its own.
            updateTile(1);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction("SHOW_APP_ALERT");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Guarded so that a second tap or start of listening does not register a second receiver.
     */
    private void registerActivityReceiver() {
        // From API 33 registration goes through ChannelsAndReceivers.registerTileReceiver, and
        // below that through plain registerReceiver, both for the same action.
        if (this.activityReceiver == null) {

            this.activityReceiver = new AppBroadcastReceiver(this, 2);

            if (Build.VERSION.SDK_INT >= 33) {
                com.v2ray.ang.service.ChannelsAndReceivers.registerTileReceiver(this, this.activityReceiver, new IntentFilter("com.v2ray.ang.action.activity"));
            } else {
                registerReceiver(this.activityReceiver, new IntentFilter("com.v2ray.ang.action.activity"));
            }
        }
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();

        // The tile starts out inactive every time listening begins.
        updateTile(1);

        if (!MainScreen.canConnect())
            return;

        // Registered on start of listening unless one is still kept; onStopListening unregisters
        // it only when the tile is off.
        registerActivityReceiver();

        MessageUtil messageUtil = MessageUtil.INSTANCE;
        messageUtil.sendMsg2Service(this, 1, "");

        // When server data is missing, only the load starts; the throttled test request waits for
        // a later start of listening.
        if (ConnectionsManager.servers == null || ConnectionsManager.servers.size() == 0) {
            ConnectionsManager.getInstance();
            ConnectionsManager.native_loadData(ApplicationLoader.getFilesDirectory().getAbsolutePath(), new com.google.android.exoplayer2.video.NativeCallbacks(16));
            return;
        }

        // The throttle stores now plus 1,800,000 ms. For example, after a run at time T, any start
        // of listening before T + 30 minutes returns here.
        if (System.currentTimeMillis() < MainScreen.retryDelayUntil) {
            return;
        }

        MainScreen.retryDelayUntil = System.currentTimeMillis() + 30L * 60L * 1000L;

        messageUtil.sendMsg2TestService(this.getApplication(), 72, "");

        new Thread(new androidx.lifecycle.ScreenTasks(this, 10)).start();
    }

    @Override
    public final void onStopListening() {
        super.onStopListening();

        // While isTileOn is set, the receiver is kept past stop of listening.
        if (!isTileOn && this.activityReceiver != null) {
            unregisterReceiver(this.activityReceiver);
            this.activityReceiver = null;
        }
    }
}
