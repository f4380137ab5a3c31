package com.alrito.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import app.ads.CallbackSelector;
import app.core.AppConfig;
import app.core.ConfigEntry;
import app.core.StringMessage;

import com.google.android.exoplayer2.video.NativeCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.alrito.pro.AppTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ConnectionsManagerTest {

    /**
     * Only servers of type 1 and up with a measured ping are offered, fastest first; the other-type
     * map is the fallback when the registry has none.
     */
    @Test
    public void serverListKeepsTypedPingedServersFastestFirst() {
        // Both maps are static and shared across tests, so each case starts from empty ones.
        ConnectionsManager.servers.clear();
        AppConfig.getInstance().otherTypeServers.clear();
        // Arguments are id, type and ping. Type 0, ping 0 and type -1 (ids 0, 1 and 5) are all
        // left out. Ids 3, 4 and 2 remain, ordered by pings 100, 200 and 300.
        put(ConnectionsManager.servers, 0, 0, 40);
        put(ConnectionsManager.servers, 1, 1, 0);
        put(ConnectionsManager.servers, 2, 1, 300);
        put(ConnectionsManager.servers, 3, 2, 100);
        put(ConnectionsManager.servers, 4, 3, 200);
        put(ConnectionsManager.servers, 5, -1, 10);
        assertEquals(List.of(3, 4, 2), ids(ConnectionsManager.getInstance().getServerList()));

        ConnectionsManager.servers.clear();
        // Only a type-0 server is left, so the list comes from otherTypeServers, where id 7 drops
        // out for its ping of 0.
        put(ConnectionsManager.servers, 0, 0, 40);
        put(AppConfig.getInstance().otherTypeServers, 6, 2, 90);
        put(AppConfig.getInstance().otherTypeServers, 7, 2, 0);
        assertEquals(List.of(6), ids(ConnectionsManager.getInstance().getServerList()));
    }

    /**
     * The server time is the clock plus the difference the library was given; a tries-reset
     * deadline passes by either, and the next config the server sends clears the counter.
     */
    @Test
    public void serverTimeMovesWithClockAndDifference() {
        ConnectionsManager.native_setTimeDifference(0);
        assertServerTime(0);
        AppConfig.triesCounter = 3;
        // The deadline lies 1800 s ahead of the server time.
        AppConfig.nextResetTriesCounter = ConnectionsManager.currentTime(true) + 1800;
        requestConfig();
        // While the deadline is still ahead, a config leaves the counter alone.
        assertEquals(3, AppConfig.triesCounter);

        // A difference of 3600 puts the server time 1800 s past the deadline, so the next config
        // resets both the counter and the deadline to 0.
        ConnectionsManager.native_setTimeDifference(3600);
        assertServerTime(3600);
        requestConfig();
        assertEquals(0, AppConfig.triesCounter);
        assertEquals(0, AppConfig.nextResetTriesCounter);
        // The difference is static state and is restored for other tests.
        ConnectionsManager.native_setTimeDifference(0);
    }

    /** The server time read between two readings of the clock (seconds) lies between them. */
    private static void assertServerTime(int difference) {
        long before = System.currentTimeMillis() / 1000;
        int time = ConnectionsManager.currentTime(true);
        long after = System.currentTimeMillis() / 1000;
        // The bounds allow the clock to tick over a second between the readings.
        assertTrue(before + difference <= time && time <= after + difference);
    }

    /** The config request as the loading screen sends it, answered on the main looper. */
    private static void requestConfig() {
        ConnectionsManager.native_loadUrl(new NativeCallbacks(11));
        StringMessage request = new StringMessage();
        request.text = "";
        ConnectionsManager.getInstance();
        ConnectionsManager.sendRequest(request, CallbackSelector.emptyDelegate);
        // The reply is posted to the main looper, so it runs only when the looper is idled here.
        ShadowLooper.idleMainLooper();
    }

    private static void put(SparseArray<ConfigEntry> map, int id, int type, long ping) {
        ConfigEntry server = new ConfigEntry();
        server.kind = id;
        server.flags = type;
        server.startTime = ping;
        map.put(id, server);
    }

    private static List<Integer> ids(ArrayList<ConfigEntry> list) {
        List<Integer> ids = new ArrayList<>();
        for (ConfigEntry server : list) {
            ids.add(server.kind);
        }
        return ids;
    }
}
