/*
 * A country and server list page with a search header above a vertical recycler list. loadServers
 * is the connect entry point. It leaves early when there is no network, the service is
 * disconnecting, the host activity is gone or VPN permission is still needed. Otherwise it may
 * push a new native time config, starts the find-server service when the computed delay is
 * positive, updates the status, disconnects the current VPN, and hands a two-stage
 * ServerConnectTask to page.slidePanel.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.view.Gravity;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.AppConfig;
import app.core.IntTriple;
import app.core.UiUtils;
import app.ui3.BaseCountryLayout;
import app.ui3.CustomRecyclerView;
import app.ui3.ServerListAdapter;
import app.ui3.TimerView;
import app.layout.AppUtils;
import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;
import com.v2ray.ang.service.V2RayServiceManager;

import java.util.ArrayList;

public final class ServerListView extends BaseCountryLayout {

    public final MainScreen page;

    public ServerListView(MainScreen settingsScreen, Context context) {
        super(context, 0);
        this.page = settingsScreen;
        this.popularCountries = new ArrayList();
        this.allCountries = new ArrayList();
        this.filteredItems = new ArrayList();
        this.headerView = new SearchBar(context, 1, this);
        addView(this.headerView, AppUtils.createFrame(-1, 40, Gravity.TOP | Gravity.LEFT));
        this.listView = new CustomRecyclerView(context);
        CustomRecyclerView recyclerView = this.listView;
        // Orientation 1 is vertical, and the list is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        this.listAdapter = new ServerListAdapter(this, context);
        recyclerView.setAdapter(this.listAdapter);
        addView(recyclerView, AppUtils.createFrameSize(-1, -1.0F));
        recyclerView.setOnItemClickListener(new androidx.core.view.inputmethod.AppCallbacks(this, 22));
        // Runs only after the header, the list and the adapter are all attached.
        refreshCountries();
    }

    @Override
    public final void loadServers(ArrayList servers, String country, boolean sortFirst, long delay, boolean showHistory) {
        String preferred = MainActivity.currentLanguage;
        // These early exits close the panel with slidePanel(null, false), so no connect task is
        // queued.
        if (!ApplicationLoader.isNetworkOnline()) {
            page.showNoNetwork();
            page.slidePanel(null, false);
            return;
        }
        if (ApplicationLoader.serviceState == ConnectionsManager.STATE_DISCONNECTING) {
            page.slidePanel(null, false);
            return;
        }
        page.isBusy = false;
        // Both flags are cleared before the activity check, so they stay cleared even when the
        // method returns because the activity is null.
        MainScreen.isConnectRequested = false;
        MainActivity activity = (MainActivity) page.getParentActivity();
        if (activity == null) {
            return;
        }
        Intent vpnIntent = VpnService.prepare(ApplicationLoader.appContext);
        // VpnService.prepare returns an intent while the user has not yet granted VPN permission.
        // The permission screen is launched with request code 70 and this call ends without
        // connecting.
        if (vpnIntent != null) {
            activity.startActivityForResult(vpnIntent, 70);
            page.slidePanel(null, false);
            return;
        }
        if (!useFreeFilter) {
            // Once the current native time reaches configTime, a new config is written whose minor
            // field is the current time plus randomInt(7, 13) times 60. For example, a current
            // time of 1000 with 10 drawn gives 1600.
            MainScreen.configTime = ConnectionsManager.native_getCurrentTime(false);
            int currentTime = ConnectionsManager.native_getCurrentTime(true);
            if (currentTime >= MainScreen.configTime) {
                try {
                    IntTriple cfg = new IntTriple();
                    cfg.minor = currentTime + UiUtils.randomInt(7, 13) * 60;
                    cfg.major = AppConfig.additionTime;
                    cfg.enabled = true;
                    // The buffer is sized from cfg.size() before cfg is written into it, and its
                    // address is handed to the native side with 2.
                    NativeBuffer buf = new NativeBuffer(cfg.size());
                    cfg.write(buf);
                    ConnectionsManager.native_applyNewConfig(buf.address, 2);
                    page.configApplied = true;
                    TimerView timerView = page.addTimeButton;
                    if (timerView != null) {
                        timerView.onAttachedToWindow();
                    }
                } catch (Exception e) {
                }
            }
        }
        Runnable runnable = new androidx.lifecycle.ScreenTasks(this, 11);
        UiUtils.postDelayed(runnable, 150L);
        long connectDelay = MainScreen.getConnectDelay(country, delay);
        // The converted list goes to the find-server service, while the task below keeps the
        // original servers list.
        ArrayList serverList = toServerList(servers);
        MainScreen.isStopped = false;
        // When the delay is positive, the page shows state 5 and the service searches. The same
        // delay given to ServerConnectTask makes its second stage stop after halting the service
        // rather than connect.
        if (connectDelay > 0L) {
            page.setConnectionState(5, true, false);
            V2RayServiceManager.INSTANCE.startFindServerService(ApplicationLoader.appContext, connectDelay, serverList, sortFirst, false);
        }
        page.updateConnectionStatus(!showHistory, false);
        MainActivity hostActivity = (MainActivity) page.hostActivity;
        if (hostActivity != null) {
            hostActivity.disconnectVpn();
        }
        // Mode 0, so once slidePanel runs it, the task reposts itself and does the real work 150
        // ms later.
        Runnable r = new ServerConnectTask(this, connectDelay, sortFirst, servers, 0);
        page.slidePanel(r, false);
    }

    /**
     * The body is empty, so choosing a favourite has no effect in this view.
     */
    @Override
    public final void setFavoriteCountry(String inputTitle) {
    }
}
