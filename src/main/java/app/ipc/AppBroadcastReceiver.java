/*
 * Routes each broadcast to one of four handlers chosen by the mode given at construction, casting
 * target to the type that handler expects. Mode 0 reapplies managed restrictions. Mode 1 logs a
 * proxy app's status broadcast and hands the announced SOCKS host and port to each waiting
 * listener. Mode 2 redraws the quick-settings tile and stores ping results from an integer code.
 * Any other mode treats loss of network as a full VPN shutdown. Most handlers read and write
 * static state on MainScreen, QuickTileService, ApplicationLoader and ConnectionsManager rather
 * than fields of this receiver.
 */
package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.connection.core.QuickTileService;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.v2ray.ang.dto.ServerModel;
import com.v2ray.ang.util.Utils;

import app.util.ManagementSession;
import app.util.NetworkMonitor;
import app.util.OrbotListener;

import app.ui.DelayedAction;
import app.ui.MainScreen;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import app.theme.CheckListener;

import kotlin.Pair;

import app.core.AppConfigManager;
import app.core.ConfigEntry;
import app.core.UiUtils;
import app.core.VpnStateListener;

public final class AppBroadcastReceiver extends BroadcastReceiver {

    /**
     * Selects the branch of onReceive and is fixed for the receiver's lifetime, so one instance
     * serves one purpose.
     */
    public final int mode;
    /**
     * The object the selected branch casts and acts on; its required type depends on mode, and a
     * mismatched type throws ClassCastException when a broadcast arrives.
     */
    public Object target;
    /**
     * Uses mode 3, the connectivity branch, but leaves target null, so that branch returns at its
     * null check until target is assigned.
     */
    public AppBroadcastReceiver() {
        mode = 3;
    }


    public AppBroadcastReceiver(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        switch (mode) {
            case 0: {
                ((AppConfigManager) this.target).applyManagedRestrictions(
                        context
                );
                return;
            }
            case 1: {
                // Only the status action is handled; any other intent delivered in this mode is
                // ignored.
                if (TextUtils.equals(intent.getAction(), "org.torproject.android.intent.action.STATUS")) {
                    CheckListener checker = (CheckListener) this.target;
                    // Logs all extras once per registered listener; entries are appended back to
                    // back with no separator, so key a with value 1 becomes a - '1'.
                    Iterator logIterator = ((HashSet<OrbotListener>) checker.listeners).iterator();
                    while (logIterator.hasNext()) {
                        OrbotListener receiver = (OrbotListener) logIterator.next();
                        receiver.getClass();
                        StringBuilder output = new StringBuilder();
                        for (String key : intent.getExtras().keySet()) {
                            Object value = intent.getExtras().get(key);
                            Locale locale = Locale.ENGLISH;
                            output.append(key + " - '" + (value == null ? "null" : value.toString()) + "'");
                        }
                        NetworkMonitor.logInfo("Got Orbot status: " + output);
                    }
                    String status = intent.getStringExtra("org.torproject.android.intent.extra.STATUS");
                    // Only ON and STARTS_DISABLED are acted on; any other status, or a missing
                    // one, does nothing further.
                    if (TextUtils.equals(status, "ON") == true) {
                        // Falls back to port 9050 when the extra is absent, and to the loopback
                        // host when the host extra is null or empty.
                        int port = intent.getIntExtra("org.torproject.android.intent.extra.SOCKS_PROXY_PORT", 9050);
                        String host = intent.getStringExtra("org.torproject.android.intent.extra.SOCKS_PROXY_HOST");
                        if (TextUtils.isEmpty(host)) {
                            host = "127.0.0.1";
                        }
                        Iterator iterator = ((HashSet<OrbotListener>) checker.listeners).iterator();
                        while (iterator.hasNext()) {
                            OrbotListener receiver = (OrbotListener) iterator.next();
                            ManagementSession helper = receiver.buttons;
                            // Cancels the listener's pending runnable before applying the proxy,
                            // so that scheduled callback does not also run.
                            helper.handler.removeCallbacks(helper.pendingRunnable);
                            receiver.buttons.setProxy(host, 3, Integer.toString(port), false);
                            CheckListener.getInstance().unregister(receiver);
                        }
                    } else if (TextUtils.equals(status, "STARTS_DISABLED")) {
                        Iterator iterator = ((HashSet<OrbotListener>) checker.listeners).iterator();
                        while (iterator.hasNext()) {
                            OrbotListener receiver = (OrbotListener) iterator.next();
                            receiver.getClass();
                            // Only a warning is logged here; the listeners' pending callbacks stay
                            // scheduled.
                            NetworkMonitor.logWarning("Orbot integration for external applications is disabled. Waiting %" + "ds before connecting to" + " the default port. Enable external" + " app integration in Orbot or use" + " Socks v5 config instead" + " of Orbot to avoid this delay.");
                        }
                    }
                }
                return;
            }
            case 2: {
                if (intent != null) {
                    // Codes without a case below, including the default 0 when the extra is
                    // missing, change nothing.
                    int stateCode = intent.getIntExtra("key", 0);
                    QuickTileService target = (QuickTileService) this.target;

                    switch (stateCode) {
                        // Codes 11 and 31 are handled the same way: the tile is redrawn with 2,
                        // and isTileOn becomes true only when MainScreen.canConnect() allows it.
                        case 11: {
                            boolean tileOn = QuickTileService.isTileOn;
                            target.updateTile(2);
                            if (MainScreen.canConnect()) {
                                QuickTileService.isTileOn = true;
                            }
                            break;
                        }
                        case 12:
                        case 32:
                        case 41: {
                            // Clears the pending-start, pending-switch and tile flags before
                            // redrawing the tile with 1.
                            QuickTileService.vpnStartRequested = false;
                            MainScreen.isPendingSwitch = false;
                            QuickTileService.isTileOn = false;
                            target.updateTile(1);
                            break;
                        }
                        case 31: {
                            boolean tileOn = QuickTileService.isTileOn;
                            target.updateTile(2);
                            if (MainScreen.canConnect()) {
                                QuickTileService.isTileOn = true;
                            }
                            break;
                        }
                        case 71: {
                            // Ping result for a server: (server id, measured server)
                            Pair<Integer, ServerModel> selected = (Pair<Integer, ServerModel>) intent.getSerializableExtra("content");
                            // A missing extra yields null and is ignored.
                            if (selected != null) {
                                Integer id = selected.getFirst();
                                boolean tileOn = QuickTileService.isTileOn;
                                target.getClass();
                                int matchIndex = -1;
                                // Linear search for the first server whose kind equals the id;
                                // with kinds 5, 8, 8 and id 8 only index 1 matches, so the later
                                // duplicate keeps its old ping.
                                for (int i = 0; i < ConnectionsManager.servers.size(); i++) {
                                    if (Integer.valueOf(((ConfigEntry) ConnectionsManager.servers.valueAt(i)).kind).equals(id)) {
                                        matchIndex = i;
                                        break;
                                    }
                                }
                                if (matchIndex >= 0) {
                                    ConfigEntry localServer = (ConfigEntry) ConnectionsManager.servers.valueAt(matchIndex);
                                    if (localServer != null) {
                                        localServer.active = false;
                                        // Stores the measured ping in startTime and clears active;
                                        // ScheduledTask treats a startTime above 0 as a pinged
                                        // server when choosing a switch target.
                                        localServer.startTime = selected.getSecond().getPing();
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                return;
            }
            default: {
                // Any intent other than a connectivity change, including a null intent or one
                // without an action, is ignored.
                if (intent == null || intent.getAction() == null || !"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    return;
                }
                VpnStateListener watcher = (VpnStateListener) this.target;
                if (watcher == null) {
                    return;
                }
                // Only loss of network is handled; when the network is up nothing changes.
                boolean networkUp = ApplicationLoader.isNetworkOnline();
                MainScreen screen = (MainScreen) watcher;
                if (!networkUp) {
                    // Resets the shared connection flags to the stopped state before tearing down
                    // the VPN, so readers of these statics see a disconnected state.
                    ApplicationLoader.serviceState = ConnectionsManager.STATE_DISCONNECTED;
                    MainScreen.connectionLevel = -1;
                    MainScreen.currentServerKey = "";
                    ApplicationLoader.vpnStarting = false;
                    MainScreen.isStopped = true;
                    ConnectionsManager.busy = true;
                    screen.isBusy = false;
                    // The activity-side disconnect runs only while the screen has a host activity;
                    // the service stop below runs either way.
                    if (screen.hostActivity != null) {
                        ((MainActivity) screen.hostActivity).disconnectVpn();
                    }
                    Utils.INSTANCE.stopVService(ApplicationLoader.appContext);
                    ApplicationLoader.connectionPending = false;
                    MainScreen.isLoading = false;
                    MainScreen.isPendingSwitch = false;
                    // Posts two DelayedAction steps, modes 2 and 3, to the UI thread, clearing
                    // isConnectRequested between the two posts.
                    UiUtils.runOnUIThread(new DelayedAction(screen, 2));
                    MainScreen.isConnectRequested = false;
                    UiUtils.runOnUIThread(new DelayedAction(screen, 3));
                }
                return;
            }
        }
    }
}
