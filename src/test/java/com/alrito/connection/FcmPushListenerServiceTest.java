/*
 * Delivers RemoteMessage objects straight to the app's push service and checks what changes in
 * AppConfig and ConnectionsManager. Before each test, startService finds the service class through
 * the Firebase messaging action in the manifest and creates it with Robolectric. push wraps one
 * key and value in a message and drains the main looper, where handling finishes. fromServer
 * writes a record into a NativeBuffer and encrypts it to Base64, so the tests feed the service the
 * same form the backend sends.
 */
package com.alrito.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.util.Base64;

import com.alrito.pro.AppTestRunner;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.core.AppConfig;
import app.core.LabeledIntTriple;
import app.core.NativeRecord;
import app.core.RouteRecord;

/** Push messages from the backend and the push token. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FcmPushListenerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FirebaseMessagingService service;

    /** Firebase delivers messages to the service the manifest declares for its action. */
    @Before
    public void startService() throws Exception {
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // The lookup goes by action and package, not by class name, and exactly one service must
        // match it.
        assertEquals(1, found.size());
        // The found class name is loaded and checked to be a FirebaseMessagingService subclass
        // before Robolectric builds and creates it.
        service = Robolectric.buildService(Class.forName(found.get(0).serviceInfo.name)
                .asSubclass(FirebaseMessagingService.class)).create().get();
    }

    @Test
    public void invitationDataBecomesTheUserRecord() {
        RouteRecord user = new RouteRecord();
        user.name = "u-1001";
        user.address = "FRIEND7";
        user.region = "";
        user.routeId = 2;
        user.enabled = true;
        // Cleared first, so the assertion below can only pass if the push wrote a new value.
        AppConfig.userConfig = null;
        push("updateInvitationData", fromServer(user));

        // This reverses the storage path: Base64 decode, copy into native memory, and decrypt in
        // place at the buffer's address. It then reads the first int and passes it, with the
        // buffer, to RouteRecord.fromBuffer.
        byte[] stored = Base64.decode(AppConfig.userConfig, 0);
        NativeBuffer buffer = new NativeBuffer(stored.length);
        buffer.writeBytes(stored);
        ConnectionsManager.native_decrypt(buffer.address);
        NativeBuffer plain = NativeBuffer.wrap(buffer.address);
        RouteRecord saved = RouteRecord.fromBuffer(plain, plain.readInt());
        assertEquals("FRIEND7", saved.address);
        assertTrue(saved.enabled);
    }

    @Test
    public void pushedConfigGrantsTime() {
        LabeledIntTriple grant = new LabeledIntTriple();
        // The grant ends one hour after the current time, and currentTime(false) must then return
        // exactly that end.
        grant.minor = ConnectionsManager.currentTime(true) + 3600;
        grant.enabled = true;
        grant.label = "One hour added";
        push("updateConfig", fromServer(grant));
        assertEquals(grant.minor, ConnectionsManager.currentTime(false));
        assertEquals("One hour added", AppConfig.statusText);
    }

    /** Sent when the server list changed; here the process has no list yet. */
    @Test
    public void configServerPushLoadsTheServers() {
        ConnectionsManager.servers.clear();
        // The list and its load version are both reset, so the count after the push comes from
        // this push alone.
        ConnectionsManager.lastLoadVersion = 0;
        push("configServer", "1");
        assertTrue(ConnectionsManager.servers.size() > 0);
    }

    @Test
    public void newTokenIsRegistered() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AppConfig.pushString = null;
        service.onNewToken("token-42");
        // onNewToken is called directly, and the token must be in AppConfig.pushString once the
        // main looper has run.
        ShadowLooper.idleMainLooper();
        assertEquals("token-42", AppConfig.pushString);
    }

    /**
     * One command per message, the first of invitation, config, server; a config that is not
     * Base64 changes nothing.
     */
    @Test
    public void firstKeyWinsAndBadConfigIsDropped() {
        ConnectionsManager.servers.clear();
        ConnectionsManager.lastLoadVersion = 0;
        AppConfig.statusText = "before";
        RemoteMessage both = new RemoteMessage.Builder("backend@fcm.googleapis.com")
                .addData("updateConfig", "%%% not base64 %%%").addData("configServer", "1").build();
        service.onMessageReceived(both);
        ShadowLooper.idleMainLooper();
        // Only the config key is acted on; since its value does not decode, neither the status
        // text nor the server list changes.
        assertEquals(0, ConnectionsManager.servers.size());
        assertEquals("before", AppConfig.statusText);
    }

    private void push(String key, String value) {
        service.onMessageReceived(new RemoteMessage.Builder("backend@fcm.googleapis.com").addData(key, value).build());
        ShadowLooper.idleMainLooper();
    }

    /** A record as the backend sends it: encrypted for another party, in Base64. */
    private static String fromServer(NativeRecord record) {
        NativeBuffer buffer = new NativeBuffer(record.size());
        record.write(buffer);
        return ConnectionsManager.native_encrypt(buffer.address, true);
    }
}
