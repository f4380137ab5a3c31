/*
 * Bridges the app's Java side to a native networking library and keeps the VPN server registry
 * that the UI and the V2Ray service read. processLoadServers decodes native batches into the
 * static servers map and the typed maps in AppConfig, and importing share links into the V2Ray
 * store along the way. getServerList and selectAndConnect then choose from those maps, write the
 * choice into MainScreen.currentServer and start V2Ray after a short delay. Native callbacks also
 * feed onConfigLoaded, and onCheckConnection stops a connection once the native clock reports
 * expiry. The nested AsyncTasks fetch a TXT record over DNS-over-HTTPS, or Firebase Remote Config,
 * and post the result to the main thread.
 */
package com.alrito.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;

import app.theme.NativeRequestCallback;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.connection.core.CompleteDelegate;
import com.alrito.connection.core.QuickTileService;
import com.alrito.connection.core.RequestDelegate;
import com.alrito.connection.core.RequestDelegateInternal;
import com.alrito.connection.core.ResponseDelegate2;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.v2ray.ang.service.V2RayServiceManager;
import com.v2ray.ang.util.AngConfigManager;
import com.v2ray.ang.util.Utils;

import app.core.AppConfig;
import app.core.StringMessage;
import app.core.NativeRecord;
import app.core.CallbackDispatcher;
import app.core.Batch;
import app.core.ServerAuth;
import app.core.ConfigEntry;
import app.core.ServerConfig;
import app.core.IntTriple;
import app.core.LabeledIntTriple;
import app.core.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tasks.PostTaskRunnable;
import app.ads.CallbackSelector;
import app.ads.SortComparator;
import app.tasks.ActionTask;
import app.ui.MainScreen;
import app.ui2.DrawerHeaderView;

public class ConnectionsManager {

    /**
     * Elapsed-realtime threshold in milliseconds; every background task below returns null without
     * any network work while SystemClock.elapsedRealtime() is still below it.
     */
    public static long minRequestTime;

    /**
     * Timestamp of the last server batch that processLoadServers applied; a batch with the same
     * timestamp is skipped, so redelivering one batch does not rebuild the maps twice.
     */
    public static long lastLoadVersion;
    /**
     * Shared SecureRandom that the DNS tasks use for the length and the characters of their query
     * padding.
     */
    public static SecureRandom random = new SecureRandom();

    /**
     * The server registry, keyed by server id (ConfigEntry.kind). processLoadServers rebuilds it.
     */
    public static SparseArray<ConfigEntry> servers = new SparseArray<>();

    /**
     * Reassigned by each DNS task's onPostExecute and by the Remote Config failure path before
     * posting, so it holds whichever Handler was created last.
     */
    public static volatile Handler mainHandler = null;

    /**
     * While true, selectAndConnect refuses to pick a server and returns -1.
     */
    public static boolean busy = false;
    /**
     * Values of ApplicationLoader.serviceState, also used as ConnectButton ring states.
     */
    public static int STATE_CONNECTED = 2;
    /**
     * These state codes are plain non-final ints compared with == against
     * ApplicationLoader.serviceState, so changing one at runtime changes every comparison.
     */
    public static int STATE_CONNECTING = 4;
    public static int STATE_DISCONNECTED = 8;
    public static int STATE_FINDING_SERVER = 50;
    /**
     * Next id that processLoadServers hands out; it is reset to 0 on each applied batch and grows
     * by one per non-null record.
     */
    public static int serverIndex;
    public static int STATE_DISCONNECTING = 100;
    public static int STATE_RECONNECTING = 296;
    public static int STATE_BLOCKED = 598;

    /**
     * Volatile so that the unsynchronized first read in getInstance never sees a reference to a
     * half-built manager.
     */
    public static volatile ConnectionsManager instance = null;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second read
     * inside it stops two threads from each calling the constructor, which runs native_init.
     */
    public static ConnectionsManager getInstance() {
        ConnectionsManager localInstance = instance;

        if (localInstance == null) {
            synchronized (ConnectionsManager.class) {
                localInstance = instance;

                if (localInstance == null) {
                    instance = localInstance = new ConnectionsManager();
                }
            }
        }

        return localInstance;
    }

    /**
     * Native entry points; the constructor calls native_init once, before any other native method
     * is used through this class.
     */
    public static native void native_init(
        String path,
        String version,
        Context context
    );

    public static native int native_getCurrentTime(
        boolean includeOrRemoveMs
    );

    public static native void native_setTimeDifference(
        long timeDifference
    );

    public static native void native_sendRequest(
        long objAddress,
        RequestDelegateInternal completeListener
    );

    public static native void native_loadData(
        String content,
        ResponseDelegate2 responseDelegate
    );

    public static native String native_encrypt2(
        String data
    );

    public static native void native_loadUrl(
        CompleteDelegate completeDelegate
    );

    public static native String native_encrypt(
        long objAddress,
        boolean decrypt
    );

    public static native void native_decrypt(
        long responseAddress
    );

    public static native void native_importConfig(
        byte[] data,
        int receivedTime
    );

    public static native void native_applyNewConfig(
        long objAddress,
        int messageDate
    );

    public static native void native_setJava(
        boolean temp
    );

    /**
     * With includeOrRemoveMs false, a negative native time is clamped to 0, so -7 becomes 0; with
     * true the native value is returned unchanged, even when negative.
     */
    public static int currentTime(boolean includeOrRemoveMs) {
        int timeInSec = native_getCurrentTime(includeOrRemoveMs);
        return !includeOrRemoveMs && timeInSec < 0 ? 0 : timeInSec;
    }

    /**
     * Returns the unclamped native time for the false flag, so onCheckConnection can tell a
     * negative value apart from 0.
     */
    public static int currentTimeRaw() {
        return native_getCurrentTime(false);
    }

    /**
     * Called with the address of a native buffer; the leading int picks which record type to read,
     * and any other value leaves config null, so the status fields stay as they were while the
     * tries-counter check below still runs.
     */
    public static void onConfigLoaded(long objAddress) {
        IntTriple config = null;

        NativeBuffer buffer = NativeBuffer.wrap(objAddress);
        int parser = buffer.readInt();
        int statusConstructor = IntTriple.KIND;

        switch (parser) {
            case 717836541: {
                LabeledIntTriple detail = new LabeledIntTriple();
                detail.read(buffer);
                config = detail;
                break;
            }
            case -805809923: {
                IntTriple status = new IntTriple();
                status.read(buffer);
                config = status;
            }
        }

        // The expiry warning needs both the enabled flag and fewer than 5 units left from
        // DrawerHeaderView.getTimeExpire().
        if (config != null) {
            AppConfig.statusText = config.label;
            AppConfig.showExpiryWarning = config.enabled && DrawerHeaderView.getTimeExpire() < 5;
        }

        // A nextResetTriesCounter of 0 means no reset is scheduled; with it at 1000 and
        // currentTime(true) at 1001, the counter and the schedule are both cleared.
        if (AppConfig.nextResetTriesCounter != 0 && currentTime(true) > AppConfig.nextResetTriesCounter) {
            AppConfig.triesCounter = 0;
            AppConfig.nextResetTriesCounter = 0;
        }

        // Saved on every call, whether or not a reset happened.
        AppConfig.saveTriesCounter();
    }

    /**
     * Sends the text as a StringMessage through sendRequest with the empty delegate, so the reply
     * is ignored; nothing is sent while offline or when url is null or empty.
     */
    public static void loadData(String url) {
        if (ApplicationLoader.isNetworkOnline() && !TextUtils.isEmpty(url)) {
            StringMessage request = new StringMessage();
            request.text = url;
            ConnectionsManager.getInstance().sendRequest(request, CallbackSelector.emptyDelegate);
        }
    }

    /**
     * Builds the MD5 hex of the app's signing certificate and hands it to native_init together
     * with the files directory and the application context.
     */
    public ConnectionsManager() {
        lastSelectedIndex = 0;

        // Stays empty if both lookups fail, and native_init is then called with the empty string.
        String signature = "";

        try {
            // On API 28 and later the signing-certificate API is used; when several signers are
            // present, the loop keeps the hash of the last one.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo packageInfo = ApplicationLoader.appContext.getPackageManager().getPackageInfo(ApplicationLoader.appContext.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                Signature[] signers = packageInfo.signingInfo.getApkContentsSigners();
                if (signers != null) {
                    for (Signature sig : signers) {
                        signature = UiUtils.md5Hex(sig.toCharsString());
                    }
                }
            }
        } catch (Throwable t) {
        }
        // Fallback for older releases, or when the newer lookup threw or returned no signers,
        // using the deprecated GET_SIGNATURES flag.
        try {
            if (TextUtils.isEmpty(signature)) {
                PackageInfo info = ApplicationLoader.appContext.getPackageManager().getPackageInfo(ApplicationLoader.appContext.getPackageName(), PackageManager.GET_SIGNATURES);
                for (Signature sig : info.signatures) {
                    signature = UiUtils.md5Hex(sig.toCharsString());
                }
            }
        } catch (Throwable t) {
        }

        // The signature hash is passed as the second argument of native_init.
        native_init(ApplicationLoader.getFilesDirectory().getAbsolutePath(), signature, ApplicationLoader.appContext);
    }

    /**
     * Index of the last random pick, kept so the next random pick in selectAndConnect differs from
     * it.
     */
    public int lastSelectedIndex;

    /**
     * Chooses a server from getServerList, writes it into MainScreen as the current server and
     * schedules a V2Ray start; returns the chosen server's id, or -1 when nothing was started.
     */
    @RequiresApi(api = 24)
    public int selectAndConnect() {
        try {
            // No switching while connected, while busy, or once the quick tile has seen a server
            // answer (vpnStartRequested).
            if (ApplicationLoader.serviceState == STATE_CONNECTED || busy || QuickTileService.vpnStartRequested) {
                return -1;
            }

            // Only servers with flags of 1 or more and a positive startTime are returned, so
            // type-zero servers are never picked here.
            ArrayList<ConfigEntry> servers = getServerList();

            // A list holding one server gives maxIndex 0 and -1 is returned; an empty list gives
            // -1, nextInt(-1) then throws IllegalArgumentException, and the catch below returns
            // -1.
            int maxIndex = servers.size() - 1;
            if (maxIndex == 0) {
                return -1;
            }

            ConfigEntry filtered = null;

            // Prefer the first reachable server other than the current one, otherwise pick a random one
            for (int i = 0; i < servers.size(); ++i) {
                ConfigEntry server = servers.get(i);
                if (server == null || server.startTime <= 0 || MainScreen.selectedServerId == server.kind) {
                    continue;
                }
                filtered = server;
                break;
            }

            // Reached only when every candidate is null or is the current selection;
            // nextInt(maxIndex) draws from 0 to maxIndex - 1, so with four servers the draw is 0,
            // 1 or 2, redrawn while it equals lastSelectedIndex.
            if (filtered == null) {
                int prevIndex;
                Random random = new Random();
                do {
                    prevIndex = random.nextInt(maxIndex);
                } while (lastSelectedIndex == prevIndex && servers.size() > 1);

                if (prevIndex >= servers.size()) {
                    return -1;
                }
                lastSelectedIndex = prevIndex;
                filtered = servers.get(prevIndex);
            }

            // The chained assignment sets both MainScreen.currentServer.kind and
            // MainScreen.selectedServerId to the chosen id.
            MainScreen.currentServer.kind = MainScreen.selectedServerId = filtered.kind;
            MainScreen.currentServer.flags = filtered.flags;

            // The state is set before the tag check, so it is already STATE_CONNECTING even on the
            // path that returns -1 below.
            ApplicationLoader.serviceState = STATE_CONNECTING;

            MainScreen.currentServer.title = filtered.title;

            MainScreen.currentServer.url = filtered.url;
            MainScreen.currentServer.tag = filtered.tag;
            MainScreen.currentServer.imageUrl = filtered.imageUrl;

            MainScreen.connectionLevel = filtered.flags;
            MainScreen.currentServerKey = filtered.url;

            // A non-empty tag holds the share link that processLoadServers imported under this id;
            // a server without one is selected but not started.
            if (!TextUtils.isEmpty(filtered.tag)) {
                ApplicationLoader.connectionPending = true;
                // Any running V2Ray service is stopped before the delayed start below.
                Utils.INSTANCE.stopV2Service(ApplicationLoader.appContext);

                // When the quick tile is on, an explicit broadcast with key 5 and empty content
                // goes to the V2Ray service action.
                if (QuickTileService.isTileOn) {
                    Intent intent = new Intent();
                    intent.setAction("com.v2ray.ang.action.service");
                    intent.setPackage("com.alrito.pro");
                    intent.putExtra("key", 5);
                    intent.putExtra("content", "");
                    ApplicationLoader.appContext.sendBroadcast(intent);
                }

                // filtered is reassigned above and so is not effectively final; the anonymous
                // TimerTask needs this final copy.
                ConfigEntry pending = filtered;
                // The start runs 350 ms later on the Timer's own background thread, not on the
                // caller's thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        V2RayServiceManager.INSTANCE.startV2Ray(ApplicationLoader.appContext, true, pending.tag, pending.kind);
                    }
                }, 350L);
                return filtered.kind;
            }
            return -1;
        } catch (Exception staticException) {
            return -1;
        }
    }

    /**
     * Collects eligible servers from the main map sorted with byAddress; only when none qualify
     * does it fall back to otherTypeServers with the same filter, left in map order.
     */
    public ArrayList<ConfigEntry> getServerList() {
        ArrayList<ConfigEntry> serverList = new ArrayList();

        for (int i = 0; i < servers.size(); ++i) {
            ConfigEntry server = servers.valueAt(i);
            if (server != null && server.flags >= 1 && server.startTime > 0L) {
                serverList.add(server);
            }
        }

        Collections.sort(serverList, SortComparator.byAddress);

        if (serverList.size() == 0) {
            for (int j = 0; j < AppConfig.getInstance().otherTypeServers.size(); ++j) {
                ConfigEntry server = AppConfig.getInstance().otherTypeServers.valueAt(j);
                if (server != null && server.flags >= 1 && server.startTime > 0L) {
                    serverList.add(server);
                }
            }
        }
        return serverList;
    }

    /**
     * Acts only while connected (STATE_CONNECTED) with connectionLevel of 2 or more. Expiry is assumed
     * when the raw time is 0, or positive but below currentTime(true); a negative raw time
     * triggers nothing.
     */
    public static void onCheckConnection() {
        // The raw time must be read with currentTimeRaw here, since currentTime(false) would turn
        // a negative value into 0 and trigger the stop.
        if (ApplicationLoader.serviceState == STATE_CONNECTED && MainScreen.connectionLevel >= 2) {
            long newTime = currentTimeRaw();
            // With currentTime(true) at 1000, a raw value of 900 or 0 triggers the stop, while
            // 1200 or -5 does not.
            if (newTime > 0 && newTime < currentTime(true) || newTime == 0) {
                // While isStopped is set, no further stop (REQUEST_CODE_2) is dispatched.
                if (MainScreen.isStopped) {
                    return;
                }
                // Set before the dispatch so a check running again before the flag is cleared
                // returns early instead of dispatching a second time.
                MainScreen.isStopped = true;
                CallbackDispatcher.getInstance().dispatch(CallbackDispatcher.REQUEST_CODE_2);
            }
        }
    }

    /**
     * The buffer is sized by size before write fills it. If an exception is
     * thrown here, it is swallowed and this method never invokes completeDelegate.
     */
    public static void sendRequest(NativeRecord request, RequestDelegate completeDelegate) {
        try {
            // request.size() must match what write produces, because the buffer is allocated at
            // exactly that size.
            NativeBuffer buffer = new NativeBuffer(request.size());
            request.write(buffer);

            // Only the native address of the serialized request crosses to native code; the reply
            // comes back through NativeRequestCallback, which holds both the request and the
            // delegate.
            native_sendRequest(buffer.address, new NativeRequestCallback(request, completeDelegate));
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches a TXT record through Cloudflare's DNS-over-HTTPS JSON API and posts the joined
     * record text, or null on any failure, to the main thread tagged with source 1.
     */
    public static class CloudflareDnsTask extends AsyncTask {

        /**
         * Set to 0 in the static block and never changed by the code shown.
         */
        public static final int resolveType;

        static {
            resolveType = 0;
        }

        @Override
        public Object doInBackground(Object[] objects) {

            String t = null;
            long timeStamp = SystemClock.elapsedRealtime();
            if (timeStamp < ConnectionsManager.minRequestTime) {
                return null;
            }
            InputStream inputStream = null;
            ByteArrayOutputStream baos = null;

            try {
                // nextInt(116) + 13 gives a padding length from 13 to 128 characters drawn from a
                // 62-character alphabet, so every query URL differs in content and length.
                int length = ConnectionsManager.random.nextInt(116) + 13;
                StringBuilder sb = new StringBuilder(length);
                String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
                for (int j = 0; j < length; ++j) {
                    sb.append(str.charAt(ConnectionsManager.random.nextInt(str.length())));
                }

                URL url = new URL("https://mozilla.cloudflare-dns.com/dns-query?name=config.service.example&type=TXT&random_padding=" + sb);
                URLConnection c = url.openConnection();
                // A fixed mobile-browser User-Agent is sent, and the accept header asks for the
                // DNS JSON format.
                c.addRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 10_0 like Mac OS X) AppleWebKit/602.1.38 (KHTML, like Gecko) Version/10.0 Mobile/14A5297c Safari/602.1");
                c.addRequestProperty("accept", "application/dns-json");
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                c.connect();
                inputStream = c.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] data = new byte[32768];

                int read;
                // Reads in 32 KB chunks until end of stream or until the task is cancelled; a
                // cancelled read still parses whatever arrived, and a partial body usually fails
                // to parse.
                do {
                    if (isCancelled()) {
                        break;
                    }
                    read = inputStream.read(data);
                    if (read <= 0) {
                        break;
                    }
                    baos.write(data, 0, read);
                } while (true);
                String res = new String(baos.toByteArray());
                JSONObject response = new JSONObject(res);
                // A reply without an Answer array throws JSONException and is caught below, which
                // leaves the result null.
                JSONArray array = response.getJSONArray("Answer");
                ArrayList<String> arr = new ArrayList<>(array.length());
                for (int k = 0, N = array.length(); k < N; ++k) {
                    JSONObject item = array.getJSONObject(k);
                    // Type 16 is the TXT record type in DNS; other answers, such as CNAME entries,
                    // are skipped.
                    if (item.getInt("type") == 16) {
                        arr.add(item.getString("data"));
                    }
                }
                Collections.sort(arr, SortComparator.byPriority);
                StringBuilder txt = new StringBuilder();
                // Quote characters are stripped, so the TXT strings are joined with no separator;
                // when no TXT answers were found, the result is an empty string rather than null.
                for (int i = 0; i < arr.size(); i++) {
                    txt.append(arr.get(i).replace("\"", ""));
                }
                try {
                    // Re-encodes with the platform default charset and decodes it again.
                    t = new String(txt.toString().getBytes());
                } catch (Exception e) {
                }
            } catch (Throwable error) {
            } finally {
                // Each stream is closed on its own, so a failure closing one does not skip closing
                // the other.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable ignore) {
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return t;
        }

        @Override
        public void onPostExecute(Object result) {
            String site = (String) result;
            ConnectionsManager.mainHandler = new Handler();
            ConnectionsManager.mainHandler.post(new PostTaskRunnable(site, 1));
        }
    }

    /**
     * Same flow as CloudflareDnsTask against the Google JSON resolver. It sends no accept header,
     * orders records with byPriority, and reports source 2.
     */
    public static class DnsGoogleTask extends AsyncTask {

        public static final int resolveType;

        static {
            resolveType = 0;
        }

        @Override
        public Object doInBackground(Object[] objects) {

            // Stays null if the time gate, the request or the parsing fails.
            String t = null;
            long timeStamp = SystemClock.elapsedRealtime();
            if (timeStamp < ConnectionsManager.minRequestTime) {
                return null;
            }
            InputStream inputStream = null;
            ByteArrayOutputStream baos = null;

            try {
                // Same 13-to-128 character padding drawn from the shared SecureRandom as in
                // CloudflareDnsTask.
                int length = ConnectionsManager.random.nextInt(116) + 13;
                StringBuilder sb = new StringBuilder(length);
                String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
                for (int j = 0; j < length; ++j) {
                    sb.append(str.charAt(ConnectionsManager.random.nextInt(str.length())));
                }

                URL url = new URL("https://dns.google.com/resolve?name=config.service.example&type=TXT&random_padding=" + sb);
                URLConnection c = url.openConnection();
                c.addRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 10_0 like Mac OS X) AppleWebKit/602.1.38 (KHTML, like Gecko) Version/10.0 Mobile/14A5297c Safari/602.1");
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                c.connect();
                inputStream = c.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] data = new byte[32768];

                int read;
                do {
                    if (isCancelled()) {
                        break;
                    }
                    read = inputStream.read(data);
                    if (read <= 0) {
                        break;
                    }
                    baos.write(data, 0, read);
                } while (true);
                // The body is decoded with the platform default charset.
                String res = new String(baos.toByteArray());
                JSONObject response = new JSONObject(res);
                JSONArray array = response.getJSONArray("Answer");
                ArrayList<String> arr = new ArrayList<>(array.length());
                for (int k = 0, N = array.length(); k < N; ++k) {
                    JSONObject item = array.getJSONObject(k);
                    if (item.getInt("type") == 16) {
                        arr.add(item.getString("data"));
                    }
                }
                // Ordering is applied before quotes are removed, so byPriority compares the quoted
                // strings.
                Collections.sort(arr, SortComparator.byPriority);
                StringBuilder txt = new StringBuilder();
                for (int i = 0; i < arr.size(); i++) {
                    txt.append(arr.get(i).replace("\"", ""));
                }
                try {
                    t = new String(txt.toString().getBytes());
                } catch (Exception e) {
                }
            } catch (Throwable error) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable ignore) {
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return t;
        }

        @Override
        public void onPostExecute(Object result) {

            // A null result, from a failure or the time gate, is still posted with source 2.
            String site = (String) result;
            ConnectionsManager.mainHandler = new Handler();
            ConnectionsManager.mainHandler.post(new PostTaskRunnable(site, 2));
        }
    }

    /**
     * Tries three hosts in order while the Host header names dns.google.com, and stops at the
     * first reply that parses. It orders records with byPriority, keeps the quotes around TXT
     * values, and reports source 3.
     */
    public static class GoogleDnsTxtTask extends AsyncTask {

        public static final int resolveType;

        static {
            resolveType = 0;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Holds the first successfully parsed reply; if all three attempts fail it stays null.
            String t = null;
            long timeStamp = SystemClock.elapsedRealtime();
            if (timeStamp < ConnectionsManager.minRequestTime) {
                return null;
            }
            InputStream inputStream = null;
            ByteArrayOutputStream baos = null;
            // A failing attempt drops into the catch, the finally closes that attempt's streams,
            // and the loop goes on to the next host.
            for (int e = 0; e < 3; ++e) {

                try {
                    String host;
                    if (e == 0) {
                        host = "www.google.com";
                    } else if (e == 1) {
                        host = "www.google.ru";
                    } else {
                        host = "google.com";
                    }
                    // Fresh padding is drawn for each attempt, so the three URLs all differ.
                    int length = ConnectionsManager.random.nextInt(116) + 13;
                    StringBuilder sb = new StringBuilder(length);
                    String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
                    for (int j = 0; j < length; ++j) {
                        sb.append(str.charAt(ConnectionsManager.random.nextInt(str.length())));
                    }

                    URL url = new URL("https://" + host + "/resolve?name=config.service.example&type=TXT&random_padding=" + sb);
                    URLConnection m = url.openConnection();
                    m.addRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 10_0 like Mac OS X) AppleWebKit/602.1.38 (KHTML, like Gecko) Version/10.0 Mobile/14A5297c Safari/602.1");
                    m.addRequestProperty("Host", "dns.google.com");
                    m.setConnectTimeout(5000);
                    m.setReadTimeout(5000);
                    m.connect();
                    inputStream = m.getInputStream();
                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[32768];

                    int length2;
                    do {
                        if (isCancelled()) {
                            break;
                        }
                        length2 = inputStream.read(buffer);
                        if (length2 <= 0) {
                            break;
                        }
                        baos.write(buffer, 0, length2);
                    } while (true);
                    // Parsing is inside the attempt, so a reply that is not valid JSON, or has no
                    // Answer array, moves on to the next host.
                    String response = new String(baos.toByteArray());
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.getJSONArray("Answer");
                    ArrayList<String> arr = new ArrayList<>(array.length());
                    for (int k = 0, N = array.length(); k < N; k++) {
                        JSONObject item = array.getJSONObject(k);
                        if (item.getInt("type") == 16) {
                            arr.add(item.getString("data"));
                        }
                    }
                    Collections.sort(arr, SortComparator.byPriority);
                    StringBuilder txt = new StringBuilder();
                    // Unlike the two tasks above, quote characters are kept in the joined text.
                    for (int k = 0; k < arr.size(); ++k) {
                        txt.append(arr.get(k));
                    }
                    t = txt.toString();
                    // Leaves the loop after the first parsed reply, even when it held no TXT
                    // answers and t is an empty string.
                    break;
                } catch (Throwable ignored) {
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Throwable ignore) {
                        }
                    }
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            return t;
        }

        @Override
        public void onPostExecute(Object result) {
            // Posted with source 3 even when all attempts failed and site is null.
            String site = (String) result;
            ConnectionsManager.mainHandler = new Handler();
            ConnectionsManager.mainHandler.post(new PostTaskRunnable(site, 3));
        }
    }

    /**
     * Starts a Firebase Remote Config fetch-and-activate with a 5-second fetch timeout; the
     * outcome is handled by the listeners registered on the returned task, not by onPostExecute.
     */
    public static class RemoteConfigFetchTask extends AsyncTask {

        /**
         * Assigned in doInBackground before the listeners are registered; the listeners receive
         * this task, so they can reach the instance through it.
         */
        public FirebaseRemoteConfig remoteConfig;
        public static final int resolveType;

        static {
            resolveType = 0;
        }

        @Override
        public Object doInBackground(Object[] objects) {

            try {
                long timeStamp = SystemClock.elapsedRealtime();
                if (timeStamp < ConnectionsManager.minRequestTime) {
                    return null;
                }
                remoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                    .setFetchTimeoutInSeconds(5L)
                    .build();

                // The settings call is asynchronous and its task is not awaited before
                // fetchAndActivate is called.
                remoteConfig.setConfigSettingsAsync(settings);

                // The completion listener is built from this task and the code 16, and failures go
                // to RemoteConfigFailureListener.
                remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new androidx.core.view.inputmethod.AppCallbacks(this, 16))
                    .addOnFailureListener(new RemoteConfigFailureListener(this));
            } catch (Throwable error) {
                // Only a synchronous throw while setting up the fetch reaches here; the failure
                // action is posted on a Handler bound explicitly to the main looper, since this
                // runs on the background thread.
                ConnectionsManager.mainHandler = new Handler(Looper.getMainLooper());
                ConnectionsManager.mainHandler.post(ActionTask.ON_REMOTE_CONFIG_FAILED);
            }
            // Always returns null, so onPostExecute receives nothing to act on.
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
        }
    }

    /**
     * The int constructor parameters are not stored, and no constructor sets timestamp.
     */
    public static class HostEntry {

        public long timestamp;
        public String name;
        public boolean enabled;
        public boolean secure;

        public HostEntry() {
        }

        public HostEntry(String name) {
            this.name = name;
        }

        /** A seeded entry of the free list: secure (free) and not enabled. */
        public HostEntry(String address, int unused) {
            this.name = address;
            this.enabled = false;
            this.secure = true;
        }

        /**
         * isSelected is stored in secure, not in a separate selected field.
         */
        public HostEntry(String address, boolean isEnabled, boolean isSelected) {
            this.name = address;
            this.enabled = isEnabled;
            this.secure = isSelected;
        }

        public HostEntry(String address, int unused, boolean isEnabled, boolean isSelected) {
            this.name = address;
            this.enabled = isEnabled;
            this.secure = isSelected;
        }

        /**
         * Only the address and isSelected are kept; enabled is always false.
         */
        public HostEntry(Context context, String address, String securityLevel, boolean isSelected) {
            this.name = address;

            UiUtils.getFlagResId(context, securityLevel);

            this.enabled = false;
            this.secure = isSelected;
        }
    }

    /**
     * Decodes two native batches: the optional known-server list updates AppConfig.serverNames,
     * and the result batch, when its timestamp is new, rebuilds every server map and copies the
     * settings snapshot into AppConfig.
     */
    public static void processLoadServers(long resultProcessor, long knownServers, boolean requestFresh) {

        // An address of 0 means no known-server batch was passed, and that part is skipped.
        if (knownServers != 0) {
            NativeBuffer buffer = NativeBuffer.wrap(knownServers);
            Batch response = Batch.fromBuffer(buffer, buffer.readInt());
            ArrayList<String> msgServers = AppConfig.getInstance().serverNames;
            if (response != null) {
                if (msgServers == null) {
                    msgServers = new ArrayList<>();
                }
                // The existing names are cleared only when the batch has items, so an empty batch
                // keeps the old names.
                if (!response.items.isEmpty() && response.items.size() > 0) {
                    msgServers.clear();
                }
                for (ServerAuth item : response.items) {
                    msgServers.add(item.name);
                }
            }
        }

        NativeBuffer resultBuffer = NativeBuffer.wrap(resultProcessor);
        Batch resultResponse = Batch.fromBuffer(resultBuffer, resultBuffer.readInt());

        // A null batch, or one whose timestamp equals lastLoadVersion, changes nothing and posts
        // no loaded event.
        if (resultResponse != null && lastLoadVersion != resultResponse.timestamp) {
            lastLoadVersion = resultResponse.timestamp;

            // The reset action is posted before the maps are rebuilt below.
            if (requestFresh) {
                UiUtils.postDelayed(ActionTask.ON_SERVERS_RESET, 0L);
            }

            AppConfig appConfig = AppConfig.getInstance();
            AppConfig.getInstance();
            // Every map is cleared and ids restart at 0. After a reload, an id such as
            // MainScreen.selectedServerId can therefore point at a different server.
            servers.clear();
            appConfig.typeZeroServers.clear();
            appConfig.typeOneServers.clear();
            appConfig.otherTypeServers.clear();
            serverIndex = 0;

            for (int i = 0; i < resultResponse.records.size(); i++) {
                ConfigEntry server = (ConfigEntry) resultResponse.records.get(i);
                if (server == null) {
                    continue;
                }
                // The id is taken before the flag checks, so a skipped record still uses a number:
                // records with flags 0, -1 and 3 get ids 0 and 2, and id 1 is never stored.
                int id = serverIndex++;
                server.kind = id;
                SparseArray<ConfigEntry> target;
                // Flags 0 and 1 are imported only when imageUrl starts with one of the four listed
                // share-link schemes; otherwise imageUrl is kept and tag is left as it was.
                if (server.flags >= 0 && server.flags < 2) {
                    // Share links are moved into the config and imported into the V2Ray store
                    if (!TextUtils.isEmpty(server.imageUrl) && (server.imageUrl.startsWith("ss://") || server.imageUrl.startsWith("vless://")
                            || server.imageUrl.startsWith("vmess://") || server.imageUrl.startsWith("trojan://"))) {
                        String link = server.tag = server.imageUrl;
                        server.imageUrl = "";
                        AngConfigManager.INSTANCE.importConfig(link, server.kind);
                    }
                    servers.put(server.kind, server);
                    // Flags 0 and 1 go into the main map and into their own type map.
                    if (server.flags == 0) {
                        target = appConfig.typeZeroServers;
                    } else if (server.flags == 1) {
                        target = appConfig.typeOneServers;
                    } else {
                        continue;
                    }
                } else if (server.flags >= 2) {
                    // For flags of 2 or more imageUrl is always treated as a share link, moved
                    // into tag, cleared and imported under the new id, whatever its scheme.
                    String link = server.tag = server.imageUrl;
                    server.imageUrl = "";
                    AngConfigManager.INSTANCE.importConfig(link, id);
                    servers.put(server.kind, server);
                    target = appConfig.otherTypeServers;
                } else {
                    // Negative flags are skipped and the record is stored in no map.
                    continue;
                }
                target.put(server.kind, server);
            }

            // Settings are copied only when the batch carries a snapshot; otherwise AppConfig
            // keeps the values it had before.
            ServerConfig settings = resultResponse.snapshot;
            if (settings != null) {
                AppConfig.mainLink = settings.mainLink;
                AppConfig.channelLink = settings.channelLink;
                AppConfig.supportLink = settings.supportLink;
                AppConfig.shareText = settings.shareText;
                AppConfig.privacyLink = settings.privacyLink;
                AppConfig.pingInterval = settings.pingInterval;
                AppConfig.pingTimeout = settings.pingTimeout;
                AppConfig.maxTries = settings.maxTries;
                AppConfig.resetInterval = settings.resetInterval;
                AppConfig.minVersion = settings.minVersion;
                int previousVersion = AppConfig.configVersion;
                AppConfig.dnsEnabled = settings.dnsEnabled;
                AppConfig.adsInterval = settings.adsInterval;
                // Persists the values just copied, before the loaded event is posted.
                AppConfig.saveSettings();
            }

            // Posted only after all maps and settings are updated, so whatever handles this event
            // sees the rebuilt registry.
            UiUtils.postDelayed(ActionTask.ON_SERVERS_LOADED, 0L);
        }
    }
}
