package com.alrito.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import backend.NativeBackend;

import com.alrito.connection.core.AppVPNService;
import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.IntroActivity;
import com.alrito.ui.LoadingActivity;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowVpnService;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import app.core.InterstitialManager;
import app.core.UiUtils;
import app.ui.MainScreen;
import app.ui.ResultFragment;
import app.ui3.TrafficStatsView;
import app.util.AdLoadConfig;
import app.util.ConnectionLevel;
import app.util.NetworkMonitor;

/**
 * Connect and disconnect from the main screen's ring, with a server of each engine: OpenVPN (the
 * executable stand-in run from the native library dir, talking to a local server that echoes its
 * pings) and V2Ray (the engine stand-in, relaying the app's probes through the core's SOCKS port
 * to a local server at the share link's address), and the time limit ending a connection.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp", shadows = {ShadowLocalSocketImpl.class, ShadowVpnServiceBuilder.class})
public class ConnectTest {

    // Closed in tearDown after the services are destroyed.
    private final List<Closeable> closing = new ArrayList<>();
    // The services created so far, in start order. services() keeps the list to those still
    // running.
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private AppHost host;

    @Before
    public void setUp() {
        // As the installer does: the app's executables are in its native library dir.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
        // The user has allowed the VPN before.
        ShadowVpnService.setPrepareResult(null);
        // Cleared so an assertion reads the interface this test built, not one left from an
        // earlier test.
        ShadowVpnServiceBuilder.established = null;
        // The static state a new process starts with.
        MainActivity.screenList.clear();
        AdLoadConfig.instance = null;
        ConnectionsManager.servers.clear();
        LoadingActivity.adRequested = false;
        InterstitialManager.getInstance().loading.set(false);
        MainScreen.isLocalMode = false;
        ApplicationLoader.serviceState = ConnectionsManager.STATE_DISCONNECTED;
        ApplicationLoader.lastState = 0;
        ApplicationLoader.vpnStarting = false;
        ApplicationLoader.connectionPending = false;
        MainScreen.isPendingSwitch = false;
        NetworkMonitor.lastLevel = ConnectionLevel.LEVEL_NOTCONNECTED;
        NetworkMonitor.stateListeners.clear();
        NetworkMonitor.trafficListeners.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test in the same JVM does not read this test's server file.
        System.clearProperty("backend.servers");
        // Services end first, while the sockets they talk to are still open.
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        for (Closeable c : closing) {
            c.close();
        }
    }

    @Test
    public void openVpnConnectsAndASecondTapDisconnects() throws Exception {
        EchoServer server = new EchoServer();
        serve("{\"name\":\"Frankfurt 1\",\"countryCode\":\"DE\",\"country\":\"Germany\",\"type\":1,"
                + "\"openvpn\":[\"client\",\"dev tun\",\"proto tcp-client\",\"remote 127.0.0.1 " + server.port() + "\",\"auth-user-pass\"],"
                + "\"username\":\"free-de\",\"password\":\"de-1194\"}");
        MainScreen screen = launch();

        // Keeps each title once, in the order seen, so the failure message shows the sequence. A
        // title shown only between two checks is missed.
        Set<String> titles = new LinkedHashSet<>();
        AppHost.tap(screen.ringView);
        // Forty real seconds, since the engine runs on its own threads and process with the real
        // clock.
        assertTrue(until(() -> {
            titles.add(screen.connectButton.titleView.getCurrentText());
            return text(R.string.connected).equals(screen.connectButton.titleView.getCurrentText());
        }, 40));
        assertEquals(ConnectionsManager.STATE_CONNECTED, ApplicationLoader.serviceState);
        assertEquals("Germany", screen.connectButton.subtitleView.getCurrentText());
        assertTrue(titles.toString(), titles.contains(text(R.string.Connecting)));
        // The tun interface was built from what OpenVPN sent.
        ShadowVpnServiceBuilder tun = ShadowVpnServiceBuilder.established;
        assertEquals(List.of("10.8.0.2/24"), tun.addresses);
        assertEquals(List.of("0.0.0.0/0"), tun.routes);
        assertEquals(List.of("10.8.0.1"), tun.dnsServers);
        assertEquals(1500, tun.mtu);

        // The figures are OpenVPN's byte counts, and they grow.
        long[] first = shownTraffic(screen);
        // Waits until the input count passes the first reading; both counts must then have grown.
        assertTrue(until(() -> NetworkMonitor.bytesIn > first[0], 10));
        long[] later = shownTraffic(screen);
        assertTrue(later[0] > first[0] && later[1] > first[1]);

        // The connected summary counts the time connected.
        assertTrue(until(() -> top() instanceof ResultFragment, 10));
        ResultFragment summary = (ResultFragment) top();
        assertTrue(summary.connected);
        String duration = summary.footerCell.durationText;
        // The duration text changes while the summary stays open.
        assertTrue(until(() -> !summary.footerCell.durationText.equals(duration), 5));
        summary.parentLayout.actionBar.getBackButton().performClick();
        assertTrue(until(() -> top() == screen, 5));

        // A second tap on the ring disconnects.
        AppHost.tap(screen.ringView);
        assertTrue(until(() -> top() instanceof ResultFragment, 5));
        ResultFragment report = (ResultFragment) top();
        assertFalse(report.connected);
        // The report has the figures of the connection.
        assertEquals(screen.totalDownText, report.totalDownloadText);
        assertEquals(screen.totalUpText, report.totalUploadText);
        // The service stopped and OpenVPN exited.
        assertTrue(until(() -> services.isEmpty() && "NOPROCESS".equals(NetworkMonitor.lastState), 10));
        assertEquals(text(R.string.TapToConnect), screen.connectButton.titleView.getCurrentText());
    }

    @Test
    public void v2RayConnectsToTheServerThatAnswersAndRunningOutOfTimeEndsIt() throws Exception {
        V2RayServer server = new V2RayServer();
        closing.add(server);
        int silent;
        // The port was free and is closed again at once, so nothing answers there and the first
        // server stays silent.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silent = free.getLocalPort();
        }
        // The silent server comes first, so connecting to the second shows the choice follows the
        // answer, not the order.
        serve(v2Ray("Germany", "DE", silent) + "," + v2Ray("United Kingdom", "GB", server.port()));
        MainScreen screen = launch();

        AppHost.tap(screen.ringView);
        assertTrue(until(() -> text(R.string.connected).equals(screen.connectButton.titleView.getCurrentText()), 40));
        assertEquals(ConnectionsManager.STATE_CONNECTED, ApplicationLoader.serviceState);
        assertEquals("United Kingdom", screen.connectButton.subtitleView.getCurrentText());
        // The engine measured both servers first.
        assertEquals(-1, ConnectionsManager.servers.get(0).startTime);
        assertTrue(ConnectionsManager.servers.get(1).startTime > 0);

        // The connection test on the status row goes through the core's port too, and the
        // traffic figures grow with it.
        assertTrue(until(() -> screen.totalDownText != null && !screen.totalDownText.startsWith("0 "), 5));
        String down = screen.totalDownText;
        String up = screen.totalUpText;
        // While connected, this button runs the connection test on the status row.
        AppHost.tap(screen.connectButton);
        assertTrue(until(() -> String.valueOf(screen.noticeBar.text).startsWith("Success"), 15));
        assertTrue(until(() -> !down.equals(screen.totalDownText) && !up.equals(screen.totalUpText), 5));

        // The granted time runs out (the backend is told of a grant ending in two seconds, as
        // the app's own grants are made); the system then announces a clock change.
        AppHost.grant(2);
        // Real time, not looper time, because the backend's clock is the real one and the grant
        // ends in two seconds.
        Thread.sleep(3000);
        // Sent after the wait, so the check it leads to finds the grant already over.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(until(() -> ApplicationLoader.serviceState == ConnectionsManager.STATE_DISCONNECTED, 5));
        assertEquals(text(R.string.TapToConnect), screen.connectButton.titleView.getCurrentText());
        assertTrue(MainScreen.isStopped);
    }

    /** A V2Ray server whose share link points at 127.0.0.1:port. */
    private static String v2Ray(String country, String code, int port) {
        // Only the port and the country code differ between the links this builds.
        return "{\"name\":\"" + country + " 1\",\"countryCode\":\"" + code + "\",\"country\":\"" + country + "\",\"type\":2,"
                + "\"v2ray\":\"vless://15b5abfc-2687-460f-8dbe-4ffeacd1cec6@127.0.0.1:" + port + "?encryption=none&type=tcp#" + code + "\"}";
    }

    /** The backend serves these servers (JSON objects, comma-separated). */
    private static void serve(String servers) throws Exception {
        // A new file for each call. deleteOnExit removes it when the JVM ends, not after the test.
        File data = File.createTempFile("servers", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), ("{\"settings\":{\"pingInterval\":1800,\"pingTimeout\":5000,\"maxTries\":15},"
                + "\"servers\":[" + servers + "]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.servers", data.getAbsolutePath());
        // The stand-in library finds its server again (it keeps the one it found in this JVM).
        NativeBackend.native_loadUrl(null);
    }

    /** Starts the app, goes through the intro and the loading screen, and returns the main screen. */
    private MainScreen launch() throws InterruptedException {
        // Two seconds covers the first activity; the rest is waited for below.
        host = AppHost.launch(2);
        // The intro shows only on a first start; its button goes on to the loading screen.
        if (host.top instanceof IntroActivity) {
            AppHost.tap(((IntroActivity) host.top).startButton);
        }
        // Both conditions are needed: MainActivity must be shown, and the main screen must be on
        // top of its pages with nothing pushed over it.
        assertTrue(until(() -> host.top instanceof MainActivity && top() instanceof MainScreen, 20));
        return (MainScreen) top();
    }

    private static Object top() {
        // Reads the static list, because launch() leaves host.activity null; only later() sets it.
        ArrayList<?> pages = MainActivity.screenList;
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** OpenVPN's byte counts (in, out), once the stats panel shows the figures of exactly those. */
    private long[] shownTraffic(MainScreen screen) throws InterruptedException {
        // Up to 20 rounds, each one looper second plus 100 ms of real time.
        for (int i = 0; i < 20; i++) {
            long in = NetworkMonitor.bytesIn;
            long out = NetworkMonitor.bytesOut;
            host.run(1);
            // Counts that are nonzero and unchanged over a step have reached the panel, so its
            // text can be compared exactly.
            if (in == NetworkMonitor.bytesIn && out == NetworkMonitor.bytesOut && in > 0) {
                assertEquals(String.format(text(R.string.TotalState), UiUtils.formatSize(in)),
                        ((TrafficStatsView) screen.statsPanel.payload).totalView.getText().toString());
                assertEquals(String.format(text(R.string.TotalState), UiUtils.formatSize(out)),
                        ((TrafficStatsView) screen.statsPanel.target).totalView.getText().toString());
                return new long[]{in, out};
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no byte counts");
    }

    /**
     * Runs the app second by second, letting the engines' threads and processes run too (their
     * clocks are the real one), until the condition holds or the given real seconds are over.
     */
    private boolean until(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Counted in real milliseconds, because the engines run outside the looper's clock.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(1);
            // A service the app starts in this step is created and run in the same round.
            services();
            // Gives the engine threads real time; the looper's clock does not wait for them.
            Thread.sleep(100);
        }
        // Checked once more, so a condition that turned true in the last round still counts.
        return condition.getAsBoolean();
    }

    /**
     * The system's part for started services: each service the app starts is created and given
     * the start command, and it is destroyed when the app stops it or it stops itself. Robolectric
     * lists bound services with the started ones; those come with the services' bind action.
     */
    @SuppressWarnings("unchecked")
    private void services() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            // As the note above says, these are binds listed with the starts, so they get no start
            // command.
            if (AppVPNService.START_SERVICE.equals(intent.getAction())) {
                continue;
            }
            // One instance per class: a second start goes to the service already running.
            ServiceController<? extends Service> service = find(intent);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.add(service);
            }
            // The start id is the number of services created so far; 0 is the flags.
            service.withIntent(intent).startCommand(0, services.size());
        }
        // A stop for a service that was never created is ignored.
        while ((intent = Shadows.shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = find(intent);
            if (service != null) {
                services.remove(service);
                service.destroy();
            }
        }
        // Iterates over a copy, since services are removed inside the loop.
        for (ServiceController<? extends Service> service : new ArrayList<>(services)) {
            // A service that called stopSelf is destroyed here.
            if (Shadows.shadowOf(service.get()).isStoppedBySelf()) {
                services.remove(service);
                service.destroy();
            }
        }
    }

    private ServiceController<? extends Service> find(Intent intent) {
        for (ServiceController<? extends Service> service : services) {
            // Matched by class name only.
            if (service.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                return service;
            }
        }
        return null;
    }

    /** The OpenVPN server, as far as the stand-in needs one: it sends back what it gets. */
    private final class EchoServer implements Runnable {
        /**
         * Port 0 lets the system pick a free port, bound to loopback only.
         */
        private final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());

        EchoServer() throws Exception {
            // Closing it in tearDown makes accept() throw, which ends this thread.
            closing.add(socket);
            new Thread(this, "echo-server").start();
        }

        int port() {
            return socket.getLocalPort();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Socket client = socket.accept();
                    // Each client socket is closed in tearDown as well, which ends its echo
                    // thread.
                    closing.add(client);
                    new Thread(() -> {
                        try (InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
                            byte[] buffer = new byte[2048];
                            int read;
                            // Echoes until the peer closes its side.
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                        } catch (Exception ignored) {
                            // the connection ended
                        }
                    }).start();
                }
            } catch (Exception ignored) {
                // closed at the end of the test
            }
        }
    }

    /**
     * The V2Ray server of the share links, with the internet behind it as far as the app's probes
     * need it: it takes the destination the engine's inbound sends first (a line "host:port") and
     * answers for port 443 as a site over TLS with 204. While it runs, the JVM's HTTPS connections
     * trust its certificate.
     */
    private static final class V2RayServer implements Closeable, Runnable {
        private static final char[] PASSWORD = "probe-site".toCharArray();
        private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Kept so close() can put back the JVM's earlier default.
         */
        private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        private final SSLContext tls;

        V2RayServer() throws Exception {
            File store = new File(Files.createTempDirectory("probe").toFile(), "site.p12");
            // Makes a new EC key pair on each run for the two host names in the SAN, valid for two
            // days.
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "site", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=www.google.com",
                    "-ext", "san=dns:www.google.com,dns:connectivitycheck.gstatic.com", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            // Drains the output so keytool cannot block on a full pipe before waitFor returns.
            keytool.getInputStream().readAllBytes();
            assertEquals(0, keytool.waitFor());
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            // load(null, null) makes an empty store, so only this certificate is trusted.
            trusted.load(null, null);
            trusted.setCertificateEntry("site", keys.getCertificate("site"));
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            // This is JVM-wide: until close(), every new HttpsURLConnection trusts only this
            // certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            new Thread(this, "v2ray-server").start();
        }

        int port() {
            return socket.getLocalPort();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Socket client = socket.accept();
                    // One thread per connection, so a slow probe does not hold up the next one.
                    new Thread(() -> answer(client)).start();
                }
            } catch (Exception ignored) {
                // closed at the end of the test
            }
        }

        private void answer(Socket client) {
            try (Socket connection = client) {
                InputStream in = connection.getInputStream();
                StringBuilder destination = new StringBuilder();
                int c;
                // Reads the destination byte by byte up to the newline. The end of the stream or a
                // zero byte also stops it.
                while ((c = in.read()) > 0 && c != '\n') {
                    destination.append((char) c);
                }
                // A connection without a full line, or for a port other than 443, is closed
                // unanswered.
                if (c != '\n' || !destination.toString().endsWith(":443")) {
                    return;
                }
                // Puts TLS in server mode over the socket already read from. The host and port
                // passed here open no new connection.
                try (SSLSocket site = (SSLSocket) tls.getSocketFactory().createSocket(connection, "www.google.com", connection.getPort(), false)) {
                    site.setUseClientMode(false);
                    InputStream siteIn = site.getInputStream();
                    StringBuilder head = new StringBuilder();
                    // Reads the request head up to the blank line; no body is read.
                    while (!head.toString().endsWith("\r\n\r\n")) {
                        head.append((char) siteIn.read());
                    }
                    site.getOutputStream().write("HTTP/1.1 204 No Content\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    site.getOutputStream().flush();
                }
            } catch (Exception ignored) {
                // the probe went away
            }
        }

        @Override
        public void close() throws java.io.IOException {
            // Closing the socket ends accept() in run, and the default TLS factory goes back to
            // the earlier one.
            socket.close();
            HttpsURLConnection.setDefaultSSLSocketFactory(previous);
        }
    }
}
