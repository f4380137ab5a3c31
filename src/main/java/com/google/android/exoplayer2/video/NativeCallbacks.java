package com.google.android.exoplayer2.video;

import android.widget.Toast;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.connection.core.CompleteDelegate;
import com.alrito.connection.core.RequestDelegate;
import com.alrito.connection.core.ResponseDelegate2;
import com.alrito.pro.R;

import app.core.AppConfig;
import app.core.NativeRecord;
import app.core.StringHolder;
import app.core.StringLocalizer;
import app.core.UiUtils;

/**
 * Native-layer callbacks that carry nothing but their kind, for the screens that start a load
 * without waiting on it, and for the reply to the problem report.
 */
public final class NativeCallbacks implements CompleteDelegate, ResponseDelegate2, RequestDelegate {

    public final int kind;

    public NativeCallbacks(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 11, the loading screen's native_loadUrl: the screen shows its own progress and sends its
     * request right after, so the server being set needs no step of its own.
     */
    @Override
    public final void run() {
    }

    /**
     * Kind 16, the quick tile's native_loadData: a kept server list reaches the app through
     * processLoadServers by itself, and the tile reads ConnectionsManager.servers on its next tap,
     * so the version reported here is not needed.
     */
    @Override
    public final void run(long version, boolean none) {
    }

    /**
     * Kind 17, the reply to the problem report (AppConfigManager.sendLogMessage): the server
     * answers the server time before which the drawer takes no other report, and the user is told
     * the message went. A failed request or an unreadable answer changes nothing.
     */
    @Override
    public final void run(NativeRecord response, boolean error) {
        if (error || response == null) {
            return;
        }
        try {
            // Assumes the reply is a StringHolder. trim allows surrounding whitespace, so
            // "12345\n" becomes 12345.
            AppConfig.nextRequestTime = Integer.parseInt(((StringHolder) response).text.trim());
        } catch (NumberFormatException e) {
            // The assignment happens only after a successful parse, so an unreadable answer keeps
            // the old time and shows no toast.
            return;
        }
        // Posted to the UI thread, where the toast is made. 0 is Toast.LENGTH_SHORT.
        UiUtils.runOnUIThread(() -> Toast.makeText(ApplicationLoader.appContext, StringLocalizer.getInstance().getString2(R.string.Success, "Success"), 0).show());
    }
}
