/*
 * Bundles MainScreen's callbacks into one object: a toolbar action, a plain run() that stops the
 * ring view's loading, and a result callback that picks between retrying the connection, fetching
 * remote config, or using local config. onAction closes the server list first, else the premium
 * panel, and opens the drawer only when neither is open.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.Gravity;

import app.core.AppConfigManager;
import app.core.NativeRecord;
import com.alrito.vpn.ConnectionsManager.RemoteConfigFetchTask;
import app.core.UiUtils;
import app.theme.ActionCallback;
import app.ui3.OnTabSelectedListener;

import com.alrito.connection.core.CompleteDelegate;
import com.alrito.connection.core.RequestDelegate;
import com.alrito.ui.MainActivity;

public final class SettingsCallback implements ActionCallback, CompleteDelegate, RequestDelegate, OnTabSelectedListener {
    public final MainScreen fragment;

    public SettingsCallback(MainScreen mainActivity) {
        this.fragment = mainActivity;
    }

    @Override
    public final void onAction() {
        String str = MainActivity.currentLanguage;
        // Leaving the server list turns search off and refreshes the items, slides back with code
        // 4 to scroll to the top, and posts code 5 150 ms later, which hides the keyboard.
        if (MainScreen.isServersOpen) {
            this.fragment.serverList.searchMode = false;
            this.fragment.serverList.refreshItems();
            this.fragment.slidePanel(new DelayedAction(this.fragment, 4), false);
            UiUtils.postDelayed(new DelayedAction(this.fragment, 5), 150);
            return;
        }
        if (MainScreen.isPremiumOpen) {
            this.fragment.slideMainPanel(false, null);
            return;
        }
        if (this.fragment.drawerLayout != null && !this.fragment.drawerLayout.isOpen()) {
            // The drawer opens from the start edge in both LTR and
            // RTL layouts.
            this.fragment.drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public final void run() {
        if (this.fragment.ringView != null) {
            this.fragment.ringView.startLoading(false);
        }
    }

    @Override
    public final void run(NativeRecord nativeRecord, boolean z) {
        // When z is set, the connect is retried while retryCount is below 5, so from 0 there are
        // five retries; after that a RemoteConfigFetchTask starts on the shared thread pool.
        if (z) {
            if (this.fragment.retryCount < 5) {
                MainScreen.isLocalMode = false;
                MainScreen mainActivity = this.fragment;
                mainActivity.retryCount = mainActivity.retryCount + 1;
                this.fragment.connectIfReady();
                return;
            } else {
                new RemoteConfigFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
                return;
            }
        }
        // When z is clear, local mode is switched on and the config is refreshed without force
        // before checkAppConfig runs.
        MainScreen.isLocalMode = true;
        AppConfigManager.getInstance();
        AppConfigManager.refreshConfig(false);
        MainScreen.checkAppConfig();
    }
}
