package com.alrito.connection.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.alrito.pro.R;
import com.alrito.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.util.ConnectionLevel;
import app.util.ConnectionListener;
import app.util.ManagementListener;
import app.util.ManagementSession;
import app.util.NetworkMonitor;
import app.util.Subnet;
import app.util.ToastRunnable;
import model.AppUtils;
import model.Profile;

/**
 * The VPN service, in its own process ":openvpn". Each start runs the openvpn executable for a
 * profile (the start itself is androidx.profileinstaller.VpnStartTasks kind 3, on a thread of
 * its own): the profile comes from the extras &lt;package&gt;.profileUUID and .profileVersion, or
 * after a restart by the system from the last connected or the always-on profile. The management
 * session then builds the tun interface from what OpenVPN sends. While it runs, the service is
 * in the foreground with a notification of the VPN state.
 * <p>
 * Bound with action START_SERVICE it returns its VpnBinder, which other processes use to stop
 * the VPN and to allow other apps to control it.
 */
public class AppVPNService extends VpnService implements ConnectionListener {

    /**
     * This action serves both to bind for VpnBinder and, in onStartCommand, to mark a start that
     * is ignored.
     */
    public static final String START_SERVICE = "com.alrito.connection.START_SERVICE";
    public static final int NOTIFICATION_ID = 1;

    /** Set while the service runs; the UI clears it when it stops the service. */
    public static boolean serviceRunning;

    public Profile profile;
    public final Object processLock = new Object();
    public Thread processThread;
    public ManagementSession managementSession;
    public ManagementListener managementListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** True while a new start stops the previous process, which must not stop the service. */
    public boolean restarting;
    public Toast toast;
    public final VpnBinder binder = new VpnBinder(this);

    /** The tun configuration OpenVPN sends before it asks for the interface. */
    public Subnet localIp;
    public String localIpv6;
    public int mtu;
    public final ArrayList<String> dnsServers = new ArrayList<>();
    public String domain;
    public final ArrayList<String> routes = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Any other bind gets VpnService's own binder.
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start carrying START_SERVICE does nothing, and the system does not restart the service
        // for it.
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return START_NOT_STICKY;
        }
        // Set before the listener is registered, because onStatusIntent skips the notification
        // while this is false.
        serviceRunning = true;
        // The foreground notification goes up at once, before the profile is even loaded.
        startForeground(NOTIFICATION_ID, buildNotification("VPN_GENERATE_CONFIG", ConnectionLevel.LEVEL_START));
        // Registering replays the current state to onStatusIntent at once.
        NetworkMonitor.registerStateListener(this);
        NetworkMonitor.postState("VPN_GENERATE_CONFIG", "", 0, ConnectionLevel.LEVEL_START);
        // Runs on its own thread because prepareStart sleeps for up to two seconds, which must not
        // happen on the main thread.
        new Thread(new androidx.profileinstaller.VpnStartTasks(this, startId, intent, 3)).start();
        // After a kill, the system restarts the service with a null intent; the start task then
        // falls back to the last connected or the always-on profile.
        return START_STICKY;
    }

    /**
     * Stops what runs of a previous start: OpenVPN is asked to exit (and given a second), its
     * thread interrupted, and the old management socket and tun settings cleared.
     */
    public void prepareStart() {
        ManagementSession session = managementSession;
        // The wait happens only if OpenVPN could be asked to exit.
        if (session != null && session.stopVpn(true)) {
            sleep(1000);
        }
        // The lock is held through the sleep, so the old thread's onProcessExited waits until the
        // sleep ends.
        synchronized (processLock) {
            if (processThread != null) {
                processThread.interrupt();
                sleep(1000);
            }
        }
        // Removed so the next session does not find the old socket file.
        new File(getCacheDir(), "mgmtsocket").delete();
        // Cleared so addresses, DNS servers and routes of the previous connection do not reach the
        // next tun interface.
        localIp = null;
        localIpv6 = null;
        dnsServers.clear();
        domain = null;
        routes.clear();
    }

    private static void sleep(long millis) {
        // An interrupt only ends the sleep early; the interrupted flag is left cleared.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * The process could not be started or fed its config.
     */
    public void onStartFailed() {
        NetworkMonitor.postState("NOPROCESS", "No process running.", 0, ConnectionLevel.LEVEL_NOTCONNECTED);
        endVpnService();
    }

    /**
     * Called by the process thread when openvpn has exited. A process that was replaced by a
     * newer one, or is stopped for a restart, leaves the service running.
     */
    public void onProcessExited() {
        synchronized (processLock) {
            // Only the current process thread may end the service. A thread whose process was
            // replaced just returns.
            if (processThread != Thread.currentThread()) {
                return;
            }
            processThread = null;
        }
        if (!restarting) {
            endVpnService();
        }
    }

    private void endVpnService() {
        synchronized (processLock) {
            // Cleared so a later onProcessExited from that thread returns early.
            processThread = null;
        }
        ManagementListener listener = managementListener;
        if (listener != null) {
            // Receivers are unregistered on the main thread. The check keeps a listener that a
            // newer session installed in the meantime.
            handler.post(() -> {
                unregisterDeviceStateReceiver(listener);
                if (managementListener == listener) {
                    managementListener = null;
                }
            });
        }
        managementSession = null;
        NetworkMonitor.unregisterStateListener(this);
        stopForeground(true);
        stopSelf();
    }

    /**
     * Starts watching the network and the screen for the session, beginning with the current
     * network.
     */
    public void registerDeviceStateReceiver(ManagementListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Given the current network first, so the session does not wait for the first broadcast.
        listener.networkStateChange(this);
        registerReceiver(listener, filter);
    }

    public void unregisterDeviceStateReceiver(ManagementListener listener) {
        // unregisterReceiver throws for a receiver that is not registered, and both endVpnService
        // and onDestroy may call this.
        try {
            unregisterReceiver(listener);
        } catch (IllegalArgumentException ignored) {
            // It was not registered, or no longer is.
        }
    }

    @Override
    public void onRevoke() {
        NetworkMonitor.logError("VPN permission revoked by OS (e.g. other VPN program started), stopping VPN");
        ManagementSession session = managementSession;
        if (session != null) {
            // stopVpn runs off the main thread, where onRevoke is called.
            new Thread(() -> session.stopVpn(false)).start();
        }
        onStartFailed();
    }

    @Override
    public void onDestroy() {
        synchronized (processLock) {
            // Asks OpenVPN to exit only while a process thread and a session both exist.
            if (processThread != null && managementSession != null) {
                managementSession.stopVpn(true);
            }
        }
        if (managementListener != null) {
            unregisterDeviceStateReceiver(managementListener);
            managementListener = null;
        }
        NetworkMonitor.unregisterStateListener(this);
        serviceRunning = false;
        super.onDestroy();
    }

    /**
     * The notification follows the state; a state that waits for the user shows none.
     */
    @Override
    public void onStatusIntent(String state, ConnectionLevel level, Intent intent) {
        // Also skipped after onDestroy clears serviceRunning, so a late state does not post the
        // removed notification again.
        if (level == ConnectionLevel.LEVEL_WAITING_FOR_USER_INPUT || !serviceRunning) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, buildNotification(state, level));
        }
    }

    private Notification buildNotification(String state, ConnectionLevel level) {
        // From Android O on, a notification needs a channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, com.v2ray.ang.service.ChannelsAndReceivers.CHANNEL_STATUS)
                : new Notification.Builder(this);
        String text;
        if (level == ConnectionLevel.LEVEL_CONNECTED) {
            text = getString(R.string.Connected);
        } else if (level == ConnectionLevel.LEVEL_START || level == ConnectionLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
                || level == ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED) {
            text = getString(R.string.Connecting);
        } else {
            // All other levels show the raw state name.
            text = state;
        }
        Intent open = new Intent(this, MainActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(profile != null ? profile.name : getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }

    /**
     * IFCONFIG: the tunnel's address, its netmask and the MTU.
     */
    public void setLocalIp(String address, String netmask, int mtu) {
        this.localIp = new Subnet(address, netmask);
        this.mtu = mtu;
    }

    public void setLocalIpv6(String cidr) {
        this.localIpv6 = cidr;
    }

    public void addDnsServer(String address) {
        dnsServers.add(address);
    }

    public void setDomain(String domain) {
        // Only the first domain is kept; later ones are dropped until prepareStart clears it.
        if (this.domain == null) {
            this.domain = domain;
        }
    }

    /**
     * Adds a route ("address/prefix", IPv4 or IPv6) to the tun interface built next.
     */
    public void updateRoute(String cidr) {
        routes.add(cidr);
    }

    /**
     * Builds the tun interface from the collected configuration; null (with a toast) when the
     * system refuses it.
     */
    public ParcelFileDescriptor openTun() {
        Builder builder = new Builder();
        try {
            if (localIp != null) {
                builder.addAddress(localIp.address, localIp.prefixLength);
            }
            if (localIpv6 != null) {
                String[] parts = localIpv6.split("/");
                // An address without a prefix is taken as /128. For example, "fd00::2/64" gives
                // prefix 64 and "fd00::2" gives 128.
                builder.addAddress(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 128);
            }
            for (String dns : dnsServers) {
                builder.addDnsServer(dns);
            }
            if (domain != null) {
                builder.addSearchDomain(domain);
            }
            for (String route : routes) {
                String[] parts = route.split("/");
                // A route without "/prefix" throws here; the catch below then returns null and no
                // interface is opened.
                builder.addRoute(parts[0], Integer.parseInt(parts[1]));
            }
            // An mtu of 0 means none was sent, and the system default is kept.
            if (mtu > 0) {
                builder.setMtu(mtu);
            }
            builder.setSession(profile != null ? profile.name : getString(R.string.app_name));
            Intent open = new Intent(this, MainActivity.class);
            builder.setConfigureIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
            // The system returns null here when the app does not hold the VPN permission.
            ParcelFileDescriptor tun = builder.establish();
            if (tun == null) {
                NetworkMonitor.logError("Android establish() method returned null (Really broken network configuration?)");
            }
            return tun;
        } catch (Exception e) {
            NetworkMonitor.logException("Failed to open the tun interface", e);
            handler.post(new ToastRunnable(this, "Failed to open the tun interface"));
            return null;
        }
    }

    /**
     * Whether the app may control the VPN through the external API.
     */
    public boolean isPackageAllowed(String packageName) {
        // The set returned by getStringSet is only read here, never modified.
        Set<String> allowed = AppUtils.getPrefs(this).getStringSet("allowed_apps", new HashSet<>());
        return allowed.contains(packageName);
    }

    /**
     * Adds the app to the apps allowed to control the VPN.
     */
    public void sendMessage(String packageName) {
        SharedPreferences prefs = AppUtils.getPrefs(this);
        // A copy is taken because the set from getStringSet must not be modified. Adding a package
        // that is already present changes nothing.
        Set<String> allowed = new HashSet<>(prefs.getStringSet("allowed_apps", new HashSet<>()));
        allowed.add(packageName);
        prefs.edit().putStringSet("allowed_apps", allowed).apply();
    }

    /**
     * The service's binder for other processes.
     */
    public static class VpnBinder extends OpenVPNServiceInternal.OpenVPNServiceInternalStub {

        public final AppVPNService service;

        public VpnBinder(AppVPNService service) {
            this.service = service;
        }

        /**
         * false stops the running VPN and returns whether OpenVPN could be asked to exit; true
         * leaves a running VPN as it is (starting one needs a profile) and returns false.
         */
        @Override
        public boolean setEnabled(boolean enabled) {
            ManagementSession session = service.managementSession;
            // true never starts a VPN; a session is needed to stop one.
            if (enabled || session == null) {
                return false;
            }
            return session.stopVpn(false);
        }

        @Override
        public void sendMessage(String message) {
            service.sendMessage(message);
        }
    }
}
