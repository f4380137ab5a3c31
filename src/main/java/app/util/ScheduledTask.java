/*
 * Timer task whose kind selects one of three jobs, each run on the timer thread. Kind 0 starts a
 * connection for a QuickTileService owner. Kind 1 retries or switches servers for a
 * ConnectStartTask owner. Any other kind calls V2RayServiceManager.startV2Ray for a ConfigEntry
 * owner. The owner must match the cast its kind uses. Kind 1 depends on shared MainScreen flags
 * and on ping results that AppBroadcastReceiver stores in ConfigEntry.startTime.
 */
package app.util;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.connection.core.QuickTileService;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;
import com.v2ray.ang.service.V2RayServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimerTask;

import app.core.AppConfig;
import app.core.ConfigEntry;
import app.core.IntTriple;
import app.core.UiUtils;
import app.ui.ConnectStartTask;
import app.ui.MainScreen;
import app.ui3.BaseCountryLayout;
import app.ui3.TimerView;

public final class ScheduledTask extends TimerTask {

    public final int kind;
    public final Object owner;
    public ScheduledTask(Object obj, int kindValue) {
        kind = kindValue;
        owner = obj;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ConnectionsManager manager = ConnectionsManager.getInstance();
                // The attempt result is only passed on to scheduleRefresh; the connecting flags
                // below are set whatever it returns.
                int initialConnectionAttempt = manager.selectAndConnect();

                MainScreen.isStopped = false;

                ApplicationLoader.vpnStarting = true;
                ApplicationLoader.serviceState = ConnectionsManager.STATE_CONNECTING;
                QuickTileService.isTileOn = true;

                UiUtils.runOnUIThread(new com.google.android.datatransport.runtime.scheduling.jobscheduling.DispatchTasks(4));

                QuickTileService captured = (QuickTileService) owner;
                QuickTileService.scheduleRefresh(captured, initialConnectionAttempt);

                break;
            }
            case 1: {
                ArrayList<ConfigEntry> filtered;
                ConfigEntry selected;
                ConnectStartTask task;

                // A stop request ends the task before any server list is built.
                if (MainScreen.isStopped) {
                    break;
                }

                // When a connect was requested, a random server from the country list is used
                // instead of the retry logic.
                if (MainScreen.isConnectRequested) {
                    task = (ConnectStartTask) owner;
                    ArrayList<ConfigEntry> servers = BaseCountryLayout.getServersByCountry(null, !BaseCountryLayout.useFreeFilter, true);
                    // Rechecked after the list is built, since a stop may have been requested in
                    // the meantime.
                    if (MainScreen.isStopped) {
                        break;
                    }
                    task.owner.connectRandomServer(servers, true, true, false);
                    break;
                }

                task = (ConnectStartTask) owner;
                if (task.list != null) {
                    // Drop the server that was just tried and retry with the remaining ones
                    for (int index = 0; index < task.list.size(); index++) {
                        if (index >= task.list.size()) {
                            return;
                        }
                        selected = (ConfigEntry) task.list.get(index);
                        if (selected != null && selected.kind == task.serverId) {
                            task.list.remove(selected);
                            break;
                        }
                    }
                    filtered = task.list;
                    if (filtered.size() != 0) {
                        task.owner.connectRandomServer(filtered, false, true, false);
                        break;
                    }

                    String connectedServerId = MainScreen.currentServerKey;
                    // MainScreen.configTime takes native_getCurrentTime(false), and a new config
                    // is applied only when native_getCurrentTime(true) is not below it.
                    MainScreen.configTime = ConnectionsManager.native_getCurrentTime(false);
                    int lastCurrentTime = ConnectionsManager.native_getCurrentTime(true);
                    if (lastCurrentTime >= MainScreen.configTime) {
                        try {
                            IntTriple dto = new IntTriple();
                            // minor is the current time plus randomInt(7, 13) times 60; a random
                            // value of 10 at time 1000 gives 1600.
                            dto.minor = UiUtils.randomInt(7, 13) * 60 + lastCurrentTime;
                            dto.major = AppConfig.additionTime;
                            dto.enabled = true;
                            NativeBuffer sendBuffer = new NativeBuffer(dto.size());
                            dto.write(sendBuffer);
                            ConnectionsManager.native_applyNewConfig(sendBuffer.address, 2);
                            task.owner.configApplied = true;
                            TimerView timerView = task.owner.addTimeButton;
                            if (timerView != null) {
                                timerView.onAttachedToWindow();
                            }
                        } catch (Exception e) {
                        }
                    }
                    filtered = BaseCountryLayout.getServersByCountry(connectedServerId, true, true);
                    if (MainScreen.isStopped) {
                        break;
                    }
                    Collections.sort(filtered, new com.google.android.exoplayer2.metadata.mp4.SortOrders(10));

                    // Switch to the first pinged server that is not the current one
                    boolean switched = false;
                    for (int j = 0; j < filtered.size(); j++) {
                        selected = filtered.get(j);
                        // A startTime above 0 marks a server with a stored ping; the currently
                        // selected server is skipped, and only the first remaining candidate is
                        // tried.
                        if (selected != null && selected.startTime > 0L) {
                            int currentId = MainScreen.selectedServerId;
                            int serverKind = selected.kind;
                            if (currentId != serverKind) {
                                switched = task.owner.connectToServer(false, true, false, serverKind);
                                break;
                            }
                        }
                    }
                    // If connectToServer reports failure, or no candidate was found, control falls
                    // through to a random connect over the same list.
                    if (switched) {
                        break;
                    }
                } else {
                    // Without a retry list, servers come from searchServers on the current key; a
                    // null result means nothing is connected.
                    filtered = BaseCountryLayout.searchServers(MainScreen.currentServerKey, !BaseCountryLayout.useFreeFilter, true);
                    if (filtered == null || MainScreen.isStopped) {
                        break;
                    }
                }
                task.owner.connectRandomServer(filtered, false, true, false);
                break;
            }
            default:
                // The owner's tag and kind identify the config to start.
                V2RayServiceManager.INSTANCE.startV2Ray(ApplicationLoader.appContext, true, ((ConfigEntry) owner).tag, ((ConfigEntry) owner).kind);
                break;
        }
    }
}
