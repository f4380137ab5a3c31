package com.alrito.vpn;

import static org.junit.Assert.assertEquals;

import app.core.AppConfig;
import app.core.ConfigEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsManagerTest {

    /**
     * Only servers of type 1 and up with a measured ping are offered, fastest first; the other-type
     * map is the fallback when the registry has none.
     */
    @Test
    public void serverListKeepsTypedPingedServersFastestFirst() {
        ConnectionsManager.servers.clear();
        AppConfig.getInstance().otherTypeServers.clear();
        put(ConnectionsManager.servers, 0, 0, 40);
        put(ConnectionsManager.servers, 1, 1, 0);
        put(ConnectionsManager.servers, 2, 1, 300);
        put(ConnectionsManager.servers, 3, 2, 100);
        put(ConnectionsManager.servers, 4, 3, 200);
        put(ConnectionsManager.servers, 5, -1, 10);
        assertEquals(List.of(3, 4, 2), ids(ConnectionsManager.getInstance().getServerList()));

        ConnectionsManager.servers.clear();
        put(ConnectionsManager.servers, 0, 0, 40);
        put(AppConfig.getInstance().otherTypeServers, 6, 2, 90);
        put(AppConfig.getInstance().otherTypeServers, 7, 2, 0);
        assertEquals(List.of(6), ids(ConnectionsManager.getInstance().getServerList()));
    }

    private static void put(android.util.SparseArray<ConfigEntry> map, int id, int type, long ping) {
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
