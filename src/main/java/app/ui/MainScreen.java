/*
 * Drives the app's main connection screen as a fragment: onCreateView builds three side-by-side
 * panels (premium plans on the left, the home panel with the connect ring in the middle, the
 * server list on the right) plus a bottom tab bar, and slidePanel and slideMainPanel move between
 * them. Connection work starts in onConnectClick and the dispatcher callbacks in onResult and
 * passes through getConnectDelay, which either starts a ping round or lets connectToServer or
 * connectRandomServer pick a server at once; ping results come back through startVpn.
 * setConnectionState maps numeric UI states onto ApplicationLoader.serviceState and posts the
 * matching view update. Most shared state is static, on this class or on ApplicationLoader;
 * startVpn stores it as a Base64 blob that loadSavedState can decode. onCreate registers listeners
 * and receivers that onDestroy removes, and onResume re-applies the current service state to the
 * views.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.drawerlayout.widget.DrawerLayout;

import app.core.AppConfig;
import app.core.AppConfigManager;
import app.core.CallbackDispatcher;
import app.core.ConfigEntry;
import app.core.ConfigWriter;
import app.core.IdCallback;
import app.core.IntTriple;
import app.core.InterstitialManager;
import app.core.RouteRecord;
import app.core.StringLocalizer;
import app.core.StringMessage;
import app.core.UiUtils;
import app.core.UserCheckCallback;
import app.core.VpnStateListener;
import app.ipc.AppBroadcastReceiver;
import app.layout.AppUtils;
import app.theme.BaseFragment;
import app.theme.BaseMenuLayout;
import app.theme.HostActivity;
import app.theme.Theme;
import app.ui2.InviteButton;
import app.ui3.AnimatedTextView;
import app.ui3.BaseCountryLayout;
import app.ui3.ConnectButton;
import app.ui3.EndIconView;
import app.ui3.HintBubbleView;
import app.ui3.SpinnerTextView;
import app.ui3.TabBarView;
import app.ui3.RouteAdapter;
import app.ui3.TimerView;
import app.ui3.TrafficStatsView;
import app.util.ConnectionLevel;
import app.util.ConnectionListener;
import app.util.DelayedConnect;
import app.util.NetworkMonitor;
import app.util.ServiceListener;
import app.util.StateTask;
import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.v2ray.ang.service.V2RayServiceManager;
import com.v2ray.ang.util.MessageUtil;
import com.v2ray.ang.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;

/**
 * Main connection screen — manages VPN connection UI, server selection, and config.
 */
public final class MainScreen extends BaseFragment implements ConnectionListener, IdCallback, VpnStateListener, ServiceListener {

    /**
     * startVpn reads this: when neither this flag nor isPendingSwitch is set, an arriving ping
     * result tears the connection down instead of being used.
     */
    public boolean connecting;
    /**
     * Holds the Timer of the 4-second ConnectStartTask from scheduleTimers, so the next round can
     * cancel it; the Timer of the 700 ms task is not stored anywhere.
     */
    public Timer timer;
    /**
     * Set at the start of connectToServer and connectRandomServer; the REQUEST_CODE_2 disconnect
     * callback in onResult also clears it.
     */
    public boolean isBusy;
    /**
     * Created in onCreate with this screen as its target and registered for connectivity-change
     * broadcasts; onDestroy unregisters it and sets the field back to null.
     */
    public AppBroadcastReceiver connectivityReceiver;
    /**
     * connectRandomServer stores the random list index it used so its next draw avoids repeating
     * it; connectToServer writes a server id into the same field, so after that call the value is
     * an id, not a list index.
     */
    public int selectedIndex;

    public AnimatorSet fadeAnimator;
    /**
     * Formatted running totals written by onTraffic; onConnectClick puts them into the report
     * bundle as TotalUp and TotalDown. Both stay null until the first traffic callback arrives
     * while connected.
     */
    public String totalUpText, totalDownText;
    /**
     * Cumulative download and upload byte counts: onTraffic adds each reported delta before
     * formatting, so deltas of 500 and then 700 bytes leave totalBytes at 1200.
     */
    public long totalBytes, totalUpBytes;

    /**
     * scheduleTimers disconnects and drops any connection held here before it starts a new probe
     * round.
     */
    public HttpURLConnection connection;


    public boolean serverFound;
    /**
     * Static, so the one-time config refresh and checkAppConfig call in the local-mode branch of
     * connectIfReady happen once per process rather than once per screen instance.
     */
    public static boolean isInitDone;
    /**
     * Chooses the branch in connectIfReady: local mode refreshes config through AppConfigManager,
     * otherwise a URL load and a request go through ConnectionsManager. startVpn also skips
     * connectIfReady while it is set.
     */
    public static boolean isLocalMode;
    /**
     * Deadline on the SystemClock.elapsedRealtime clock; fallbackToRandomServers does nothing
     * until it passes, which spaces its runs at least 60 seconds apart.
     */
    public long lastCheckTime;
    /**
     * Set during restore when the saved state was not disconnected; cleared by resetConnection,
     * the disconnect callback and one of the disconnect branches in onConnectClick. While set,
     * onConnectClick does not start a new connect, and startVpn accepts ping results even when
     * connecting is false.
     */
    public static boolean isPendingSwitch;
    /**
     * Static and mutated in place: the connect methods copy kind, flags, title, url, tag and
     * imageUrl from the chosen entry into it instead of replacing it; restore, server import and
     * onCreate's null check replace the object itself.
     */
    public static ConfigEntry currentServer = new ConfigEntry();
    public boolean restored;
    /**
     * Url of the chosen server, compared case-insensitively by getConnectDelay; empty means no
     * specific server. resetConnection and server import clear it, and startVpn persists it as the
     * last field of the saved state.
     */
    public static String currentServerKey = "";
    /**
     * Kind of the chosen server; the ping-sorted loops in onResult and onConnectClick skip the
     * entry whose kind equals it, so a reconnect moves to a different server.
     */
    public static int selectedServerId;
    /**
     * Set by each accepted tap in onConnectClick, cleared by resetConnection and by the disconnect
     * callback.
     */
    public static boolean isConnectRequested;
    /**
     * Together with isServersOpen this decides which panel the slide methods move from and whether
     * onResume locks the drawer closed.
     */
    public static boolean isPremiumOpen;
    /**
     * Returns true unconditionally, so in onConnectClick the choice between the two disconnect
     * branches rests only on AppConfig.markHintViewedFlag.
     */
    public static boolean canConnect() {
        return true;
    }
    /**
     * Set after a time config has been pushed through native_applyNewConfig, whether by the
     * first-run grant, the reconnect callback or a connect tap.
     */
    public boolean configApplied;
    /**
     * Cast to MainActivity wherever disconnectVpn is called, so the object stored here must be a
     * MainActivity; each use checks for null first.
     */
    public EventListener hostActivity;

    // View references
    public ConnectionPanelLayout mainPanel;
    /**
     * Holds the server list; it rests one screen width to the right and is made visible only when
     * slidePanel or slideMainPanel moves it in.
     */
    public ConnectionPanelLayout settingsPanel;
    /**
     * Wraps the premium panel; it rests one screen width to the left and becomes visible when
     * slideMainPanel brings it in.
     */
    public ConnectionPanelLayout premiumContainer;
    public static boolean isServersOpen;
    public TabBarView tabBar;

    /**
     * Copied from the chosen server's flags, set to -1 by a reset or disconnect, and persisted
     * with the state. updateConnectionStatus allows free mode only for values up to 1, state
     * restore shows the connect prompt only below 1, and fallbackToRandomServers buckets servers
     * by the same flag values.
     */
    public static int connectionLevel;

    /**
     * Starts a probe round for serverId: the serverFound latch is cleared so this round can accept
     * a result, any earlier probe connection and timeout timer are torn down so they cannot report
     * into it, and two tasks are scheduled, one after 700 ms and one after 4 seconds. Only the
     * second task's Timer is kept in screen.timer, so a later call can cancel the timeout but not
     * a 700 ms task already scheduled.
     */
    public static void scheduleTimers(MainScreen screen, ArrayList list, int serverId) {
        screen.serverFound = false;
        HttpURLConnection probeConnection = screen.connection;
        if (probeConnection != null) {
            probeConnection.disconnect();
            screen.connection = null;
        }
        Timer probeTimer = screen.timer;
        if (probeTimer != null) {
            probeTimer.cancel();
            screen.timer = null;
        }
        // Shared between the probe and the timeout task
        long[] pingResult = new long[1];
        new Timer().schedule(new DelayedConnect(screen, pingResult, serverId, 2), 700L);
        (screen.timer = new Timer()).schedule(new ConnectStartTask(screen, pingResult, serverId, list), 4000L);
    }

    /**
     * Handles a probe result for serverId. With no switch pending and connecting false, the round
     * is abandoned: the view shows disconnected and the service is stopped. Otherwise the first
     * positive latency is accepted: it is stored as startTime on the server entry and on
     * currentServer, the state becomes connected, a broadcast and a service message announce it,
     * and the state is persisted. A zero or negative latency while a switch is pending changes
     * nothing, leaving the round open for a later result.
     */
    public static void startVpn(MainScreen screen, long latency, int serverId) {
        // Only the first positive ping is used. serverFound stays true until the next
        // scheduleTimers resets it.
        if (screen.serverFound) return;
        if (!isPendingSwitch && !screen.connecting) {
            ApplicationLoader.vpnStarting = false;
            screen.setConnectionState(3, true, false);
            screen.resetConnection();
            Utils.INSTANCE.stopVService(ApplicationLoader.appContext);
            ApplicationLoader.connectionPending = false;
        } else if (latency > 0L) {
            screen.serverFound = true;
            SparseArray servers = ConnectionsManager.servers;
            // When serverId is no longer in the map, neither the map entry nor currentServer
            // receives the latency; the rest of the success path still runs.
            if (servers.get(serverId) != null) {
                ConfigEntry current = currentServer;
                ((ConfigEntry) servers.get(serverId)).startTime = latency;
                current.startTime = latency;
            }
            screen.isBusy = false;
            ApplicationLoader.connectionPending = false;
            if (!isLocalMode) {
                screen.connectIfReady();
            }
            Intent statusIntent = new Intent();
            statusIntent.setAction("com.v2ray.ang.action.service");
            statusIntent.setPackage("com.alrito.pro");
            statusIntent.putExtra("key", 79);
            statusIntent.putExtra("content", "");
            ApplicationLoader.appContext.sendBroadcast(statusIntent);
            // lastConnectTime comes from the native clock read with true, the same call the
            // time-grant code compares against configTime; it is set here so the saved blob below
            // includes it.
            ApplicationLoader.serviceState = ConnectionsManager.STATE_CONNECTED;
            ApplicationLoader.lastConnectTime = ConnectionsManager.native_getCurrentTime(true);
            // Persist the connection state so it can be restored by loadSavedState
            ConfigWriter stateWriter = new ConfigWriter();
            // The write order must match the read order in loadSavedState: id, state, starting
            // flag, connect time, level, then the key string. Changing one side without the other
            // shifts every later field.
            stateWriter.writeInt(serverId);
            stateWriter.writeInt(ApplicationLoader.serviceState);
            stateWriter.writeBoolean(ApplicationLoader.vpnStarting);
            stateWriter.writeLong(ApplicationLoader.lastConnectTime);
            stateWriter.writeInt(connectionLevel);
            stateWriter.writeString(currentServerKey);
            // The stored string has no line breaks, and Base64.DEFAULT decoding accepts it.
            AppConfig.setAppStatus(AppConfig.appStatus = Base64.encodeToString(stateWriter.output.toByteArray(), Base64.NO_WRAP));
            MessageUtil.INSTANCE.sendMsg2Service(ApplicationLoader.appContext, 80, ApplicationLoader.serviceState);
            UiUtils.runOnUIThread(new com.google.android.datatransport.runtime.scheduling.jobscheduling.DispatchTasks(6));
        }
    }

    /**
     * Returns how long a caller should wait for a ping round before connecting, with 0 meaning a
     * usable result already exists. The scan branch runs when a key is given and no retry window
     * has been set yet, or while the window is still open. Otherwise, e.g. on the first call with
     * a null key while retryDelayUntil is 0, it opens a new window of 1,800,000 ms (30 minutes),
     * pings the overdue servers and returns 15000.
     */
    public static long getConnectDelay(String serverKey, long latency) {
        boolean hasServerKey = !TextUtils.isEmpty(serverKey);
        long delay = 0L;

        // Check if we need to select a server first
        if (hasServerKey && retryDelayUntil == 0L || System.currentTimeMillis() < retryDelayUntil) {
            // The loop ends either on the first matching server, leaving delay at 0, or past the
            // last server, where 2000 is set as the marker that nothing matched. An empty server
            // map goes straight to the marker.
            for (int index = 0; ; index++) {
                if (index >= ConnectionsManager.servers.size()) {
                    delay = 2000L;
                    break;
                }
                ConfigEntry server = (ConfigEntry) ConnectionsManager.servers.valueAt(index);
                // A server matches when no key is given and it has a positive startTime; when its
                // url equals the key and the latency is positive; or when latency is the -1000
                // value that onResult and onConnectClick pass, the key is set, the url matches and
                // the server has been pinged. With -1000 the second clause cannot hold, so a keyed
                // lookup needs a pinged server.
                if ((TextUtils.isEmpty(serverKey) && server.startTime > 0L)
                        || (server.url.equalsIgnoreCase(serverKey) && latency > 0L)
                        || (latency == -1000L && !TextUtils.isEmpty(serverKey) && server.url.equalsIgnoreCase(serverKey) && server.startTime > 0L)) {
                    break;
                }
            }
            // Nothing matched: every server is pinged, since fromRetry is true and endTime is
            // ignored, and the list is sorted first when no key was given. The returned 12000, or
            // 0 for an empty map, becomes the delay.
            if (delay == 2000L) {
                return pingAllServers(TextUtils.isEmpty(serverKey), true);
            }
            return delay;
        }

        retryDelayUntil = System.currentTimeMillis() + 1800000L;
        pingAllServers(true, false);
        return 15000L;
    }

    /**
     * Starts one background ping over the selected servers and returns how long to wait for it.
     * fromRetry takes every non-null server, otherwise only those whose endTime has passed;
     * useCache sorts the list with SortOrders(4) before the thread starts. Returns 0 without
     * starting a thread when nothing qualifies, else 12000.
     */
    public static long pingAllServers(boolean useCache, boolean fromRetry) {
        ArrayList<ConfigEntry> overdueServers = new ArrayList<>();
        for (int i = 0; i < ConnectionsManager.servers.size(); i++) {
            ConfigEntry server = (ConfigEntry) ConnectionsManager.servers.valueAt(i);
            if (server != null && (fromRetry || System.currentTimeMillis() >= server.endTime)) {
                overdueServers.add(server);
            }
        }
        if (overdueServers.isEmpty()) {
            return 0L;
        }
        if (useCache) {
            Collections.sort(overdueServers, new com.google.android.exoplayer2.metadata.mp4.SortOrders(4));
        }
        new Thread(new com.google.android.exoplayer2.audio.FlagTasks(1, overdueServers, useCache)).start();
        return 12000L;
    }

    public static boolean isLoading;
    /**
     * Static stop flag set by the teardown paths and cleared when onResult or onConnectClick
     * starts a connect. While set, connectToServer and connectRandomServer refuse unless
     * allowReconnect is true, setConnectionState(2) maps to disconnected, and
     * updateConnectionStatus never enters free mode.
     */
    public static boolean isStopped;
    /**
     * Native time read with the false flag; a time grant is pushed only when the native time read
     * with true has reached it.
     */
    public static int configTime;
    /**
     * 10-second runnable armed when the chosen entry has no tag; the next connect attempt and
     * resetConnection cancel it before it can fire.
     */
    public Runnable pendingTimeout;
    /**
     * Wall-clock end of the 30-minute window that getConnectDelay opens; 0 until the first full
     * ping round.
     */
    public static long retryDelayUntil;

    /**
     * Registered for the activity action in onCreate and unregistered in onDestroy when non-null.
     */
    public ServiceEventReceiver broadcastReceiver;

    public DrawerLayout drawerLayout;
    public FrameLayout contentFrame;


    public boolean wasRestored;
    public int retryCount;
    public long lastUpdateTime;
    /**
     * Wall-clock deadline that debounces onConnectClick: taps within 650 ms of the last accepted
     * tap are dropped.
     */
    public long lastToggleTime;
    /**
     * Shared by slidePanel and slideMainPanel; while either one's animation is still running, both
     * methods return without doing anything, so panel moves never overlap.
     */
    public AnimatorSet drawerAnimator;
    public AccelerateDecelerateInterpolator interpolator;


    public TextView titleText;
    public ImageView themeToggle;



    public ConnectButton ringView;

    public ConnectPanel connectButton;
    public TimerView addTimeButton;
    public ScreenItemView statsPanel;
    public ServerListView serverList;
    public ReferralPanel premiumPanel;
    public HintBubbleView noticeBar;

    /**
     * Registers this screen with the dispatcher under the seven ids that onResult handles, then
     * the activity-action receiver, the network state and traffic listeners and the connectivity
     * receiver. The work runs under the instance lock, the same lock onDestroy takes to undo it,
     * so registration and removal cannot interleave.
     */
    @Override
    public final boolean onCreate() {
        if (currentServer == null) currentServer = new ConfigEntry();
        synchronized (this) {
            CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_7, this);
            CallbackDispatcher.getInstance().register(0, this);
            CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_2, this);
            CallbackDispatcher.getInstance().register(1, this);
            CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_3, this);
            CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_5, this);
            CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_6, this);
            // From Android 13 (TIRAMISU) the registration goes through a helper; earlier versions
            // call registerReceiver directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                com.v2ray.ang.service.ChannelsAndReceivers.registerScreenReceiver(ApplicationLoader.appContext, broadcastReceiver,
                        new IntentFilter("com.v2ray.ang.action.activity"));
            } else {
                ApplicationLoader.appContext.registerReceiver(broadcastReceiver,
                        new IntentFilter("com.v2ray.ang.action.activity"));
            }
            // onResume sends the same message 77 again, and onDestroy sends 76 before
            // unregistering anything.
            MessageUtil.INSTANCE.sendMsg2Service(ApplicationLoader.appContext, 77, "");
            connectivityReceiver = new AppBroadcastReceiver();
            connectivityReceiver.target = this;
            NetworkMonitor.registerStateListener(this);
            NetworkMonitor.registerTrafficListener(this);
            ApplicationLoader.appContext.registerReceiver(connectivityReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        return true;
    }

    /**
     * Runs on every return to the screen: re-applies the action bar, keeps the drawer locked shut
     * while the premium or server panel is open, and with false pushes the current service state
     * to the views without decoding the saved blob.
     */
    @Override
    public final void onResume() {
        MessageUtil.INSTANCE.sendMsg2Service(ApplicationLoader.appContext, 77, "");
        setupActionBar();
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(!isServersOpen && !isPremiumOpen ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        loadSavedState(false);
    }

    /**
     * Mirrors onCreate under the same lock; it also unregisters REQUEST_CODE_4, which onCreateView
     * registered for the premium panel rather than for this screen. Any Throwable from removing
     * the network listeners is swallowed so the receivers below are still unregistered.
     */
    @Override
    public final void onDestroy() {
        MessageUtil.INSTANCE.sendMsg2Service(ApplicationLoader.appContext, 76, "");
        synchronized (this) {
            CallbackDispatcher.getInstance().unregister(0);
            CallbackDispatcher.getInstance().unregister(CallbackDispatcher.REQUEST_CODE_2);
            CallbackDispatcher.getInstance().unregister(CallbackDispatcher.REQUEST_CODE_3);
            CallbackDispatcher.getInstance().unregister(CallbackDispatcher.REQUEST_CODE_4);
            CallbackDispatcher.getInstance().unregister(CallbackDispatcher.REQUEST_CODE_5);
            CallbackDispatcher.getInstance().unregister(CallbackDispatcher.REQUEST_CODE_6);
            CallbackDispatcher.getInstance().unregister(CallbackDispatcher.REQUEST_CODE_7);
            CallbackDispatcher.getInstance().unregister(1);
            try {
                NetworkMonitor.unregisterStateListener(this);
                NetworkMonitor.unregisterTrafficListener(this);
            } catch (Throwable ignored) {
            }
            // The receivers registered in onCreate are unregistered and the field is cleared.
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the catch below absorbs that.
                if (connectivityReceiver != null) ApplicationLoader.appContext.unregisterReceiver(connectivityReceiver);
                if (broadcastReceiver != null) ApplicationLoader.appContext.unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            if (connectivityReceiver != null) connectivityReceiver = null;
        }
        // The base-class teardown runs last, after the registrations above have been removed.
        super.onDestroy();
    }

    /**
     * Builds the whole view tree and returns the content frame. The three panels are added to the
     * frame in the order premium, home, servers, followed by the tab bar, so later children draw
     * over earlier ones. After building, it starts the config load, shows the connect prompt if
     * the state allows it, and on first run applies a one-time grant.
     */
    @Override
    public final View onCreateView(Context ctx) {
        setupActionBar();

        // Content frame
        contentFrame = new ScreenLayout(ctx, 1, this);
        fragmentView = contentFrame;

        // Initialize connection ring
        ringView = new ConnectButton(ctx);
        // The ring's paints, bounds and animation values are filled in from here rather than by
        // the view itself; all three progress values start at 1 and loading at false, and
        // onConnectClick and the callback-0 branch of onResult read loading.
        ringView.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringView.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringView.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        ringView.bounds = new RectF();
        ringView.matrix = new Matrix();
        ringView.statusText = "";
        ringView.fadeOut = 1.0f;
        ringView.progress = 1.0f;
        ringView.connectedProgress = 1.0f;
        ringView.loading = false;
        ringView.gradient = new LinearGradient(0.0f, 0.0f, UiUtils.dp(200.0f), 0.0f,
                new int[]{-4507167, -10268699, -11811093},
                null, Shader.TileMode.CLAMP);
        // Screens with density below 2.8 get the 14 dp stroke and 20 dp text; denser screens get
        // 12.5 dp and 18 dp. The same 2.8 threshold picks sizes for the timer button, premium
        // cells and helper text further down.
        ringView.ringPaint.setStrokeWidth(UiUtils.dp(UiUtils.density < 2.8f ? 14.0f : 12.5f));
        ringView.ringPaint.setStyle(Paint.Style.STROKE);
        ringView.ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringView.progressPaint.setStrokeWidth(UiUtils.dp(UiUtils.density < 2.8f ? 14.0f : 12.5f));
        ringView.progressPaint.setStyle(Paint.Style.STROKE);
        ringView.progressPaint.setStrokeCap(Paint.Cap.ROUND);
        ringView.textPaint.setColor(Theme.getColor("connection_hint"));
        ringView.textPaint.setTextSize(UiUtils.dp(UiUtils.density < 2.8f ? 20.0f : 18.0f));
        ringView.icon = AppCompatResources.getDrawable(ctx, R.drawable.ic_lighting);
        ringView.icon.setColorFilter(new PorterDuffColorFilter(-2565928, PorterDuff.Mode.MULTIPLY));
        ringView.setWillNotDraw(false);
        ringView.statusText = "";

        // Main panel
        mainPanel = new ConnectionPanelLayout(this, ctx, 1);

        // App title in content area
        titleText = new TextView(ctx);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        titleText.setText("Delight VPN");
        titleText.setTextColor(Theme.getColor("actionbar_title"));
        titleText.setTypeface(UiUtils.getTypeface());
        // The -1 and -2 passed to these layout helpers are the values of MATCH_PARENT and
        // WRAP_CONTENT.
        mainPanel.addView(titleText, AppUtils.createFrame(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        // Theme toggle button
        themeToggle = new ImageView(ctx);
        // The icon offers the opposite theme: the night icon while the day theme is active, the
        // day icon otherwise.
        themeToggle.setImageResource(Theme.dayTheme ? R.drawable.ic_night : R.drawable.ic_day);
        themeToggle.setBackgroundDrawable(UiUtils.createRipple(0x0F000000, 1));
        themeToggle.setOnClickListener(new androidx.navigation.ViewClickListeners(this, 2));
        mainPanel.addView(themeToggle, AppUtils.createFrame(28, 28, Gravity.TOP | Gravity.RIGHT));


        // Add ring to main panel
        mainPanel.addView((View) ringView, AppUtils.createFrame(-1, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        // Connect button
        connectButton = new ConnectPanel(ctx);
        connectButton.bounds = new RectF();
        connectButton.setOrientation(LinearLayout.VERTICAL);
        connectButton.titleView = new AnimatedTextView(ctx);
        connectButton.titleView.setTextColor(Theme.getColor("connection_hint"));
        connectButton.addView((View) connectButton.titleView, AppUtils.createLinear(-1, -2, Gravity.CENTER));
        connectButton.subtitleView = new AnimatedTextView(ctx);
        connectButton.subtitleView.setTextColor(Theme.getColor("location_text"));
        connectButton.addView((View) connectButton.subtitleView, AppUtils.createLinearWithMargins(-1, -2, Gravity.CENTER, 0, 3, 0, 0));
        // A LinearLayout skips onDraw by default; setWillNotDraw(false) lets this panel draw its
        // own content.
        connectButton.setWillNotDraw(false);
        connectButton.setTexts(StringLocalizer.getInstance().getString2(R.string.TapToConnect, "TapToConnect"), "", false);
        connectButton.clickListener = new SettingsCallback(this);
        mainPanel.addView((View) connectButton, AppUtils.createFrame(-1, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        // Add ring listener
        ringView.setOnDelegate(new CallbackDispatcher(this));

        // Add time countdown timer (hidden initially)
        addTimeButton = new TimerView(ctx, UiUtils.displaySize.x);
        // Starts transparent and GONE, so it takes no space until something else reveals it; the
        // time-grant code calls onAttachedToWindow on it directly after a new config is applied.
        addTimeButton.setAlpha(0.0f);
        addTimeButton.setVisibility(View.GONE);
        addTimeButton.setTag(1);
        addTimeButton.setText(StringLocalizer.getInstance().getString2(R.string.AddTime2, "AddTime2"));
        mainPanel.addView((View) addTimeButton,
                AppUtils.createFrame(-1, UiUtils.density < 2.8f ? 50 : 48, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        // Hand the add-time button to the host activity
        MainActivity mainActivity = (MainActivity) getParentActivity();
        if (mainActivity != null) {
            mainActivity.splashView = addTimeButton;
            if (addTimeButton != null)
                addTimeButton.setOnClick(new MainActivityCallback(mainActivity));
        }

        // Stats panel
        statsPanel = new ScreenItemView(ctx, 2);
        UiUtils.checkDisplaySize();
        // The first stats view, built with true, is kept as payload and the second, built with
        // false, as target; onTraffic and the disconnect callback post their updates to this
        // panel.
        TrafficStatsView downloadView = new TrafficStatsView(ctx, true);
        statsPanel.payload = downloadView;
        statsPanel.addView((View) downloadView, AppUtils.createFrameSize(150, -1.0f));
        statsPanel.addView((View) (statsPanel.target = new TrafficStatsView(ctx, false)), AppUtils.createFrameSize(150, -1.0f));
        statsPanel.setWillNotDraw(false);
        mainPanel.addView((View) statsPanel, AppUtils.createFrame(-1, 90, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        // Servers panel
        settingsPanel = new ConnectionPanelLayout(this, ctx, 2);

        // Server list with search bar
        serverList = new ServerListView(this, ctx);
        settingsPanel.addView((View) serverList, AppUtils.createFrameSize(-1, -1.0f));

        // Premium panel
        premiumContainer = new ConnectionPanelLayout(this, ctx, 0);

        // Create premium panel
        premiumPanel = new ReferralPanel(ctx, 0);
        // The messaging token is fetched only when the referral panel has none stored; any
        // Throwable is swallowed so the screen still builds.
        try {
            if (!ReferralPanel.hasPushToken()) {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(app.ads.CallbackSelector.tokenListener);
            }
        } catch (Throwable ignored) {
        }
        // The premium panel itself receives REQUEST_CODE_4 callbacks; onDestroy removes that
        // registration together with this screen's.
        CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_4, premiumPanel);
        premiumPanel.presenter = new ScreenLayout(ctx, 5, premiumPanel);
        premiumPanel.addView(premiumPanel.presenter, AppUtils.createFrameSize(-1, -1.0f));

        premiumPanel.titleText = new TextView(ctx);
        premiumPanel.titleText.setTypeface(UiUtils.getTypeface());
        premiumPanel.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        premiumPanel.titleText.setTextColor(Theme.getColor("premium_title"));
        premiumPanel.titleText.setText(StringLocalizer.getInstance().getString2(R.string.Premium, "Premium"));
        premiumPanel.presenter.addView(premiumPanel.titleText, AppUtils.createFrame(-2, -2, Gravity.LEFT));

        premiumPanel.totalInvitesText = new TextView(ctx);
        premiumPanel.totalInvitesText.setTypeface(UiUtils.getTypeface());
        premiumPanel.totalInvitesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        premiumPanel.totalInvitesText.setTextColor(Theme.getColor("premium_title"));
        String invitesFormat = StringLocalizer.getInstance().getString2(R.string.TotalInvites, "TotalInvites");
        // String.format fills the count into the localized text, and 0 is shown at build time.
        premiumPanel.totalInvitesText.setText(String.format(invitesFormat, 0));
        premiumPanel.presenter.addView(premiumPanel.totalInvitesText, AppUtils.createFrame(-2, -2, Gravity.RIGHT));

        premiumPanel.scrollView = new ScrollView(ctx);
        premiumPanel.scrollView.setVerticalScrollBarEnabled(false);
        premiumPanel.presenter.addView(premiumPanel.scrollView, AppUtils.createFrameSize(-1, -1.0f));

        premiumPanel.container = new LinearLayout(ctx);
        premiumPanel.container.setOrientation(LinearLayout.VERTICAL);
        premiumPanel.scrollView.addView(premiumPanel.container, AppUtils.createMarginParams(-1, -1.0f, Gravity.TOP | Gravity.LEFT,
                20.0f, 0.0f, 20.0f, 0.0f));

        // Premium helper cell
        EndIconView helperCell = new EndIconView(ctx);
        helperCell.iconDrawable = AppCompatResources.getDrawable(ctx, R.drawable.feeling_lucky);

        LinearLayout helperColumn = new LinearLayout(ctx);
        helperColumn.setOrientation(LinearLayout.VERTICAL);
        helperColumn.setWillNotDraw(false);
        // StringLocalizer.langChanged moves the column to the right side; the next blocks use the
        // same flag to mirror gravity and the 37-unit leading margin.
        helperCell.addView(helperColumn, AppUtils.createFrame(-2, -2, (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER));

        helperCell.primaryText = new TextView(ctx);
        helperCell.primaryText.setGravity(Gravity.LEFT);
        helperCell.primaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        helperCell.primaryText.setTypeface(Typeface.DEFAULT_BOLD);
        helperCell.primaryText.setTextColor(Theme.getColor("actionbar_title"));
        helperCell.primaryText.setText(StringLocalizer.getInstance().getString2(R.string.PremiumHelperTitle, "PremiumHelperTitle"));
        boolean rtl = StringLocalizer.langChanged;
        helperColumn.addView(helperCell.primaryText, AppUtils.createLinearWithMargins(-2, -2, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, rtl ? 0 : 37, 0, rtl ? 37 : 0, 0));

        // Recalculate top margin for title
        TextPaint tp = helperCell.primaryText.getPaint();
        // The top margin centres one line of text in a 39 dp band: if UiUtils.dp(39) gives 117 and
        // the text height is 48, the margin is (117 - 48) / 2 = 34.5, truncated to 34.
        int textHeight = (int) (tp.descent() - tp.ascent());
        ((ViewGroup.MarginLayoutParams) helperCell.primaryText.getLayoutParams()).topMargin = (int) ((UiUtils.dp(39.0f) - textHeight) / 2.0f);

        helperCell.anchorView = new TextView(ctx);
        helperCell.anchorView.setText(StringLocalizer.getInstance().getString2(R.string.PremiumHelperDescription, "PremiumHelperDescription"));
        helperCell.anchorView.setTextColor(Theme.getColor("actionbar_title"));
        helperCell.anchorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.density < 2.8f ? 15.0f : 14.0f);
        helperCell.anchorView.setTypeface(UiUtils.getTypeface());
        helperColumn.addView(helperCell.anchorView, AppUtils.createLinearWithMargins(-2, -2, (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 5, 8, 0, 0));

        helperCell.setWillNotDraw(false);
        premiumPanel.container.addView(helperCell, AppUtils.createLinear(-1, -2, Gravity.TOP | Gravity.LEFT));
        int addTypeValue = 0;
        // The user config is Base64 text (flag 0 is DEFAULT) that is decrypted in place in native
        // memory; the decrypted buffer begins with an int that fromBuffer takes as its second
        // argument. Any exception, or a null record, leaves addTypeValue at 0.
        if (TextUtils.isEmpty(AppConfig.userConfig) == false) {
            byte[] decodedUserConfig = Base64.decode(AppConfig.userConfig, 0);
            try {
                NativeBuffer decryptBuffer = new NativeBuffer(decodedUserConfig.length);
                decryptBuffer.writeBytes(decodedUserConfig);
                ConnectionsManager.native_decrypt(decryptBuffer.address);
                NativeBuffer resultBuf = NativeBuffer.wrap(decryptBuffer.address);
                RouteRecord pf = RouteRecord.fromBuffer(resultBuf, resultBuf.readInt());
                if (pf != null) {
                    // Map plan type: 0=1 month, 1=3 months, 2=6 months, 3=1 year
                    addTypeValue = pf.routeId == 0 ? 0 : (pf.routeId == 1 ? 1 : (pf.routeId == 2 ? 2 : (pf.routeId >= 3 ? 3 : 0)));
                }
            } catch (Exception e) {
                addTypeValue = 0;
            }
        }
        // Four plan cells are built in order; each gets a duration label and a price-and-invite
        // label, and the cell whose index equals addTypeValue gets true as the third setLabels
        // argument. The first cell has a 20-unit top margin, the rest 18.
        premiumPanel.cells = new InviteButton[4];
        for (int cellIdx = 0; cellIdx < premiumPanel.cells.length; cellIdx++) {
            premiumPanel.cells[cellIdx] = new InviteButton(ctx, UiUtils.displaySize.x);
            premiumPanel.cells[cellIdx].setOnClick(new androidx.navigation.ui.ScreenListeners(premiumPanel, ctx, 25));
            if (cellIdx == 0) {
                premiumPanel.cells[cellIdx].setLabels(UiUtils.replaceTags("//1//Month", false),
                        UiUtils.replaceTags("**     9.99$**\n//1//invite", true), cellIdx == addTypeValue);
            } else if (cellIdx == 1) {
                premiumPanel.cells[cellIdx].setLabels(UiUtils.replaceTags("//3//Month", false),
                        UiUtils.replaceTags("**     19.99$**\n//2//invite", true), cellIdx == addTypeValue);
            } else if (cellIdx == 2) {
                premiumPanel.cells[cellIdx].setLabels(UiUtils.replaceTags("//6//Month", false),
                        UiUtils.replaceTags("**     35.99$**\n//3//invite", true), cellIdx == addTypeValue);
            } else if (cellIdx == 3) {
                premiumPanel.cells[cellIdx].setLabels(UiUtils.replaceTags("//12//Month", false),
                        UiUtils.replaceTags("**     59.99$**\n//5//invite", true), cellIdx == addTypeValue);
            }
            premiumPanel.container.addView(premiumPanel.cells[cellIdx],
                    AppUtils.createLinearWithMargins(-1, UiUtils.density < 2.8f ? 57 : 50, Gravity.TOP | Gravity.LEFT,
                            0, cellIdx == 0 ? 20 : 18, 0, 0));
        }

        // Add the spinner loading overlay (on top of the entire premium panel)
        premiumPanel.hintView = new SpinnerTextView(ctx, true);
        // hintPending records that the overlay is still up; its 0.9 alpha lets the panel
        // underneath show through slightly.
        premiumPanel.hintView.showText("Please wait...", true);
        premiumPanel.hintView.setAlpha(0.9f);
        premiumPanel.hintView.setVisibility(View.VISIBLE);
        premiumPanel.hintPending = true;
        premiumPanel.presenter.addView(premiumPanel.hintView, AppUtils.createFrameSize(-1, -1.0f));

        // Add premium panel to its container
        premiumContainer.addView(premiumPanel, AppUtils.createFrameSize(-1, -1.0f));

        // Notice bar
        noticeBar = new HintBubbleView(ctx);
        noticeBar.setVisibility(View.VISIBLE);
        // The notice bar lives in the home panel with 17-unit side margins; showNoNetwork anchors
        // and shows it.
        mainPanel.addView((View) noticeBar, AppUtils.createMarginParams(-1, -2.0f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 17.0f, 0.0f, 17.0f, 0.0f));

        // Assemble stacked panels
        EmptyStateFrame[] allPanels = new EmptyStateFrame[3];
        for (int panelIdx = 0; panelIdx < allPanels.length; panelIdx++) {
            allPanels[panelIdx] = new EmptyStateFrame(ctx, 0);
            if (panelIdx == 0) {
                allPanels[panelIdx] = premiumContainer;
                allPanels[panelIdx].setVisibility(View.GONE);
                allPanels[panelIdx].setX(-UiUtils.displaySize.x);
            } else if (panelIdx == 1) {
                allPanels[panelIdx] = mainPanel;
            } else if (panelIdx == 2) {
                allPanels[panelIdx] = settingsPanel;
                allPanels[panelIdx].setVisibility(View.GONE);
                allPanels[panelIdx].setX(UiUtils.displaySize.x);
            }
            contentFrame.addView(allPanels[panelIdx], AppUtils.createFrameSize(-1, -1.0f));
        }

        // Tab bar at the bottom
        tabBar = new TabBarView(ctx);
        tabBar.bounds = new RectF();
        tabBar.tabs = new ArrayList();
        // Index 1 is the home tab, the middle of three; the numeric RouteAdapter argument below
        // counts 0, 1, 2 in the same premium, home, servers order as the panels.
        tabBar.selectedIndex = 1;
        tabBar.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tabBar.paint.setStyle(Paint.Style.FILL);
        tabBar.paint.setColor(Theme.getColor("tabs_background"));
        tabBar.paint.setShadowLayer(UiUtils.dp(6.0f), 0.0f, 0.0f, Theme.getColor("tabs_shadows"));
        tabBar.setWillNotDraw(false);
        tabBar.removeAllViews();
        for (int tabIdx = 0; tabIdx < 3; tabIdx++) {
            StringLocalizer strLoc = StringLocalizer.getInstance();
            RouteAdapter tabItem = null;
            if (tabIdx == 0) {
                tabItem = new RouteAdapter(ctx, strLoc.getString2(R.string.PremiumTab, "PremiumTab"), 0, R.drawable.menu_premium, false);
            } else if (tabIdx == 1) {
                // Only the home tab is created with true as its last argument, matching the
                // initial selection.
                tabItem = new RouteAdapter(ctx, strLoc.getString2(R.string.HomeTab, "HomeTab"), 1, R.drawable.menu_home, true);
            } else {
                tabItem = new RouteAdapter(ctx, strLoc.getString2(R.string.ServersTab, "ServersTab"), 2, R.drawable.menu_servers, false);
            }

            if (tabBar.tabs == null) {
                tabBar.tabs = new ArrayList();
            }
            tabBar.tabs.add(tabItem);
        }

        // Build the tab bar container and add views
        Context ctx3 = tabBar.getContext();
        LinearLayout tabContainer = new LinearLayout(ctx3);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.addView(tabContainer, AppUtils.createFrame(-2, -2, Gravity.CENTER));
        for (int tabIdx3 = 0; tabIdx3 < tabBar.tabs.size(); tabIdx3++) {
            RouteAdapter tabView = (RouteAdapter) tabBar.tabs.get(tabIdx3);
            tabView.setOnClickListener(new androidx.navigation.ui.BottomTabClickListener(tabBar, tabView, 2));
            tabContainer.addView(tabView, AppUtils.createLinear(-2, -2, Gravity.CENTER));
        }

        tabBar.setOnItemTabSelected(new SettingsCallback(this));
        contentFrame.addView((View) tabBar, AppUtils.createFrame(-1, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // Init UI state
        connectIfReady();
        // The connect prompt is shown only when connected at level 0 or 1.
        updateConnectionStatus(ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTED && connectionLevel < 2, false);

        // First-run time grant
        if (AppConfig.firstTimeRun) {
            // Runs once: the flag is cleared and saved before anything else. skipOpenAdLoad is set
            // 300,000 ms (five minutes) ahead both in memory and under skipOpenAdLoad2 in
            // preferences, where commit writes synchronously.
            AppConfig.firstTimeRun = false;
            AppConfig.savePreferences();
            long grantDelay = AppConfig.skipOpenAdLoad = System.currentTimeMillis() + 300000L;
            SharedPreferences grantPrefs = ApplicationLoader.appContext.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor grantEditor = grantPrefs.edit();
            grantEditor.putLong("skipOpenAdLoad2", grantDelay);
            grantEditor.commit();
            configTime = ConnectionsManager.native_getCurrentTime(false);
            int currentTime = ConnectionsManager.native_getCurrentTime(true);
            // The grant is pushed only when the native clock read with true has reached
            // configTime. Unlike the grants in onResult and onConnectClick, minor is a fixed 3600
            // ahead instead of randomInt(7, 13) * 60, and enabled is left at its default.
            if (currentTime >= configTime) {
                try {
                    IntTriple timeGrant = new IntTriple();
                    timeGrant.minor = currentTime + 3600;
                    timeGrant.major = AppConfig.additionTime;
                    NativeBuffer grantBuf = new NativeBuffer(timeGrant.size());
                    timeGrant.write(grantBuf);
                    ConnectionsManager.native_applyNewConfig(grantBuf.address, 2);
                    configApplied = true;
                    if (addTimeButton != null) addTimeButton.onAttachedToWindow();
                } catch (Exception e) {}
            }
        }
        return fragmentView;
    }

    /**
     * Does nothing until the host layout has an action bar. animateIcon gets true whenever the
     * premium or server panel is open, and the bar is made transparent over the screen's own
     * background.
     */
    public final void setupActionBar() {
        HostActivity parent = parentLayout;
        if (parent != null && parent.actionBar != null) {
            parent.actionBar.setTitle("");
            parent.actionBar.initMenuButton();
            parent.actionBar.animateIcon(isServersOpen || isPremiumOpen);
            parent.actionBar.setColors(Theme.getColor("actionbar_title"), Theme.getColor("actionbar_title"));
            if (parent.actionBar.getBackButton() != null) parent.actionBar.setAlpha(1.0f);
            parent.actionBar.setBackgroundColor(Color.TRANSPARENT);
            parent.actionBar.setOnMenuItemClickListener(new SettingsCallback(this));
        }
    }

    /**
     * With forceRestore true, decodes the blob that startVpn wrote, falling back to the AppStatus
     * preference when the in-memory copy is empty, and restores statics from it; with false, as
     * onResume and the REQUEST_CODE_6 callback pass, it only pushes the current service state to
     * the views.
     */
    @SuppressWarnings("ALL")
    public final void loadSavedState(boolean forceRestore) {
        if (forceRestore) {
            if (TextUtils.isEmpty(AppConfig.appStatus)) {
                SharedPreferences statePrefs = ApplicationLoader.appContext.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
                AppConfig.appStatus = statePrefs.getString("AppStatus", "");
            }
            byte[] stateData = Base64.decode(AppConfig.appStatus, Base64.DEFAULT);
            ConfigWriter stateReader = new ConfigWriter(0);
            stateReader.inputStream = new ByteArrayInputStream(stateData);
            stateReader.dataInput = new DataInputStream(stateReader.inputStream);
            int selectedId = stateReader.readInt32();
            // An id of -1 means no saved server; the method returns before any other field is read
            // and before the view state below is applied.
            if (selectedId == -1) return;
            selectedServerId = selectedId;
            int savedState = stateReader.readInt32();
            // The boolean is stored as a magic value
            boolean vpnStarting = stateReader.readInt32() == -1720552011;
            long connectTime = 0;
            long readTime = 0;
            int i = 0;
            // Reads the connect time as eight bytes, least significant first: the bytes 10 27 00
            // 00 00 00 00 00 in hex give 0x2710, which is 10000. An exception ends the loop early
            // and leaves connectTime at 0, since it is assigned only after all eight bytes.
            while (true) {
                if (i >= 8) {
                    connectTime = readTime;
                    break;
                }
                try {
                    readTime |= ((long) stateReader.dataInput.read()) << (i * 8);
                    i++;
                } catch (Exception e) { break; }
            }
            ApplicationLoader.lastConnectTime = connectTime;
            connectionLevel = stateReader.readInt32();
            String serverUrl = "";
            try {
                // The key string is a length-prefixed byte run padded to a 4-byte boundary. A
                // first byte below 254 is the length itself; 254 or more means the next three
                // bytes hold it, least significant first. For a 10-byte url, 1 + 10 = 11 bytes are
                // read and one padding byte brings the total to 12. Any failure keeps the empty
                // string.
                int len = stateReader.dataInput.read();
                int headerLen = 1;
                if (len >= 254) {
                    len = stateReader.dataInput.read() | (stateReader.dataInput.read() << 8) | (stateReader.dataInput.read() << 16);
                    headerLen = 4;
                }
                byte[] urlBytes = new byte[len];
                stateReader.dataInput.read(urlBytes);
                int totalRead = len + headerLen;
                while (totalRead % 4 != 0) {
                    stateReader.dataInput.read();
                    totalRead++;
                }
                serverUrl = new String(urlBytes, "UTF-8");
            } catch (Exception e2) {}
            currentServerKey = serverUrl;
            // Decoding repeats on every forced call and keeps overwriting selectedServerId,
            // connectionLevel, lastConnectTime and currentServerKey, but only the first call per
            // instance applies the saved service state and server below.
            if (restored) return;
            restored = true;
            // Any saved state other than STATE_DISCONNECTED counts as a switch still in progress.
            isPendingSwitch = savedState != ConnectionsManager.STATE_DISCONNECTED;
            ApplicationLoader.serviceState = savedState;
            ApplicationLoader.vpnStarting = vpnStarting;
            wasRestored = true;

            // Restore the saved server
            ConfigEntry saved = (ConfigEntry) ConnectionsManager.servers.get(selectedId);
            // If the saved id is no longer in the server map, a placeholder rebuilt from the saved
            // id, level and key stands in, so currentServer is non-null after this block.
            currentServer = saved;
            if (saved == null) {
                currentServer = new ConfigEntry();
                currentServer.kind = selectedServerId;
                currentServer.flags = connectionLevel;
                currentServer.url = currentServerKey;
            }
        }

        // Apply current service state
        if (ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTED) {
            // Connected: the connect prompt appears only for a level below 1, the ring moves to
            // state 2 and speed polling starts. These restore paths pass true as the third
            // setConnectionState argument, while the connect and teardown paths pass false.
            if (connectionLevel < 1) updateConnectionStatus(true, true);
            setConnectionState(2, false, true);
            V2RayServiceManager.INSTANCE.startSpeed();
        } else {
            if (ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTING) {
                setConnectionState(1, false, true);
            } else {
                // STATE_FINDING_SERVER shows state 5, STATE_BLOCKED shows state 8, and any other state shows
                // disconnected (3).
                setConnectionState(ApplicationLoader.serviceState == ConnectionsManager.STATE_FINDING_SERVER ? 5 : (ApplicationLoader.serviceState == ConnectionsManager.STATE_BLOCKED ? 8 : 3), false, true);
            }
            updateConnectionStatus(false, false);
        }
    }

    /**
     * Closes the innermost layer first: an open drawer, then the premium panel, then the server
     * panel; only on the home panel does it send the task to the background. Every path returns
     * false.
     */
    @Override
    public final boolean onBackPressed() {
        if (drawerLayout != null && drawerLayout.isOpen()) {
            drawerLayout.closeDrawer(Gravity.START);
            return false;
        }
        if (isPremiumOpen) {
            slideMainPanel(false, null);
            return false;
        }
        if (isServersOpen) {
            // Search mode is left and the list refreshed before the slide back, so the panel
            // returns without its search state; DelayedAction 17 is handed to the slide as its
            // completion and DelayedAction 18 runs after 150 ms.
            serverList.searchMode = false;
            serverList.refreshItems();
            slidePanel(new DelayedAction(this, 17), false);
            UiUtils.postDelayed(new DelayedAction(this, 18), 150L);
            return false;
        }
        if (getParentActivity() != null) getParentActivity().moveTaskToBack(true);
        return false;
    }

    /**
     * Moves the server panel in from the right when toServers is true, or back out, while the
     * panel in view (premium if open, otherwise home) moves to or from one screen width on the
     * left. Start positions are set before animating, so the incoming panel begins off screen. All
     * animators play together for 350 ms, and TransitionEndListener, created with mode 0, receives
     * onComplete for when the set ends.
     */
    public final void slidePanel(Runnable onComplete, boolean toServers) {
        if (drawerAnimator != null && drawerAnimator.isRunning()) return;
        if (drawerLayout != null) drawerLayout.setDrawerLockMode(toServers ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        // tabBar.updateSelection runs only when leaving the server panel, before the animation
        // starts.
        if (!toServers & (tabBar != null)) tabBar.updateSelection();
        if (toServers) {
            // A hardware layer keeps the translation animation cheap.
            settingsPanel.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            settingsPanel.setX(UiUtils.displaySize.x);
            settingsPanel.setVisibility(View.VISIBLE);
        } else if (isPremiumOpen) {
            premiumContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            premiumContainer.setX(-UiUtils.displaySize.x);
            premiumContainer.setVisibility(View.VISIBLE);
        } else {
            mainPanel.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mainPanel.setX(-UiUtils.displaySize.x);
            mainPanel.setVisibility(View.VISIBLE);
        }
        if (parentLayout != null && parentLayout.actionBar != null) parentLayout.actionBar.animateIcon(toServers);
        drawerAnimator = new AnimatorSet();
        drawerAnimator.addListener(new TransitionEndListener(this, toServers, onComplete, 0));
        ArrayList<Animator> animators = new ArrayList<>();
        if (toServers) {
            if (isPremiumOpen) {
                animators.add(ObjectAnimator.ofFloat(premiumContainer, View.TRANSLATION_X, -UiUtils.displaySize.x));
            } else {
                animators.add(ObjectAnimator.ofFloat(mainPanel, View.TRANSLATION_X, -UiUtils.displaySize.x));
            }
            animators.add(ObjectAnimator.ofFloat(settingsPanel, View.TRANSLATION_X, 0.0f));
            // The action bar's back button fades out when the server panel comes in and fades from
            // 0 back to 1 when it leaves.
            if (parentLayout != null && parentLayout.actionBar != null && parentLayout.actionBar.getBackButton() != null)
                animators.add(ObjectAnimator.ofFloat(parentLayout.actionBar.getBackButton(), View.ALPHA, 0.0f));
        } else {
            if (isPremiumOpen) {
                animators.add(ObjectAnimator.ofFloat(premiumContainer, View.TRANSLATION_X, 0.0f));
            } else {
                animators.add(ObjectAnimator.ofFloat(mainPanel, View.TRANSLATION_X, 0.0f));
            }
            animators.add(ObjectAnimator.ofFloat(settingsPanel, View.TRANSLATION_X, UiUtils.displaySize.x));
            if (parentLayout != null && parentLayout.actionBar != null && parentLayout.actionBar.getBackButton() != null)
                animators.add(ObjectAnimator.ofFloat(parentLayout.actionBar.getBackButton(), View.ALPHA, 0.0f, 1.0f));
        }
        drawerAnimator.playTogether(animators);
        drawerAnimator.setDuration(350L);
        drawerAnimator.setInterpolator(interpolator);
        drawerAnimator.start();
    }

    /**
     * Mirror of slidePanel for the premium panel, which enters from the left: it starts at minus
     * one screen width and animates to 0, while the panel in view (servers if open, otherwise
     * home) moves to plus one width. Closing reverses this and brings the panel that was in view
     * back from the right. TransitionEndListener gets mode 1 here, against 0 in slidePanel.
     */
    public final void slideMainPanel(boolean toPremium, DelayedAction onComplete) {
        if (drawerAnimator != null && drawerAnimator.isRunning()) return;
        if (drawerLayout != null) drawerLayout.setDrawerLockMode(toPremium ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        if (!toPremium & (tabBar != null)) tabBar.updateSelection();

        if (toPremium) {
            premiumContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            premiumContainer.setX(-UiUtils.displaySize.x);
            premiumContainer.setVisibility(View.VISIBLE);
        } else if (isServersOpen) {
            settingsPanel.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            settingsPanel.setX(UiUtils.displaySize.x);
            settingsPanel.setVisibility(View.VISIBLE);
        } else {
            mainPanel.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mainPanel.setX(UiUtils.displaySize.x);
            mainPanel.setVisibility(View.VISIBLE);
        }

        if (parentLayout != null && parentLayout.actionBar != null) parentLayout.actionBar.animateIcon(toPremium);
        drawerAnimator = new AnimatorSet();
        drawerAnimator.addListener(new TransitionEndListener(this, toPremium, onComplete, 1));
        ArrayList<Animator> animators = new ArrayList<>();

        if (toPremium) {
            if (isServersOpen) {
                animators.add(ObjectAnimator.ofFloat(settingsPanel, View.TRANSLATION_X, UiUtils.displaySize.x));
                if (parentLayout != null && parentLayout.actionBar != null && parentLayout.actionBar.getBackButton() != null)
                    animators.add(ObjectAnimator.ofFloat(parentLayout.actionBar.getBackButton(), View.ALPHA, 0.0f, 1.0f));
            } else {
                animators.add(ObjectAnimator.ofFloat(mainPanel, View.TRANSLATION_X, UiUtils.displaySize.x));
            }
            if (parentLayout != null && parentLayout.actionBar != null && parentLayout.actionBar.getBackButton() != null)
                animators.add(ObjectAnimator.ofFloat(parentLayout.actionBar.getBackButton(), View.ALPHA, 0.0f));
            animators.add(ObjectAnimator.ofFloat(premiumContainer, View.TRANSLATION_X, 0.0f));
        } else {
            if (isServersOpen) {
                animators.add(ObjectAnimator.ofFloat(settingsPanel, View.TRANSLATION_X, 0.0f));
            } else {
                animators.add(ObjectAnimator.ofFloat(mainPanel, View.TRANSLATION_X, 0.0f));
            }
            if (parentLayout != null && parentLayout.actionBar != null && parentLayout.actionBar.getBackButton() != null)
                animators.add(ObjectAnimator.ofFloat(parentLayout.actionBar.getBackButton(), View.ALPHA, 0.0f, 1.0f));
            animators.add(ObjectAnimator.ofFloat(premiumContainer, View.TRANSLATION_X, -UiUtils.displaySize.x));
        }

        drawerAnimator.playTogether(animators);
        drawerAnimator.setDuration(350L);
        drawerAnimator.setInterpolator(interpolator);
        drawerAnimator.start();
    }

    /**
     * Speeds are formatted fresh on each call while byte counts accumulate into the running
     * totals; nothing is counted while not connected. The view update is posted through
     * runOnUIThread instead of touching statsPanel here.
     */
    @Override
    public final void onTraffic(long downSpeed, long upSpeed, long downBytes, long upBytes) {
        // Traffic is shown only while connected (speed polling starts there).
        if (statsPanel != null && ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTED) {
            String upSpeedText = UiUtils.formatSpeed(upSpeed);
            String downSpeedText = UiUtils.formatSpeed(downSpeed);
            String upText = totalUpText = UiUtils.formatSize(totalUpBytes += upBytes);
            String downText = totalDownText = UiUtils.formatSize(totalBytes += downBytes);
            UiUtils.runOnUIThread(new com.google.android.exoplayer2.source.TrafficStatsUpdate(statsPanel, false, downSpeedText, downText, upSpeedText, upText));
        }
    }

    /**
     * Ignored while offline. When the chosen entry had a tag (vpnStarting), the view follows
     * ApplicationLoader.serviceState the same way loadSavedState does, with a connecting label
     * added; otherwise the network level is handed to a UI task. The second updateConnectionStatus
     * argument is true here, where loadSavedState passes false.
     */
    @Override
    public final void onStatusIntent(String networkType, ConnectionLevel level, Intent intent) {
        if (!ApplicationLoader.isNetworkOnline()) return;
        if (ApplicationLoader.vpnStarting) {
            if (ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTED) {
                if (connectionLevel < 1) updateConnectionStatus(true, true);
                setConnectionState(2, false, true);
                V2RayServiceManager.INSTANCE.startSpeed();
            } else {
                if (ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTING) {
                    setConnectionState(1, false, true);
                    if (connectButton != null) connectButton.setTexts(StringLocalizer.getInstance().getString2(R.string.Connecting, "Connecting"), "", false);
                } else {
                    setConnectionState(ApplicationLoader.serviceState == ConnectionsManager.STATE_FINDING_SERVER ? 5 : (ApplicationLoader.serviceState == ConnectionsManager.STATE_BLOCKED ? 8 : 3), false, true);
                }
                updateConnectionStatus(false, true);
            }
        } else {
            UiUtils.runOnUIThread(new androidx.browser.trusted.ArgumentTasks(this, level, 22));
        }
    }

    /**
     * Handles the seven dispatcher ids this screen registered in onCreate; any other id falls
     * through with no effect.
     */
    @Override
    public final void onResult(int callbackId, Object... args) {
        // Disconnect: tears down much like resetConnection but keeps currentServerKey, clears the
        // stats view by posting empty strings, stops the service and posts DelayedAction 14.
        if (callbackId == CallbackDispatcher.REQUEST_CODE_2) { // VPN disconnected
            isLoading = false;
            ApplicationLoader.serviceState = ConnectionsManager.STATE_DISCONNECTED;
            connectionLevel = -1;
            isPendingSwitch = false;
            if (statsPanel != null) UiUtils.runOnUIThread(new com.google.android.exoplayer2.source.TrafficStatsUpdate(statsPanel, true, "", "", "", ""));
            ApplicationLoader.vpnStarting = false;
            isStopped = true;
            isConnectRequested = false;
            ConnectionsManager.busy = true;
            isBusy = false;
            if (hostActivity != null) ((MainActivity) hostActivity).disconnectVpn();
            Utils.INSTANCE.stopVService(ApplicationLoader.appContext);
            ApplicationLoader.connectionPending = false;
            isLoading = false;
            UiUtils.runOnUIThread(new DelayedAction(this, 14));
        } else if (callbackId == CallbackDispatcher.REQUEST_CODE_3) {
            // Reconnect request. A time grant is pushed first when the native clock has reached
            // configTime and the free filter is off; minor is set randomInt(7, 13) minutes ahead,
            // so a draw of 9 gives now + 540.
            configTime = ConnectionsManager.native_getCurrentTime(false);
            isStopped = false;
            int currentTimestamp = ConnectionsManager.native_getCurrentTime(true);
            if (currentTimestamp >= configTime && !BaseCountryLayout.useFreeFilter) {
                try {
                    IntTriple timeConfig = new IntTriple();
                    timeConfig.minor = UiUtils.randomInt(7, 13) * 60 + currentTimestamp;
                    timeConfig.major = AppConfig.additionTime;
                    timeConfig.enabled = true;
                    NativeBuffer buffer = new NativeBuffer(timeConfig.size());
                    timeConfig.write(buffer);
                    ConnectionsManager.native_applyNewConfig(buffer.address, 2);
                    configApplied = true;
                    if (addTimeButton != null) addTimeButton.onAttachedToWindow();
                } catch (Exception e) {}
            }

            // args[0] must be a non-null Boolean, since it is unboxed here; true takes the
            // country-less list from getServersByCountry instead of a search by currentServerKey.
            boolean localMode = (Boolean) args[0];
            ArrayList searchResults = TextUtils.isEmpty(currentServerKey) ? null : BaseCountryLayout.searchServers(currentServerKey, !BaseCountryLayout.useFreeFilter, true);
            isStopped = false;
            // With the -1000 marker, a positive delay means no pinged match exists yet: the screen
            // enters the finding state and the find service gets the delay and the matching keys.
            // A delay of 0 connects straight away below.
            long connectDelay = getConnectDelay(currentServerKey, -1000L);
            if (connectDelay > 0L) {
                ArrayList serverKeys = BaseCountryLayout.toServerList(searchResults);
                setConnectionState(5, true, false);
                V2RayServiceManager.INSTANCE.startFindServerService(ApplicationLoader.appContext, connectDelay, serverKeys, localMode, false);
            }
            if (hostActivity != null) ((MainActivity) hostActivity).disconnectVpn();
            if (connectDelay <= 0L) {
                ArrayList<ConfigEntry> servers = localMode ? BaseCountryLayout.getServersByCountry(null, !BaseCountryLayout.useFreeFilter, true) : BaseCountryLayout.searchServers(currentServerKey, !BaseCountryLayout.useFreeFilter, true);
                if (isStopped) return;
                setConnectionState(1, true, false);
                // Candidates are sorted with SortOrders(7) and the first pinged one whose kind
                // differs from selectedServerId is tried; if none qualifies or connectToServer
                // refuses, a random pick from the list built with false as the last argument is
                // tried instead.
                Collections.sort(servers, new com.google.android.exoplayer2.metadata.mp4.SortOrders(7));
                boolean connectedServer = false;
                for (int i = 0; i < servers.size(); i++) {
                    ConfigEntry entry = servers.get(i);
                    if (entry != null && entry.startTime > 0L && selectedServerId != entry.kind) {
                        connectedServer = connectToServer(true, false, true, entry.kind);
                        break;
                    }
                }
                if (!connectedServer) {
                    ArrayList<ConfigEntry> fallbackServers = localMode ? BaseCountryLayout.getServersByCountry(null, !BaseCountryLayout.useFreeFilter, false) : BaseCountryLayout.searchServers(currentServerKey, !BaseCountryLayout.useFreeFilter, false);
                    connectRandomServer(fallbackServers, true, false, false);
                }
            }
        } else if (callbackId == 0) {
            // Refreshes the drawer menu and country list, then updates the ring label through
            // DelayedAction 15: at once when the ring is not loading, otherwise stored as the
            // ring's pendingAction with stopRequested set, and for a determinate ring the progress
            // restarts from 0 at the current time.
            resetNavigationMenu();
            if (serverList != null) serverList.refreshCountries();
            if (ringView != null) {
                DelayedAction labelUpdateTask = new DelayedAction(this, 15);
                ringView.stopRequested = true;
                if (!ringView.loading) {
                    labelUpdateTask.run();
                } else {
                    ringView.pendingAction = labelUpdateTask;
                    if (!ringView.indeterminate) {
                        ringView.progress = 0.0f;
                        ringView.lastFrameTime = System.currentTimeMillis();
                        ringView.progressElapsed = 0L;
                    }
                    ringView.invalidate();
                }
            }
        } else if (callbackId == CallbackDispatcher.REQUEST_CODE_5) { // Refresh drawer menu
            resetNavigationMenu();
        } else if (callbackId == CallbackDispatcher.REQUEST_CODE_6) {
            loadSavedState(false);
        } else if (callbackId == CallbackDispatcher.REQUEST_CODE_7) { // Importing servers
            // Server import: stops the service, forgets the chosen server, resets the connection
            // and puts the ring into loading with an importing label.
            isStopped = true;
            ConnectionsManager.busy = true;
            Utils.INSTANCE.stopVService(ApplicationLoader.appContext);
            currentServerKey = "";
            currentServer = new ConfigEntry();
            resetConnection();
            if (ringView != null) ringView.startLoading(true);
            if (connectButton != null) connectButton.setTexts(StringLocalizer.getInstance().getString2(R.string.ImportingServers, "ImportingServers"), "", true);
        } else if (callbackId == 1) { // Server updated
            // args carry the server id and whether a timer was running; both are unboxed, so both
            // must be present and non-null. The refresh task runs 350 ms after stopV2Service, and
            // when the last chosen entry had no tag the 10-second DelayedAction 16 is armed as
            // pendingTimeout.
            int serverId = (Integer) args[0];
            boolean hadTimer = (Boolean) args[1];
            ConfigEntry updatedServer = (ConfigEntry) ConnectionsManager.servers.get(serverId);
            if (updatedServer != null) {
                Utils utils = Utils.INSTANCE;
                utils.stopV2Service(ApplicationLoader.appContext);
                // State 7 maps to STATE_RECONNECTING, which makes onConnectClick ignore taps until the
                // update settles.
                if (hadTimer) setConnectionState(7, true, false);
                new Timer().schedule(new ServerRefreshTask(this, updatedServer, 1), 350L);
                if (!ApplicationLoader.vpnStarting) {
                    utils.stopVService(ApplicationLoader.appContext);
                    UiUtils.postDelayed(pendingTimeout = new DelayedAction(this, 16), 10000L);
                }
            }
        }
    }

    /**
     * In local mode the config refresh and checkAppConfig run once per process through isInitDone;
     * otherwise every call loads the URL and sends an empty request, both reporting to
     * SettingsCallback.
     */
    public final void connectIfReady() {
        if (isLocalMode) {
            if (!isInitDone) {
                isInitDone = true;
                AppConfigManager.getInstance();
                AppConfigManager.refreshConfig(false);
                checkAppConfig();
            }
        } else {
            ConnectionsManager.native_loadUrl(new SettingsCallback(this));
            StringMessage config = new StringMessage();
            config.text = "";
            ConnectionsManager.getInstance();
            ConnectionsManager.sendRequest(config, new SettingsCallback(this));
        }
    }

    /**
     * Sends a referral check only when both hold: the decoded user record is missing, unreadable
     * or not enabled, and MainActivity has a referrer source. An enabled record or an empty
     * referrer returns early without marking the hint viewed.
     */
    public static void checkAppConfig() {
        boolean shouldRefresh = false;
        if (!TextUtils.isEmpty(AppConfig.userConfig)) {
            byte[] configData = Base64.decode(AppConfig.userConfig, 0);
            try {
                NativeBuffer decryptBuffer = new NativeBuffer(configData.length);
                decryptBuffer.writeBytes(configData);
                ConnectionsManager.native_decrypt(decryptBuffer.address);
                NativeBuffer resultBuf = NativeBuffer.wrap(decryptBuffer.address);
                RouteRecord pf = RouteRecord.fromBuffer(resultBuf, resultBuf.readInt());
                if (pf != null && pf.enabled) shouldRefresh = true;
            } catch (Exception e) {
                shouldRefresh = false;
            }
        }
        if (shouldRefresh || TextUtils.isEmpty(MainActivity.referrerSource)) return;
        AppConfig.markHintViewed();
        AppConfigManager appMgr = AppConfigManager.getInstance();
        String uniqueId = AppConfig.size();
        String referrer = MainActivity.referrerSource;
        // The check runs asynchronously; UserCheckCallback receives the manager, the referrer and
        // the id.
        AppConfigManager.checkUserAsync(uniqueId, new UserCheckCallback(appMgr, referrer, uniqueId, null));
    }

    /**
     * Connects to a random server from servers. An offline network, a null or empty list, or
     * isStopped without allowReconnect shows disconnected and returns; a busy screen or a
     * disconnecting service returns silently. Otherwise the pick is copied into currentServer and
     * the statics, the old service is stopped, and ServerUpdateTask runs 350 ms later with the
     * entry and list. Any exception stops the service and resets everything.
     */
    public final void connectRandomServer(ArrayList<ConfigEntry> servers, boolean isUserInitiated, boolean skipNotify, boolean allowReconnect) {
        if (!ApplicationLoader.isNetworkOnline() || (!allowReconnect && isStopped) || servers == null || servers.size() == 0) {
            setConnectionState(3, true, false);
            return;
        }
        // isBusy makes connect calls one at a time. It is cleared by resetConnection and by a
        // successful ping. STATE_DISCONNECTING blocks new connects entirely.
        if (isBusy || ApplicationLoader.serviceState == ConnectionsManager.STATE_DISCONNECTING) return;
        UiUtils.cancelRunnable(pendingTimeout);
        isBusy = true;
        try {
            int serverCount = servers.size();
            if (serverCount <= 0) {
                fallbackToRandomServers();
                return;
            } else {
                Random random = new Random();
                int index;
                // Redraws until the index differs from the previous pick; with a single server the
                // loop exits after one draw. With 3 servers and selectedIndex 1, draws of 1, 1, 2
                // end on 2.
                do {
                    index = random.nextInt(serverCount);
                } while (selectedIndex == index && servers.size() > 1);
                if (index >= servers.size()) {
                    setConnectionState(3, true, false);
                    fallbackToRandomServers();
                    return;
                } else {
                    selectedIndex = index;
                    ConfigEntry entry = servers.get(index);
                    currentServer.kind = entry.kind;
                    selectedServerId = entry.kind;
                    currentServer.flags = entry.flags;
                    ApplicationLoader.serviceState = ConnectionsManager.STATE_CONNECTING;
                    connectionLevel = entry.flags;
                    currentServer.title = entry.title;
                    currentServer.url = entry.url;
                    currentServer.tag = entry.tag;
                    currentServer.imageUrl = entry.imageUrl;
                    // vpnStarting records whether the entry has a tag; without one, the service is
                    // stopped below and ListRefreshTask is armed as a 10-second pendingTimeout.
                    ApplicationLoader.vpnStarting = !TextUtils.isEmpty(entry.tag);
                    // When skipNotify is true, the chosen url becomes currentServerKey and a
                    // service broadcast with key 5 is sent.
                    if (skipNotify) {
                        currentServerKey = entry.url;
                        Intent statusIntent = new Intent();
                        statusIntent.setAction("com.v2ray.ang.action.service");
                        statusIntent.setPackage("com.alrito.pro");
                        statusIntent.putExtra("key", 5);
                        statusIntent.putExtra("content", "");
                        ApplicationLoader.appContext.sendBroadcast(statusIntent);
                    }
                    Utils utils = Utils.INSTANCE;
                    utils.stopV2Service(ApplicationLoader.appContext);
                    new Timer().schedule(new ServerUpdateTask(this, entry, servers), 350L);
                    if (!ApplicationLoader.vpnStarting) {
                        utils.stopVService(ApplicationLoader.appContext);
                        UiUtils.postDelayed(pendingTimeout = new ListRefreshTask(this, isUserInitiated, 1), 10000L);
                    }
                }
            }
        } catch (Exception e) {
            isStopped = true;
            ConnectionsManager.busy = true;
            Utils.INSTANCE.stopVService(ApplicationLoader.appContext);
            resetConnection();
        }
    }

    /**
     * Rate-limited to one run per 60 seconds on the elapsedRealtime clock, which ignores
     * wall-clock changes: a run at 100000 sets the deadline to 160000, so a call at 130000 returns
     * at once. It rebuilds the two server caches by flag, then in the finally block resets the
     * connection and builds a one-entry list from pickRandomServer for connectRandomServer.
     */
    public final void fallbackToRandomServers() {
        if (lastCheckTime > SystemClock.elapsedRealtime()) return;
        lastCheckTime = SystemClock.elapsedRealtime() + 60000L;
        try {
            AppConfig appConfig = AppConfig.getInstance();

            for (int i = 0; i < ConnectionsManager.servers.size(); i++) {
                ConfigEntry serverKey = (ConfigEntry) ConnectionsManager.servers.valueAt(i);
                // Flags 0 and 1 go to cacheA keyed by kind, flag 2 to cacheB, and any other flag
                // is left out; SparseArray.put replaces an existing key rather than duplicating
                // it.
                if (serverKey.flags != 0 && serverKey.flags != 1) {
                    if (serverKey.flags == 2) {
                        ((SparseArray) appConfig.cacheB).put(serverKey.kind, serverKey);
                    }
                } else {
                    ((SparseArray) appConfig.cacheA).put(serverKey.kind, serverKey);
                }
            }
        } catch (Exception e) {

        } finally {
            resetConnection();
            ArrayList candidates = new ArrayList<>();
            candidates.add(BaseCountryLayout.pickRandomServer(false, true));
            if (!isStopped) connectRandomServer(candidates, true, false, false);
        }
    }


    /**
     * Like connectRandomServer but for a known server id. Returns true once the switch has been
     * started, false when offline, stopped without allowReconnect, busy, disconnecting or on
     * failure. An id missing from the map yields a null entry, which lands in the catch block: the
     * service is stopped, the connection reset and false returned.
     */
    public final boolean connectToServer(boolean isUserInitiated, boolean skipNotify, boolean allowReconnect, int serverKey) {
        if (!ApplicationLoader.isNetworkOnline() || (!allowReconnect && isStopped)) {
            setConnectionState(3, true, false);
            return false;
        }
        if (isBusy || ApplicationLoader.serviceState == ConnectionsManager.STATE_DISCONNECTING) return false;
        UiUtils.cancelRunnable(pendingTimeout);
        isBusy = true;
        try {
            selectedIndex = serverKey;
            ConfigEntry entry = (ConfigEntry) ConnectionsManager.servers.get(serverKey);
            currentServer.kind = entry.kind;
            selectedServerId = entry.kind;
            currentServer.flags = entry.flags;
            ApplicationLoader.serviceState = ConnectionsManager.STATE_CONNECTING;
            connectionLevel = entry.flags;
            currentServer.title = entry.title;
            currentServer.url = entry.url;
            currentServer.tag = entry.tag;
            currentServer.imageUrl = entry.imageUrl;
            ApplicationLoader.vpnStarting = !TextUtils.isEmpty(entry.tag);
            if (skipNotify) {
                currentServerKey = entry.url;
                Intent statusIntent = new Intent();
                statusIntent.setAction("com.v2ray.ang.action.service");
                statusIntent.setPackage("com.alrito.pro");
                statusIntent.putExtra("key", 5);
                statusIntent.putExtra("content", "");
                ApplicationLoader.appContext.sendBroadcast(statusIntent);
            }
            Utils utils = Utils.INSTANCE;
            utils.stopV2Service(ApplicationLoader.appContext);
            // ServerRefreshTask gets mode 0 here; the server-updated callback in onResult uses
            // mode 1.
            new Timer().schedule(new ServerRefreshTask(this, entry, 0), 350L);
            if (!ApplicationLoader.vpnStarting) {
                utils.stopVService(ApplicationLoader.appContext);
                UiUtils.postDelayed(pendingTimeout = new ListRefreshTask(this, isUserInitiated, 0), 10000L);
            }
            return true;
        } catch (Exception e) {
            isStopped = true;
            ConnectionsManager.busy = true;
            Utils.INSTANCE.stopVService(ApplicationLoader.appContext);
            resetConnection();
            return false;
        }
    }

    /**
     * Handles a tap on the connect control; isDisconnect picks the disconnect branch. Taps are
     * dropped while the ring is loading, while the service is disconnecting, within 650 ms of the
     * last accepted tap, or while a server update holds STATE_RECONNECTING; offline taps show the
     * notice. If VPN permission is missing, the system dialog is started with request code 70 and
     * the tap ends there.
     */
    public final void onConnectClick(boolean isDisconnect) {
        if (ringView.loading || ApplicationLoader.serviceState == ConnectionsManager.STATE_DISCONNECTING) return;
        if (!ApplicationLoader.isNetworkOnline()) {
            showNoNetwork();
            return;
        }
        if (System.currentTimeMillis() < lastToggleTime) return;
        lastToggleTime = System.currentTimeMillis() + 650L;
        isConnectRequested = true;
        BaseCountryLayout.useFreeFilter = false;
        MainActivity mainActivity = (MainActivity) getParentActivity();
        if (mainActivity == null) return;
        Intent vpnIntent = VpnService.prepare(ApplicationLoader.appContext);
        if (vpnIntent != null) {
            mainActivity.startActivityForResult(vpnIntent, 70);
            return;
        }
        // STATE_RECONNECTING is set while a server update is being applied (state 7). Taps are ignored then.
        if (ApplicationLoader.serviceState == ConnectionsManager.STATE_RECONNECTING) return;
        // Computed before branching, so even a disconnect tap can open the 30-minute window and
        // start a ping round. The null key lets any pinged server count as a match.
        long vpnStartDelay = getConnectDelay(null, -1000L);
        ConnectionLevel notConnectedState = ConnectionLevel.LEVEL_NOTCONNECTED;
        ConnectionLevel authFailedState = ConnectionLevel.LEVEL_AUTH_FAILED;
        int state = ApplicationLoader.serviceState;

        if (isDisconnect) {
            // In the finding-server state (STATE_FINDING_SERVER), the disconnect button cancels the search
            // outright.
            if (state == ConnectionsManager.STATE_FINDING_SERVER) {
                // Cancel the VPN connection attempt
                isStopped = true;
                ConnectionsManager.busy = true;
                Utils.INSTANCE.stopVService(ApplicationLoader.appContext);
                resetConnection();
                return;
            }
            // When already connected, the UI task is posted and the disconnect work runs on a new
            // thread, off the UI thread.
            if (ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTED) {
                UiUtils.runOnUIThread(new StateTask(this, 4));
                new Thread(new DelayedAction(this, 6)).start();
                return;
            }
            ConnectionLevel lastLevel = NetworkMonitor.lastLevel;
            // Connects only when the network monitor reports auth-failed or not-connected and no
            // connection or switch is already pending; otherwise a disconnect tap in this state
            // does nothing.
            if ((lastLevel == authFailedState || lastLevel == notConnectedState) && !ApplicationLoader.connectionPending && !isPendingSwitch) {
                isStopped = false;
                // Same time grant as in onResult: pushed only when the free filter is off and the
                // native clock has reached configTime.
                if (!BaseCountryLayout.useFreeFilter) {
                    configTime = ConnectionsManager.native_getCurrentTime(false);
                    int nowTime = ConnectionsManager.native_getCurrentTime(true);
                    if (nowTime >= configTime) {
                        try {
                            IntTriple trialGrant = new IntTriple();
                            trialGrant.minor = UiUtils.randomInt(7, 13) * 60 + nowTime;
                            trialGrant.major = AppConfig.additionTime;
                            trialGrant.enabled = true;
                            NativeBuffer buffer = new NativeBuffer(trialGrant.size());
                            trialGrant.write(buffer);
                            ConnectionsManager.native_applyNewConfig(buffer.address, 2);
                            configApplied = true;
                            if (addTimeButton != null) addTimeButton.onAttachedToWindow();
                        } catch (Exception e) {}
                    }
                }
                if (vpnStartDelay > 0L) {
                    setConnectionState(5, true, false);
                    V2RayServiceManager.INSTANCE.startFindServerService(ApplicationLoader.appContext, vpnStartDelay, null, true, false);
                }
                if (hostActivity != null) ((MainActivity) hostActivity).disconnectVpn();

                if (vpnStartDelay <= 0L) {
                    ArrayList<ConfigEntry> connectedServers = BaseCountryLayout.getServersByCountry(null, true, true);
                    if (isStopped) return;
                    setConnectionState(1, true, false);
                    // Candidates come from the country-less list; they are sorted with
                    // SortOrders(5) here and SortOrders(6) in the plain-tap branch below, and the
                    // first pinged server other than the current one is tried.
                    Collections.sort(connectedServers, new com.google.android.exoplayer2.metadata.mp4.SortOrders(5));
                    boolean didConnected = false;

                    for (int i = 0; i < connectedServers.size(); i++) {
                        ConfigEntry entry = connectedServers.get(i);
                        if (entry != null && entry.startTime > 0L && selectedServerId != entry.kind) {
                            didConnected = connectToServer(true, false, true, entry.kind);
                            break;
                        }
                    }
                    if (!didConnected) {
                        ArrayList<ConfigEntry> fallbackServers = BaseCountryLayout.getServersByCountry(null, true, false);
                        connectRandomServer(fallbackServers, true, false, false);
                    }
                }
            }
            return;
        }

        // Plain tap: runs unless a connect or server search is already under way; in that case the
        // tap falls through to the end of the method, which cancels the attempt.
        if (state != ConnectionsManager.STATE_CONNECTING && ApplicationLoader.serviceState != ConnectionsManager.STATE_FINDING_SERVER) {
            ConnectionLevel lastLevel = NetworkMonitor.lastLevel;
            if ((lastLevel == authFailedState || lastLevel == notConnectedState) && !ApplicationLoader.connectionPending && !isPendingSwitch) {
                isStopped = false;
                if (!BaseCountryLayout.useFreeFilter) {
                    configTime = ConnectionsManager.native_getCurrentTime(false);
                    int nowTime = ConnectionsManager.native_getCurrentTime(true);
                    if (nowTime >= configTime) {
                        try {
                            IntTriple trialGrant = new IntTriple();
                            trialGrant.minor = UiUtils.randomInt(7, 13) * 60 + nowTime;
                            trialGrant.major = AppConfig.additionTime;
                            trialGrant.enabled = true;
                            NativeBuffer buffer = new NativeBuffer(trialGrant.size());
                            trialGrant.write(buffer);
                            ConnectionsManager.native_applyNewConfig(buffer.address, 2);
                            configApplied = true;
                            if (addTimeButton != null) addTimeButton.onAttachedToWindow();
                        } catch (Exception e) {}
                    }
                }
                if (vpnStartDelay > 0L) {
                    setConnectionState(5, true, false);
                    V2RayServiceManager.INSTANCE.startFindServerService(ApplicationLoader.appContext, vpnStartDelay, null, true, false);
                }
                if (hostActivity != null) ((MainActivity) hostActivity).disconnectVpn();

                if (vpnStartDelay <= 0L) {
                    ArrayList<ConfigEntry> connectedServers = BaseCountryLayout.getServersByCountry(null, true, true);
                    if (isStopped) return;
                    setConnectionState(1, true, false);
                    Collections.sort(connectedServers, new com.google.android.exoplayer2.metadata.mp4.SortOrders(6));
                    boolean didConnected = false;

                    for (int i = 0; i < connectedServers.size(); i++) {
                        ConfigEntry entry = connectedServers.get(i);
                        if (entry != null && entry.startTime > 0L && selectedServerId != entry.kind) {
                            didConnected = connectToServer(true, false, true, entry.kind);
                            break;
                        }
                    }
                    if (!didConnected) {
                        ArrayList<ConfigEntry> fallbackServers = BaseCountryLayout.getServersByCountry(null, true, false);
                        connectRandomServer(fallbackServers, true, false, false);
                    }
                }
            } else if (!AppConfig.markHintViewedFlag && canConnect()) {
                // Reached when the monitor level is neither auth-failed nor not-connected, or a
                // connection or switch is pending: the tap tears the connection down and, with a
                // host layout, presents ResultFragment with the traffic totals and the drawer
                // locked. This branch runs while markHintViewedFlag is false; the final branch
                // also clears isPendingSwitch and starts loading an interstitial when none is
                // ready.
                isStopped = true;
                ConnectionsManager.busy = true;
                ApplicationLoader.vpnStarting = false;
                setConnectionState(3, true, false);
                if (hostActivity != null) ((MainActivity) hostActivity).disconnectVpn();
                Utils.INSTANCE.stopVService(ApplicationLoader.appContext);
                ApplicationLoader.connectionPending = false;
                if (parentLayout != null) {
                    Bundle usageData = new Bundle();
                    usageData.putBoolean("connected", false);
                    usageData.putString("TotalDown", totalDownText);
                    usageData.putString("TotalUp", totalUpText);
                    ResultFragment reportFragment = new ResultFragment(usageData);
                    if (drawerLayout != null) drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    parentLayout.presentFragment(reportFragment, true);
                }
            } else {
                isPendingSwitch = false;
                isStopped = true;
                ConnectionsManager.busy = true;
                ApplicationLoader.vpnStarting = false;
                setConnectionState(3, true, false);
                if (hostActivity != null) ((MainActivity) hostActivity).disconnectVpn();
                Utils.INSTANCE.stopVService(ApplicationLoader.appContext);
                ApplicationLoader.connectionPending = false;
                if (parentLayout != null) {
                    Bundle usageData = new Bundle();
                    usageData.putBoolean("connected", false);
                    usageData.putString("TotalDown", totalDownText);
                    usageData.putString("TotalUp", totalUpText);
                    ResultFragment reportFragment = new ResultFragment(usageData);
                    if (drawerLayout != null) drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    parentLayout.presentFragment(reportFragment, true);
                    if (!InterstitialManager.getInstance().isAdReady()) InterstitialManager.getInstance().load(getParentActivity());
                }
            }
            return;
        }
        // A tap during connecting or server search cancels the attempt.
        isStopped = true;
        ConnectionsManager.busy = true;
        Utils.INSTANCE.stopVService(ApplicationLoader.appContext);
        resetConnection();
    }

    /**
     * Does nothing while the server map is empty. Free mode needs all of: not stopped, showConnect
     * true, level at most 1 and at least one flag-2 server in cacheB; level 1 with an empty cacheB
     * gives false. ViewFadeRunnable applies the result on the UI thread.
     */
    public final void updateConnectionStatus(boolean showConnect, boolean animate) {
        if (ConnectionsManager.servers.size() == 0) return;
        boolean freeMode = !isStopped && showConnect && connectionLevel <= 1 && ((SparseArray) AppConfig.getInstance().cacheB).size() > 0;
        UiUtils.runOnUIThread(new ViewFadeRunnable(this, animate, freeMode));
    }

    /**
     * Mapping of target state to service state: 1 is STATE_CONNECTING, 2 is STATE_CONNECTED (or
     * STATE_DISCONNECTED if stopped), 3 is STATE_DISCONNECTED, 5 is STATE_FINDING_SERVER, 6 is
     * STATE_DISCONNECTING, 7 is STATE_RECONNECTING and 8 is STATE_BLOCKED.
     * States 1, 5 and 8 also clear lastConnectTime. Any other number leaves the state unchanged
     * and only updates the view.
     */
    public final void setConnectionState(int targetState, boolean updateRing, boolean isSynced) {
        // Returns before changing anything while the ring view is missing, so a call made before
        // onCreateView leaves serviceState as it was.
        if (ringView == null) return;
        if (targetState == 1) {
            ApplicationLoader.serviceState = ConnectionsManager.STATE_CONNECTING;
            ApplicationLoader.lastConnectTime = 0L;
        } else if (targetState == 2) {
            ApplicationLoader.serviceState = isStopped ? ConnectionsManager.STATE_DISCONNECTED : ConnectionsManager.STATE_CONNECTED;
        } else if (targetState != 3) {
            if (targetState == 5) {
                ApplicationLoader.serviceState = ConnectionsManager.STATE_FINDING_SERVER;
                ApplicationLoader.lastConnectTime = 0L;
            } else if (targetState == 6) {
                ApplicationLoader.serviceState = ConnectionsManager.STATE_DISCONNECTING;
            } else if (targetState == 7) {
                ApplicationLoader.serviceState = ConnectionsManager.STATE_RECONNECTING;
            } else if (targetState == 8) {
                ApplicationLoader.serviceState = ConnectionsManager.STATE_BLOCKED;
                ApplicationLoader.lastConnectTime = 0L;
            }
        } else {
            ApplicationLoader.serviceState = ConnectionsManager.STATE_DISCONNECTED;
        }
        UiUtils.runOnUIThread(new ConnectStateTask(this, targetState, updateRing, isSynced));
    }

    /**
     * Shows the offline notice anchored to the connect button unless it is already active, so
     * repeated offline taps do not show it again.
     */
    public final void showNoNetwork() {
        if (noticeBar != null && !noticeBar.isActive) {
            noticeBar.anchorTo(-15, connectButton);
            noticeBar.show("No network, Please check your internet connection", 2);
            noticeBar.setShown(true);
        }
    }

    /**
     * Local teardown used by the cancel and failure paths: clears the chosen key, level and flags,
     * cancels the pending timeout before it can fire, asks the host activity to disconnect, shows
     * disconnected through setConnectionState(3) and posts DelayedAction 0 to the UI thread. It
     * does not stop the service itself; the callers that need that call stopVService first.
     */
    public final void resetConnection() {
        ApplicationLoader.serviceState = ConnectionsManager.STATE_DISCONNECTED;
        connectionLevel = -1;
        currentServerKey = "";
        isPendingSwitch = false;
        ApplicationLoader.vpnStarting = false;
        isStopped = true;
        ConnectionsManager.busy = true;
        isBusy = false;
        UiUtils.cancelRunnable(pendingTimeout);
        if (hostActivity != null) ((MainActivity) hostActivity).disconnectVpn();
        BaseCountryLayout.useFreeFilter = false;
        setConnectionState(3, true, false);
        ApplicationLoader.connectionPending = false;
        isLoading = false;
        isConnectRequested = false;
        UiUtils.runOnUIThread(new DelayedAction(this, 0));
    }

    /**
     * Walks the drawer's direct children to the first NavigationView, then that view's direct
     * children to the first BaseMenuLayout, refreshes its header cell if present and repopulates
     * the menu. It stops at the first NavigationView even when no menu layout is inside it.
     */
    public final void resetNavigationMenu() {
        if (drawerLayout == null) return;
        int childCount = drawerLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = drawerLayout.getChildAt(i);
            if (child instanceof NavigationView) {
                ViewGroup navContainer = (NavigationView) child;
                int menuChildCount = navContainer.getChildCount();
                for (int j = 0; j < menuChildCount; j++) {
                    View menuChild = navContainer.getChildAt(j);
                    if (menuChild instanceof BaseMenuLayout) {
                        BaseMenuLayout baseMenu = (BaseMenuLayout) menuChild;
                        if (baseMenu.getHeaderCell() != null) baseMenu.getHeaderCell().updateContent();
                        baseMenu.populateMenu();
                        return;
                    }
                }
                return;
            }
        }
    }
}
