/*
 * Reconnects MainScreen to another server, but only while the screen is not stopped and
 * ApplicationLoader.lastState is neither 0 nor 2. Every actionType takes the same branch, so only
 * forceRefresh changes the outcome.
 */
package app.ui;

import com.alrito.connection.core.ApplicationLoader;

import app.ui3.BaseCountryLayout;

import java.util.ArrayList;

public final class ListRefreshTask implements Runnable {
    public final int actionType;
    public final MainScreen fragment;
    public final boolean forceRefresh;

    public ListRefreshTask(MainScreen mainActivity, boolean z, int i) {
        this.actionType = i;
        this.fragment = mainActivity;
        this.forceRefresh = z;
    }

    @Override
    public final void run() {
        switch (this.actionType) {
            case 0:
            default:
                if (!MainScreen.isStopped && ApplicationLoader.lastState != 0 && ApplicationLoader.lastState != 2) {
                    // With forceRefresh, one random server picked under the current free filter is
                    // connected; isStopped is checked again after the pick.
                    if (this.forceRefresh) {
                        ArrayList serverList = new ArrayList();
                        serverList.add(BaseCountryLayout.pickRandomServer(BaseCountryLayout.useFreeFilter, true));
                        if (!MainScreen.isStopped) {
                            this.fragment.connectRandomServer(serverList, true, false, false);
                            return;
                        }
                        return;
                    }
                    // Otherwise the search around currentServerKey runs with the free filter
                    // inverted, and a connect happens only for two or more results; a result of
                    // exactly one server does nothing.
                    ArrayList serverList = BaseCountryLayout.searchServers(MainScreen.currentServerKey, !BaseCountryLayout.useFreeFilter, true);
                    if (!(serverList == null || serverList.size() <= 1 || MainScreen.isStopped)) {
                        this.fragment.connectRandomServer(serverList, false, false, false);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
