package com.alrito.connection.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.alrito.pro.AppTestRunner;
import com.alrito.pro.R;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.v2ray.ang.dto.ServerModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.ads.CallbackSelector;
import app.core.AppConfig;
import app.core.CallbackDispatcher;
import app.core.StringMessage;
import app.ui.MainScreen;
import kotlin.Pair;

/** The quick settings tile: it turns the VPN on and off and shows whether it is on. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuickTileServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The codes the tile dispatched to the main screen. */
    private final List<Integer> dispatched = new ArrayList<>();

    @Before
    public void listenAsTheMainScreen() {
        // Stands in for the main screen on the two codes the tile dispatches, recording each code
        // it receives.
        CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_2, (code, args) -> dispatched.add(code));
        CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_6, (code, args) -> dispatched.add(code));
        // With defaultFlag off, taps may connect. Only the alert test turns it on.
        AppConfig.defaultFlag = false;
    }

    @After
    public void stopListening() {
        // The registrations and defaultFlag are static, so they are reset to keep one test's
        // dispatches out of the next.
        CallbackDispatcher.getInstance().unregister(CallbackDispatcher.REQUEST_CODE_2);
        CallbackDispatcher.getInstance().unregister(CallbackDispatcher.REQUEST_CODE_6);
        AppConfig.defaultFlag = false;
    }

    @Test
    public void tileTurnsTheVpnOnAndOff() throws Exception {
        // The system finds the tile by its action, and only binds it with the tile permission.
        List<ResolveInfo> tiles = app.getPackageManager().queryIntentServices(
                new Intent(TileService.ACTION_QS_TILE).setPackage(app.getPackageName()), 0);
        assertEquals(1, tiles.size());
        assertEquals(QuickTileService.class.getName(), tiles.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_QUICK_SETTINGS_TILE, tiles.get(0).serviceInfo.permission);
        // The tile is labelled with the app name.
        assertEquals(app.getString(R.string.app_name), tiles.get(0).loadLabel(app.getPackageManager()).toString());

        loadServers();
        // The tile is built after the list is loaded, so it starts with servers.
        QuickTileService tile = Robolectric.buildService(QuickTileService.class).create().get();
        tile.onStartListening();
        ShadowLooper.idleMainLooper();
        // The tile stays inactive until a tap or an engine report.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertFalse(QuickTileService.isTileOn);

        // The engine measured two V2Ray servers.
        report(71, new Pair<>(2, new ServerModel(40, false)));
        report(71, new Pair<>(4, new ServerModel(70, false)));
        // Key 71 with a server id and model stores the model's first value as that server's
        // startTime, 40 for server 2.
        assertEquals(40, ConnectionsManager.servers.get(2).startTime);

        // The tile shows active at once, while the state is still connecting.
        tile.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals(ConnectionsManager.STATE_CONNECTING, ApplicationLoader.serviceState);
        // The engine broadcasts from its own threads, so the test waits until key 31 is among its
        // reports.
        waitFor(() -> engineReports().contains(31));
        assertTrue(QuickTileService.isTileOn);
        // Either measured server may be picked.
        assertTrue(MainScreen.selectedServerId == 2 || MainScreen.selectedServerId == 4);
        // REQUEST_CODE_6 reached the main screen on connect, and REQUEST_CODE_2 reaches it on
        // disconnect.
        assertTrue(dispatched.contains(CallbackDispatcher.REQUEST_CODE_6));

        tile.onClick();
        // The second tap disconnects, and idling finishes that work on the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertFalse(QuickTileService.isTileOn);
        assertEquals(ConnectionsManager.STATE_DISCONNECTED, ApplicationLoader.serviceState);
        assertTrue(dispatched.contains(CallbackDispatcher.REQUEST_CODE_2));
        // The stop shows up as key 41 among the broadcasts on the engine's action.
        assertTrue(engineReports().contains(41));
    }

    /**
     * Shown before the app loaded its servers in this process, the tile loads the saved list;
     * it then follows the engine's reports (running, start failed), also while hidden if on.
     */
    @Test
    public void tileLoadsTheListAndFollowsTheEngine() {
        loadServers();
        // A new process again: the list is saved, none in memory.
        forgetServers();
        QuickTileService tile = Robolectric.buildService(QuickTileService.class).create().get();
        tile.onStartListening();
        ShadowLooper.idleMainLooper();
        // Starting to listen was enough to load the saved list into memory.
        assertTrue(ConnectionsManager.servers.size() > 0);

        // Key 11 turns the tile on and key 32 turns it off, even after onStopListening.
        report(11);
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertTrue(QuickTileService.isTileOn);
        tile.onStopListening();
        report(32);
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertFalse(QuickTileService.isTileOn);
    }

    /**
     * Without a network a tap does nothing; where the tile may not connect, a tap opens the app
     * with the alert instead and the tile stays off.
     */
    @Test
    public void tapThatCannotConnect() {
        loadServers();
        QuickTileService tile = Robolectric.buildService(QuickTileService.class).create().get();
        tile.onStartListening();
        ShadowLooper.idleMainLooper();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active, mobile and wifi networks are all cleared, so the tile sees no network.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        int state = ApplicationLoader.serviceState;
        tile.onClick();
        assertEquals(state, ApplicationLoader.serviceState);
        // With no network, the tap starts no activity either.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        // A connected wifi network is restored, so the next tap passes the network check.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // defaultFlag on is the case where the tile may not connect.
        AppConfig.defaultFlag = true;
        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertEquals(state, ApplicationLoader.serviceState);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SHOW_APP_ALERT", started.getAction());
        // The activity is started from a service, outside any task, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * The config request the app sent on an earlier start in this process, answered by the
     * backend. The process is new: the native layer is set up for this test's files, and no list
     * is in memory yet.
     */
    private static void loadServers() {
        // Dropping the instance makes getInstance build a new one for this test's files.
        ConnectionsManager.instance = null;
        forgetServers();
        StringMessage request = new StringMessage();
        request.text = "";
        ConnectionsManager.getInstance();
        ConnectionsManager.sendRequest(request, CallbackSelector.emptyDelegate);
        // Idling delivers the backend's answer, which fills the list.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Both fields are reset to look like a new process with nothing loaded.
     */
    private static void forgetServers() {
        ConnectionsManager.servers.clear();
        ConnectionsManager.lastLoadVersion = 0;
    }

    private void report(int key) {
        report(key, "");
    }

    /** A report of the engine to the app. */
    private void report(int key, Serializable content) {
        // setPackage keeps the broadcast to this app's own receivers.
        Intent intent = new Intent("com.v2ray.ang.action.activity").setPackage(app.getPackageName());
        intent.putExtra("key", key);
        // An empty string when the report carries no content.
        intent.putExtra("content", content);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** The keys the engine reported to the app so far. */
    private List<Integer> engineReports() {
        List<Integer> keys = new ArrayList<>();
        // The shadow app keeps every broadcast sent in the test, and only the engine's action
        // counts here.
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.v2ray.ang.action.activity".equals(intent.getAction())) {
                // Reads 0 when a report carries no key.
                keys.add(intent.getIntExtra("key", 0));
            }
        }
        return keys;
    }

    /** Runs the main looper while the engine works on its own threads, up to three seconds. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 60 rounds of 50 ms wait about 3 s at most.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition never held within the wait.
        assertTrue(done.getAsBoolean());
    }
}
