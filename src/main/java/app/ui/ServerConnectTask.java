/*
 * Switches to a new server in two stages posted on the UI thread. The second stage, unless the
 * service is disconnecting, restarts the connect button's progress, marks the page as connecting
 * and stops the V2Ray service. When timeoutMs is zero or less, it then connects to a server from
 * the list and sets connection state 1. A positive timeoutMs ends the run right after the stop,
 * since loadServers passes that same delay to the find-server service.
 */
package app.ui;

import app.core.ConfigEntry;
import app.core.UiUtils;
import app.ui3.ConnectButton;
import com.alrito.connection.core.ApplicationLoader;
import com.alrito.vpn.ConnectionsManager;
import com.v2ray.ang.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

// Mode 0 reposts this task as mode 1 after a short delay; any other mode stops the running service and picks a server.
public final class ServerConnectTask implements Runnable {

    public final int mode;
    public final ServerListView view;
    public final long timeoutMs;
    public final boolean sortFirst;
    public final ArrayList servers;

    public ServerConnectTask(ServerListView view, long timeoutMs, boolean sortFirst, ArrayList servers, int mode) {
        this.mode = mode;
        this.view = view;
        this.timeoutMs = timeoutMs;
        this.sortFirst = sortFirst;
        this.servers = servers;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The second-stage task copies every field and changes only the mode, so it works
                // on the same list object and timeout.
                UiUtils.postDelayed(new ServerConnectTask(view, this.timeoutMs, this.sortFirst, this.servers, 1), 150L);
                break;
            default:
                ServerListView view = this.view;
                long timeoutMs = this.timeoutMs;
                boolean sortFirst = this.sortFirst;
                ArrayList servers = this.servers;
                // The STATE_DISCONNECTING state ends the task before anything is stopped or marked pending.
                if (ApplicationLoader.serviceState == ConnectionsManager.STATE_DISCONNECTING) {
                    return;
                }
                if (ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTING) {
                    // Progress is reset only when both the service and the button report
                    // connecting. Progress, lastFrameTime and progressElapsed are cleared together
                    // so the ring animation starts again from zero.
                    ConnectButton button = view.page.ringView;
                    if (button != null && button.state == ConnectionsManager.STATE_CONNECTING) {
                        button.progress = 0.0f;
                        button.lastFrameTime = System.currentTimeMillis();
                        button.progressElapsed = 0L;
                        button.invalidate();
                    }
                }
                view.page.connecting = true;
                Utils.INSTANCE.stopV2Service(ApplicationLoader.appContext);
                // The service has already been stopped and connecting set, so a positive timeout
                // still leaves the page marked as connecting.
                if (timeoutMs > 0L) {
                    return;
                }
                if (sortFirst) {
                    // The list is sorted in place, so the caller's list from loadServers is
                    // reordered as well.
                    Collections.sort(servers, new com.google.android.exoplayer2.metadata.mp4.SortOrders(11));
                    boolean connected = false;
                    int i = 0;
                    while (true) {
                        if (i >= servers.size()) {
                            break;
                        }
                        ConfigEntry entry = (ConfigEntry) servers.get(i);
                        // Only the first non-null entry with startTime above zero and a kind other
                        // than the selected server is tried. If connectToServer returns false, or
                        // no entry qualifies, a random server is picked from the same list
                        // instead.
                        if (entry != null && entry.startTime > 0 && MainScreen.selectedServerId != entry.kind) {
                            connected = view.page.connectToServer(true, MainScreen.isPendingSwitch, true, entry.kind);
                            break;
                        }
                        i++;
                    }
                    if (!connected) {
                        view.page.connectRandomServer(servers, true, MainScreen.isPendingSwitch, true);
                    }
                } else {
                    view.page.connectRandomServer(servers, false, MainScreen.isPendingSwitch, true);
                }
                // State 1 is set on every path that reaches here, whatever the connect calls
                // returned.
                view.page.setConnectionState(1, true, false);
                break;
        }
    }
}
