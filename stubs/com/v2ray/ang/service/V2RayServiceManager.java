// Stand-in for the V2Ray engine's service manager (com.v2ray.ang.service.V2RayServiceManager, a Kotlin
// object; the engine is not served by any registry): the members this app calls, plus the engine side the
// Utils and MessageUtil stand-ins reach. The stand-in keeps the engine's state (running or not, the
// current config). While the core runs it listens on the core's SOCKS inbound 127.0.0.1:10806 (SOCKS5, no
// authentication, CONNECT only) and relays each connection to the server address of the running config,
// first sending that server one line "host:port\n" with the requested destination (an IPv6 host in
// brackets), then the bytes both ways; the protocol itself (encryption, the server's handshake) is left
// out. It reports through the broadcasts the app's own receivers read (action
// com.v2ray.ang.action.activity, int extra "key", Serializable extra "content"):
//   11 / 12  running / not running, the answer to a client registering (keys 1 and 77)
//   31 / 32  start succeeded / failed (startV2Ray)
//   41       stopped (Utils.stopVService, when the service was up)
//   71       one server measured: kotlin.Pair<Integer id, ServerModel> (startFindServerService, and
//            key 7 from the app with kotlin.Pair<Integer id, String share link>)
//   75       traffic relayed by the inbound: long extras upload, download (bytes per second), totalUp,
//            totalDown (startSpeed)
//   81       the app saved a new state (key 80 from the app), reload it
//   82       find-server result: kotlin.Pair<Integer reachable, ArrayList<Server>>, extras autoSelect,
//            needCanceled
//   83       the app confirmed the connection through the core (key 79 from the app)
package com.v2ray.ang.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.v2ray.ang.dto.Server;
import com.v2ray.ang.dto.ServerModel;
import com.v2ray.ang.util.AngConfigManager;
import com.v2ray.ang.util.MessageUtil;
import com.v2ray.ang.util.SpeedtestUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;

public final class V2RayServiceManager {

    public static final V2RayServiceManager INSTANCE = new V2RayServiceManager();

    private static final String ACTION_SERVICE = "com.v2ray.ang.action.service";
    private static final String ACTION_ACTIVITY = "com.v2ray.ang.action.activity";

    /** From a client (the quick settings tile): register; answered with 11 or 12. */
    private static final int MSG_REGISTER_CLIENT = 1;
    private static final int MSG_STATE_RUNNING = 11;
    private static final int MSG_STATE_NOT_RUNNING = 12;
    private static final int MSG_STATE_START_SUCCESS = 31;
    private static final int MSG_STATE_START_FAILURE = 32;
    private static final int MSG_STATE_STOP_SUCCESS = 41;
    /** To the test part (sendMsg2TestService): measure one server; answered with 71. */
    private static final int MSG_MEASURE_CONFIG = 7;
    private static final int MSG_MEASURE_CONFIG_SUCCESS = 71;
    /** To the test part (sendMsg2TestService): stop measuring servers. */
    private static final int MSG_MEASURE_CONFIG_CANCEL = 72;
    private static final int MSG_TRAFFIC = 75;
    /** From the main screen: register (on create and resume); answered with 11 or 12. */
    private static final int MSG_REGISTER_UI = 77;
    /** From the app: its probe through the core's SOCKS inbound succeeded; relayed as 83. */
    private static final int MSG_CONNECTION_CONFIRMED = 79;
    /** From the app: its new service state (Integer content) is saved; relayed as 81. */
    private static final int MSG_APP_STATE = 80;
    private static final int MSG_RELOAD_STATE = 81;
    private static final int MSG_FIND_SERVER_RESULT = 82;
    private static final int MSG_CONNECTED = 83;

    /** Longest wait for one server's TCP connect while finding a server. */
    private static final int MEASURE_TIMEOUT_MS = 2000;
    private static final int MEASURE_THREADS = 16;
    private static final long TRAFFIC_PERIOD_MS = 1000L;
    /** The core's local SOCKS inbound, on 127.0.0.1. */
    private static final int SOCKS_PORT = 10806;

    private Application application;
    private SharedPreferences settings;

    private boolean coreRunning;
    private boolean serviceActive;
    private AngConfigManager.Profile currentProfile;
    private int currentId = -1;
    private Timer speedTimer;
    private FindRun findRun;
    private Inbound inbound;

    private V2RayServiceManager() {
    }

    /**
     * Binds the engine to the application: a fresh engine (nothing running, no imported configs)
     * that listens to com.v2ray.ang.action.service.
     */
    public final void init(Application app) {
        synchronized (this) {
            stopSpeed();
            if (findRun != null) {
                findRun.cancelled = true;
                findRun = null;
            }
            coreRunning = false;
            serviceActive = false;
            currentProfile = null;
            currentId = -1;
            closeInbound();
            application = app;
            settings = app.getSharedPreferences("v2ray_settings", Context.MODE_PRIVATE);
        }
        AngConfigManager.INSTANCE.clear();
        BroadcastReceiver receiver = new ServiceReceiver();
        IntentFilter filter = new IntentFilter(ACTION_SERVICE);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    /**
     * Starts the core with a share link (or, when it is empty, with the config imported under id),
     * replacing what ran before, and opens its SOCKS inbound. Reports 31, or 32 when there is no
     * valid config or the inbound's port cannot be had.
     *
     * @param restart true when the core is started again inside a running service (after
     *     stopV2Service); the stand-in starts the same way in both cases
     */
    public final void startV2Ray(Context context, boolean restart, String config, int id) {
        AngConfigManager.Profile profile = TextUtils.isEmpty(config)
                ? AngConfigManager.INSTANCE.getConfig(id)
                : AngConfigManager.INSTANCE.parse(config);
        synchronized (this) {
            stopSpeed();
            closeInbound();
            if (profile != null) {
                try {
                    inbound = new Inbound(profile);
                } catch (IOException e) {
                    profile = null;
                }
            }
            currentProfile = profile;
            currentId = profile == null ? -1 : id;
            coreRunning = profile != null;
            serviceActive = profile != null;
        }
        MessageUtil.INSTANCE.sendMsg2UI(context, profile != null ? MSG_STATE_START_SUCCESS : MSG_STATE_START_FAILURE, "");
    }

    /**
     * Reports the traffic (key 75) every second while the core runs. The figures are the bytes the
     * inbound relayed since the start: up from the app, down to it.
     */
    public final void startSpeed() {
        final Context context;
        synchronized (this) {
            if (!coreRunning || speedTimer != null || application == null) {
                return;
            }
            context = application;
            speedTimer = new Timer("v2ray-traffic", true);
            speedTimer.scheduleAtFixedRate(new TrafficTask(context, inbound), TRAFFIC_PERIOD_MS, TRAFFIC_PERIOD_MS);
        }
    }

    /**
     * Measures the TCP latency of each given server (its share link, or the config imported under
     * its id), reporting each result (key 71) and setting it as the server's ping, then after delay
     * ms from the call reports the servers (key 82). A null list measures nothing and reports an
     * empty one. A later call or a stop of the service cancels the run.
     */
    public final void startFindServerService(Context context, long delay, ArrayList<Server> servers, boolean autoSelect, boolean needCanceled) {
        final FindRun run = new FindRun(context, System.currentTimeMillis() + Math.max(0L, delay), servers, autoSelect, needCanceled);
        synchronized (this) {
            if (findRun != null) {
                findRun.cancelled = true;
            }
            findRun = run;
        }
        daemon(run, "v2ray-find-server");
    }

    /** Utils.stopV2Service: stops the core only; the service stays up and nothing is reported. */
    public final void stopCore(Context context) {
        synchronized (this) {
            stopSpeed();
            closeInbound();
            coreRunning = false;
            currentProfile = null;
            currentId = -1;
        }
    }

    /** Utils.stopVService: stops the core, the traffic reports and a server search; reports 41 if the service was up. */
    public final void stopService(Context context) {
        boolean wasActive;
        synchronized (this) {
            stopSpeed();
            if (findRun != null) {
                findRun.cancelled = true;
                findRun = null;
            }
            closeInbound();
            wasActive = serviceActive || coreRunning;
            coreRunning = false;
            serviceActive = false;
            currentProfile = null;
            currentId = -1;
        }
        if (wasActive) {
            MessageUtil.INSTANCE.sendMsg2UI(context, MSG_STATE_STOP_SUCCESS, "");
        }
    }

    /**
     * MessageUtil.sendMsg2TestService: 7 measures one server (kotlin.Pair of its id and share link)
     * on a thread of its own and reports it (71); 72 stops the measuring of a running server search.
     */
    public final void onTestMessage(final Context context, int what, Serializable content) {
        if (what == MSG_MEASURE_CONFIG && content instanceof Pair) {
            final Pair<?, ?> server = (Pair<?, ?>) content;
            daemon(() -> {
                int id = (Integer) server.getFirst();
                long ping = measure((String) server.getSecond(), id, MEASURE_TIMEOUT_MS);
                // The message carries no server type, so the result is not marked premium.
                MessageUtil.INSTANCE.sendMsg2UI(context, MSG_MEASURE_CONFIG_SUCCESS, new Pair<>(id, new ServerModel(ping, false)));
            }, "v2ray-measure");
        } else if (what == MSG_MEASURE_CONFIG_CANCEL) {
            synchronized (this) {
                if (findRun != null) {
                    findRun.measureCancelled = true;
                }
            }
        }
    }

    /** The engine's settings store (routing rules, per-app list), or null before init. */
    public final synchronized SharedPreferences getSettings() {
        return settings;
    }

    private void stopSpeed() {
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer = null;
        }
    }

    private void closeInbound() {
        if (inbound != null) {
            try {
                inbound.socket.close();
            } catch (IOException ignored) {
                // closed already
            }
            inbound = null;
        }
    }

    private synchronized boolean isCoreRunning() {
        return coreRunning;
    }

    /**
     * TCP latency to the server of the share link (or of the config imported under the id), or -1.
     */
    private static long measure(String link, int id, int timeoutMs) {
        AngConfigManager.Profile profile = AngConfigManager.INSTANCE.parse(link);
        if (profile == null) {
            profile = AngConfigManager.INSTANCE.getConfig(id);
        }
        if (profile == null) {
            return -1L;
        }
        return SpeedtestUtil.INSTANCE.socketConnectTime(profile.address, profile.port, timeoutMs);
    }

    private static void daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Handles the messages sent to the engine. */
    private final class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            switch (intent.getIntExtra("key", 0)) {
                case MSG_REGISTER_CLIENT:
                case MSG_REGISTER_UI:
                    MessageUtil.INSTANCE.sendMsg2UI(context, isCoreRunning() ? MSG_STATE_RUNNING : MSG_STATE_NOT_RUNNING, "");
                    return;
                case MSG_CONNECTION_CONFIRMED:
                    if (isCoreRunning()) {
                        MessageUtil.INSTANCE.sendMsg2UI(context, MSG_CONNECTED, "");
                    }
                    return;
                case MSG_APP_STATE:
                    MessageUtil.INSTANCE.sendMsg2UI(context, MSG_RELOAD_STATE, "");
                    return;
                default:
                    // 5 (a server switch is coming) and 76 (the main screen leaves) need no answer.
                    return;
            }
        }
    }

    /** One traffic report a second while the core runs. */
    private final class TrafficTask extends TimerTask {
        private final Context context;
        private final Inbound inbound;
        private long lastTx;
        private long lastRx;
        private long lastTime;

        TrafficTask(Context context, Inbound inbound) {
            this.context = context;
            this.inbound = inbound;
            lastTx = inbound.up.get();
            lastRx = inbound.down.get();
            lastTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            if (!isCoreRunning()) {
                cancel();
                return;
            }
            long tx = inbound.up.get();
            long rx = inbound.down.get();
            long now = System.currentTimeMillis();
            long elapsed = Math.max(1L, now - lastTime);
            long upload = Math.max(0L, tx - lastTx) * 1000L / elapsed;
            long download = Math.max(0L, rx - lastRx) * 1000L / elapsed;
            lastTx = tx;
            lastRx = rx;
            lastTime = now;
            Intent intent = new Intent();
            intent.setAction(ACTION_ACTIVITY);
            intent.setPackage(context.getPackageName());
            intent.putExtra("key", MSG_TRAFFIC);
            intent.putExtra("content", "");
            intent.putExtra("upload", upload);
            intent.putExtra("download", download);
            intent.putExtra("totalUp", tx);
            intent.putExtra("totalDown", rx);
            context.sendBroadcast(intent);
        }
    }

    /**
     * The core's SOCKS inbound: each connection's CONNECT goes to the config's server, which is
     * told the destination first (the top comment gives the form); the relayed bytes are counted.
     */
    private static final class Inbound implements Runnable {
        final ServerSocket socket = new ServerSocket();
        final AtomicLong up = new AtomicLong();
        final AtomicLong down = new AtomicLong();
        private final String address;
        private final int port;

        Inbound(AngConfigManager.Profile profile) throws IOException {
            address = profile.address;
            port = profile.port;
            try {
                socket.bind(new InetSocketAddress("127.0.0.1", SOCKS_PORT));
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            daemon(this, "v2ray-inbound");
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Socket client = socket.accept();
                    daemon(() -> relay(client), "v2ray-relay");
                }
            } catch (IOException e) {
                // the core stopped
            }
        }

        private void relay(Socket client) {
            try (Socket local = client; Socket server = new Socket()) {
                DataInputStream in = new DataInputStream(local.getInputStream());
                OutputStream out = local.getOutputStream();
                // Greeting: version 5 and the offered methods, of which only 0 (none) is taken.
                if (in.readUnsignedByte() != 5) {
                    return;
                }
                byte[] methods = new byte[in.readUnsignedByte()];
                in.readFully(methods);
                boolean none = false;
                for (byte method : methods) {
                    none |= method == 0;
                }
                out.write(new byte[]{5, (byte) (none ? 0 : 0xFF)});
                if (!none) {
                    return;
                }
                // Request: version, command (1 CONNECT), reserved, address type (1 IPv4, 3 name,
                // 4 IPv6), the address and the port.
                byte[] head = new byte[4];
                in.readFully(head);
                String host;
                if (head[3] == 3) {
                    byte[] name = new byte[in.readUnsignedByte()];
                    in.readFully(name);
                    host = new String(name, StandardCharsets.US_ASCII);
                } else if (head[3] == 1 || head[3] == 4) {
                    byte[] ip = new byte[head[3] == 1 ? 4 : 16];
                    in.readFully(ip);
                    host = InetAddress.getByAddress(ip).getHostAddress();
                    host = head[3] == 4 ? "[" + host + "]" : host;
                } else {
                    reply(out, 8);
                    return;
                }
                int destinationPort = in.readUnsignedShort();
                if (head[1] != 1) {
                    reply(out, 7);
                    return;
                }
                try {
                    server.connect(new InetSocketAddress(address, port), MEASURE_TIMEOUT_MS);
                } catch (IOException e) {
                    reply(out, 5);
                    return;
                }
                server.getOutputStream().write((host + ":" + destinationPort + "\n").getBytes(StandardCharsets.US_ASCII));
                reply(out, 0);
                daemon(() -> copy(in, server, up), "v2ray-relay-up");
                // The server's end closes the connection.
                copy(server.getInputStream(), local, down);
            } catch (IOException e) {
                // the app or the server went away
            }
        }

        /** A SOCKS5 reply with the status and a bound address of 0.0.0.0:0. */
        private static void reply(OutputStream out, int status) throws IOException {
            out.write(new byte[]{5, (byte) status, 0, 1, 0, 0, 0, 0, 0, 0});
        }

        /** Copies to the end of the input, counting the bytes, then ends that direction. */
        private static void copy(InputStream from, Socket to, AtomicLong count) {
            byte[] buffer = new byte[8192];
            try {
                for (int read; (read = from.read(buffer)) > 0; ) {
                    to.getOutputStream().write(buffer, 0, read);
                    count.addAndGet(read);
                }
                to.shutdownOutput();
            } catch (IOException e) {
                // one side went away
            }
        }
    }

    /** One server search. */
    private final class FindRun implements Runnable {
        private final Context context;
        private final long deadline;
        private final ArrayList<Server> servers;
        private final boolean autoSelect;
        private final boolean needCanceled;
        volatile boolean cancelled;
        volatile boolean measureCancelled;

        FindRun(Context context, long deadline, ArrayList<Server> servers, boolean autoSelect, boolean needCanceled) {
            this.context = context;
            this.deadline = deadline;
            this.servers = servers;
            this.autoSelect = autoSelect;
            this.needCanceled = needCanceled;
        }

        @Override
        public void run() {
            final AtomicInteger reachable = new AtomicInteger();
            if (servers != null && !servers.isEmpty()) {
                // All servers are measured at once, so the search takes one timeout at most.
                ExecutorService pool = Executors.newFixedThreadPool(Math.min(servers.size(), MEASURE_THREADS), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "v2ray-measure");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
                for (int i = 0; i < servers.size(); i++) {
                    final Server server = servers.get(i);
                    if (server == null) {
                        continue;
                    }
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelled || measureCancelled) {
                                return;
                            }
                            long ping = measure(server);
                            server.setPing(ping);
                            if (ping > 0) {
                                reachable.incrementAndGet();
                            }
                            // Servers of a type above 2 are listed in the app's premium group.
                            MessageUtil.INSTANCE.sendMsg2UI(context, MSG_MEASURE_CONFIG_SUCCESS,
                                    new Pair<>(server.getId(), new ServerModel(ping, server.getServerType() > 2)));
                        }
                    });
                }
                pool.shutdown();
                try {
                    pool.awaitTermination(Math.max(0L, deadline - System.currentTimeMillis()) + MEASURE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    pool.shutdownNow();
                    return;
                }
                if (cancelled) {
                    return;
                }
            }
            long left;
            while (!cancelled && (left = deadline - System.currentTimeMillis()) > 0) {
                try {
                    Thread.sleep(Math.min(left, 200L));
                } catch (InterruptedException e) {
                    return;
                }
            }
            synchronized (V2RayServiceManager.this) {
                if (cancelled) {
                    return;
                }
                if (findRun == this) {
                    findRun = null;
                }
            }
            Intent intent = new Intent();
            intent.setAction(ACTION_ACTIVITY);
            intent.setPackage(context.getPackageName());
            intent.putExtra("key", MSG_FIND_SERVER_RESULT);
            intent.putExtra("content", new Pair<>(reachable.get(), servers != null ? servers : new ArrayList<Server>()));
            intent.putExtra("autoSelect", autoSelect);
            intent.putExtra("needCanceled", needCanceled);
            context.sendBroadcast(intent);
        }

        /** TCP latency to the server, waiting no longer than the search has left (at least 300 ms). */
        private long measure(Server server) {
            long left = deadline - System.currentTimeMillis();
            int timeout = (int) Math.max(300L, Math.min(MEASURE_TIMEOUT_MS, left));
            return V2RayServiceManager.measure(server.getSs(), server.getId(), timeout);
        }
    }
}
