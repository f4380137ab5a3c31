/*
 * Runs the app against a temporary copy of the stub servers.json, given to the backend through the
 * backend.servers property, and checks that ConnectionsManager.servers and AppConfig mirror the
 * file entry by entry. It then opens the server list, edits the file, delivers a configServer push
 * through FcmPushListenerService, and expects both the list and the registry to follow the edit.
 * The finally block clears the property and reloads, so later tests see the default data again.
 */
package com.alrito.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import app.core.AppConfig;
import app.core.ConfigEntry;
import app.ui3.TabBarView;

import com.alrito.connection.FcmPushListenerService;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** The backend's data file reaches the server registry and the main screen's server list. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class ServerDataTest {

    @Test
    public void dataFileFillsTheRegistryAndItsChangesReachTheServerList() throws Exception {
        File data = File.createTempFile("servers", ".json");
        Files.copy(new File("stubs/native/servers.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Set before launch so the first load reads the copy, which the test can rewrite without
        // touching the stub.
        System.setProperty("backend.servers", data.getPath());
        try {
            // The registry is static and outlives earlier tests; it and lastLoadVersion are reset
            // so the launch below must fill it from this file.
            ConnectionsManager.servers.clear();
            ConnectionsManager.lastLoadVersion = 0;
            AppHost host = AppHost.launchLater(6);
            assertEquals(MainActivity.class, host.top.getClass());

            JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            JSONArray servers = json.getJSONArray("servers");
            assertEquals(servers.length(), ConnectionsManager.servers.size());
            for (int i = 0; i < servers.length(); i++) {
                ConfigEntry server = ConnectionsManager.servers.get(i);
                // Per entry, in file order, the registry holds country in url, countryCode in
                // title and type in flags, while name lands in AppConfig.serverNames at the same
                // index.
                assertEquals(servers.getJSONObject(i).getString("country"), server.url);
                assertEquals(servers.getJSONObject(i).getString("countryCode"), server.title);
                assertEquals(servers.getJSONObject(i).getInt("type"), server.flags);
                assertEquals(servers.getJSONObject(i).getString("name"), AppConfig.getInstance().serverNames.get(i));
            }
            assertEquals(json.getJSONObject("settings").getString("mainLink"), AppConfig.mainLink);

            View root = host.top.getWindow().getDecorView();
            ((View) AppHost.find(root, TabBarView.class).get(0).tabs.get(2)).performClick();
            host.run(1);
            // This check and the one after the edit assume index 4 is the stub's only Japan
            // server.
            assertTrue(AppHost.texts(root).contains("Japan"));

            // The server edits its data: Tokyo becomes a server in Sweden, and it tells the app by push.
            servers.getJSONObject(4).put("country", "Sweden").put("countryCode", "SE");
            // The edit is written over the same temp file, so a reload through the unchanged
            // property reads it.
            Files.write(data.toPath(), json.toString(2).getBytes(StandardCharsets.UTF_8));
            Bundle push = new Bundle();
            push.putString("configServer", "1");
            // The service is built by Robolectric and the message built straight from the Bundle,
            // so no Firebase delivery is involved.
            Robolectric.buildService(FcmPushListenerService.class).create().get().onMessageReceived(new RemoteMessage(push));
            host.run(1);

            List<String> shown = AppHost.texts(root);
            assertTrue(shown.contains("Sweden"));
            assertFalse(shown.contains("Japan"));
            // The edited entry is expected to keep its place at index 4 after the reload.
            assertEquals("Sweden", ConnectionsManager.servers.get(4).url);
        } finally {
            // Cleared before the reload below so the backend falls back to its default data file.
            System.clearProperty("backend.servers");
            data.delete();
            // The backend looks for its data file again, and finds the default one.
            ConnectionsManager.native_loadUrl(null);
        }
    }

}
