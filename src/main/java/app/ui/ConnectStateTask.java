/*
 * Applies one connection state to the main screen when run. It sets the ring view state, the
 * connect button text and the traffic stats panel of a MainScreen, and for some states saves a
 * status record to AppConfig. The state code, animate and forceUpdate are fixed at construction,
 * and the last two are passed through to ringView.setState and mostly to the button. Codes 1, 5
 * and 8 write the record, and 2 and 3 can end in a shared disconnected tail. Codes 6 and 7 only
 * change the display, and any other code does nothing.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Base64;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;

import app.core.AppConfig;
import app.core.ConfigWriter;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.ui3.BaseCountryLayout;
import app.ui3.TrafficStatsView;

public final class ConnectStateTask implements Runnable {
    public final boolean animate;
    public final boolean forceUpdate;
    /**
     * This is the connection state code chosen by the caller; run lists the values it handles.
     */
    public final int state;
    public final MainScreen manager;

    public ConnectStateTask(MainScreen mainScreenManager, int state, boolean animate, boolean forceUpdate) {
        this.manager = mainScreenManager;
        this.state = state;
        this.animate = animate;
        this.forceUpdate = forceUpdate;
    }

    /**
     * The nested ifs act as a switch on state, with labels that follow the button strings each
     * branch sets: 1 connecting, 2 connected, 3 tap to connect, 5 finding the best server, 6
     * disconnecting, 7 reconnecting and 8 internet blocked.
     */
    @Override
    public final void run() {
        MainScreen mainScreenManager = this.manager;
        int state = this.state;
        boolean animate = this.animate;
        boolean forceUpdate = this.forceUpdate;
        if (state != 1) {
            if (state != 2) {
                if (state != 3) {
                    if (state != 5) {
                        if (state != 8) {
                            if (state == 6) {
                                mainScreenManager.ringView.setState(ConnectionsManager.STATE_DISCONNECTING, animate, forceUpdate);
                                if (mainScreenManager.connectButton == null) {
                                    return;
                                }
                                mainScreenManager.connectButton.setTexts(StringLocalizer.getInstance().getString2(R.string.Disconnecting, "Disconnecting"), "", animate);
                                return;
                            } else if (state != 7) {
                                return;
                            } else {
                                mainScreenManager.ringView.setState(ConnectionsManager.STATE_RECONNECTING, animate, forceUpdate);
                                if (mainScreenManager.connectButton == null) {
                                    return;
                                }
                                mainScreenManager.connectButton.setTexts(StringLocalizer.getInstance().getString2(R.string.Reconnecting, "Reconnecting"), "", animate);
                                return;
                            }
                        }
                        // Only this state updates ApplicationLoader.serviceState before saving, so
                        // the record below carries STATE_BLOCKED, while states 1 and 5 save
                        // whatever serviceState already holds.
                        ApplicationLoader.serviceState = ConnectionsManager.STATE_BLOCKED;
                        mainScreenManager.ringView.setState(ConnectionsManager.STATE_BLOCKED, animate, forceUpdate);
                        if (mainScreenManager.connectButton != null) {
                            mainScreenManager.connectButton.setTexts(StringLocalizer.getInstance().getString2(R.string.InternetBlocked, "InternetBlocked"), "", animate);
                        }
                        // Persist the current connection status
                        ConfigWriter blockedWriter = new ConfigWriter();
                        // The field order is the record layout: server id, service state, starting
                        // flag, last connect time, connection level and server key. Anything that
                        // reads appStatus back must read the same types in this order.
                        blockedWriter.writeInt(MainScreen.selectedServerId);
                        blockedWriter.writeInt(ApplicationLoader.serviceState);
                        blockedWriter.writeBoolean(ApplicationLoader.vpnStarting);
                        blockedWriter.writeLong(ApplicationLoader.lastConnectTime);
                        blockedWriter.writeInt(MainScreen.connectionLevel);
                        blockedWriter.writeString(MainScreen.currentServerKey);
                        // The status is kept on a single line.
                        String viewString2 = Base64.encodeToString(blockedWriter.output.toByteArray(), Base64.NO_WRAP);
                        // The static appStatus copy and setAppStatus receive the same encoded
                        // string.
                        AppConfig.appStatus = viewString2;
                        AppConfig.setAppStatus(viewString2);
                        return;
                    }
                    mainScreenManager.ringView.setState(ConnectionsManager.STATE_FINDING_SERVER, animate, forceUpdate);
                    if (mainScreenManager.connectButton != null) {
                        mainScreenManager.connectButton.setTexts(StringLocalizer.getInstance().getString2(R.string.FindingTheBestServer, "FindingTheBestServer"), "", animate);
                    }
                    // This uses the same record layout as the blocked and connecting branches, and
                    // the three writers must stay field-for-field identical.
                    ConfigWriter findingWriter = new ConfigWriter();
                    findingWriter.writeInt(MainScreen.selectedServerId);
                    findingWriter.writeInt(ApplicationLoader.serviceState);
                    findingWriter.writeBoolean(ApplicationLoader.vpnStarting);
                    findingWriter.writeLong(ApplicationLoader.lastConnectTime);
                    findingWriter.writeInt(MainScreen.connectionLevel);
                    findingWriter.writeString(MainScreen.currentServerKey);
                    String viewString = Base64.encodeToString(findingWriter.output.toByteArray(), Base64.NO_WRAP);
                    AppConfig.appStatus = viewString;
                    AppConfig.setAppStatus(viewString);
                    return;
                } else {
                    // State 3 leaves the button text alone while the ring is still loading, then
                    // falls through to the disconnected tail below.
                    if (mainScreenManager.ringView != null && !mainScreenManager.ringView.loading && mainScreenManager.connectButton != null) {
                        mainScreenManager.connectButton.setTexts(StringLocalizer.getInstance().getString2(R.string.TapToConnect, "TapToConnect"), "", animate);
                    }
                    if (mainScreenManager.statsPanel != null) {
                        // Posts a TrafficStatsUpdate with empty strings to the UI thread to blank
                        // the stats panel.
                        UiUtils.runOnUIThread(new com.google.android.exoplayer2.source.TrafficStatsUpdate(mainScreenManager.statsPanel, true, "", "", "", ""));
                    }
                }
            } else if (!MainScreen.isStopped) {
                if (mainScreenManager.connectButton != null && !MainScreen.isStopped) {
                    // The second text is the current server key, and this call always animates
                    // whatever the animate flag says.
                    mainScreenManager.connectButton.setTexts(StringLocalizer.getInstance().getString2(R.string.connected, "connected"), MainScreen.currentServerKey, true);
                }
                if (mainScreenManager.statsPanel != null) {
                    // payload and target are both cast to TrafficStatsView, so the panel must hold
                    // that type in whichever slot is set.
                    if (mainScreenManager.statsPanel.payload != null) {
                        ((TrafficStatsView) this.manager.statsPanel.payload).setActiveGradient();
                    }
                    if (mainScreenManager.statsPanel.target != null) {
                        ((TrafficStatsView) this.manager.statsPanel.target).setActiveGradient();
                    }
                }
                if (mainScreenManager.configApplied) {
                    mainScreenManager.configApplied = false;
                }
                mainScreenManager.ringView.setState(ConnectionsManager.STATE_CONNECTED, animate, forceUpdate);
                // A non-empty referrerSource triggers MainScreen.checkAppConfig once the
                // connection is shown as up.
                if (!TextUtils.isEmpty(MainActivity.referrerSource)) {
                    MainScreen.checkAppConfig();
                }
                return;
            } else {
                if (mainScreenManager.connectButton != null) {
                    mainScreenManager.connectButton.setTexts(StringLocalizer.getInstance().getString2(R.string.TapToConnect, "TapToConnect"), "", animate);
                }
                if (mainScreenManager.statsPanel != null) {
                    UiUtils.runOnUIThread(new com.google.android.exoplayer2.source.TrafficStatsUpdate(mainScreenManager.statsPanel, true, "", "", "", ""));
                }
            }
            // This is the shared disconnected tail for state 3 and a stopped state 2. It clears
            // configApplied and the free-server filter, resets the ring and calls
            // updateConnectionStatus(false, true).
            mainScreenManager.configApplied = false;
            BaseCountryLayout.useFreeFilter = false;
            mainScreenManager.ringView.setState(ConnectionsManager.STATE_DISCONNECTED, animate, forceUpdate);
            mainScreenManager.updateConnectionStatus(false, true);
            return;
        }
        // State 1 shows connecting and saves the status record in the same layout as states 5 and
        // 8.
        mainScreenManager.ringView.setState(ConnectionsManager.STATE_CONNECTING, animate, forceUpdate);
        if (mainScreenManager.connectButton != null) {
            mainScreenManager.connectButton.setTexts(StringLocalizer.getInstance().getString2(R.string.Connecting, "Connecting"), "", animate);
        }
        ConfigWriter connectingWriter = new ConfigWriter();
        connectingWriter.writeInt(MainScreen.selectedServerId);
        connectingWriter.writeInt(ApplicationLoader.serviceState);
        connectingWriter.writeBoolean(ApplicationLoader.vpnStarting);
        connectingWriter.writeLong(ApplicationLoader.lastConnectTime);
        connectingWriter.writeInt(MainScreen.connectionLevel);
        connectingWriter.writeString(MainScreen.currentServerKey);
        String viewString3 = Base64.encodeToString(connectingWriter.output.toByteArray(), Base64.NO_WRAP);
        AppConfig.appStatus = viewString3;
        AppConfig.setAppStatus(viewString3);
    }
}
