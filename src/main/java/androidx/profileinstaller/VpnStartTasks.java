/*
 * Runs one of three deferred jobs on whatever thread executes it, chosen by the kind given to
 * either constructor; the two constructors differ only in argument order. Kind 3 picks a profile
 * for AppVPNService from the start intent or saved preferences, binds a management socket, and
 * starts the management and process threads. It then writes the profile's configuration into the
 * process's stdin stream. Kind 4 and the default kind time a request through a local SOCKS proxy,
 * store the delay or -1 in element 0 of the given long array, and pass it to QuickTileService or
 * MainScreen.
 */
package androidx.profileinstaller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.util.Log;

import androidx.browser.trusted.ArgumentTasks;

import com.alrito.connection.core.AppVPNService;
import com.alrito.connection.core.QuickTileService;

import model.AppUtils;
import model.Profile;

import app.ui.MainScreen;

import app.util.AdLoadConfig;
import app.util.DelayedConnect;
import app.util.ManagementListener;
import app.util.ManagementSession;
import app.util.NetworkMonitor;
import app.util.OpenVpnProcess;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

/**
 * Runs one of several deferred actions. b picks the branch, d is the target it acts on, c is an
 * int argument and e a second argument. Any b other than 3 and 4 runs the default branch.
 */
public final class VpnStartTasks implements Runnable {
    public final int b;
    public final Object d;
    public final int c;
    public final Object e;

    public VpnStartTasks(Object target, int value, Object argument, int kind) {
        this.b = kind;
        this.d = target;
        this.c = value;
        this.e = argument;
    }

    /**
     * Fills the same four fields as the constructor above; only the parameter order differs.
     */
    public VpnStartTasks(Object target, Object argument, int value, int kind) {
        this.b = kind;
        this.d = target;
        this.e = argument;
        this.c = value;
    }

    @Override
    public final void run() {
        // Read once here: in kind 3 it is the start id given to stopSelf, and in the other kinds
        // it is passed unchanged to the start call.
        int intArg = this.c;
        switch (this.b) {
            case 3:
                AppVPNService appVPNService = (AppVPNService) this.d;
                Intent intent = (Intent) this.e;
                int startId = intArg;
                boolean hasProfile = true;

                // The extras are keyed with the package name as prefix, so a null intent or one
                // without the UUID extra takes the else branch, which logs a service-restart
                // message.
                if (intent != null && intent.hasExtra(appVPNService.getPackageName() + ".profileUUID")) {
                    String profileUuid = intent.getStringExtra(appVPNService.getPackageName() + ".profileUUID");
                    // A missing version extra defaults to 0.
                    int profileVersion = intent.getIntExtra(appVPNService.getPackageName() + ".profileVersion", 0);
                    Profile loadedProfile = AdLoadConfig.findProfile(appVPNService, profileVersion, 100, profileUuid);
                    appVPNService.profile = loadedProfile;
                    // ShortcutManager exists only from API 25, so older devices skip the usage
                    // report, as does a failed profile lookup.
                    if (Build.VERSION.SDK_INT >= 25 && loadedProfile != null) {
                        ShortcutManager shortcutManager = appVPNService.getSystemService(ShortcutManager.class);
                        if (shortcutManager != null) {
                            shortcutManager.reportShortcutUsed(loadedProfile.getUuid());
                        }
                    }
                } else {
                    // No profile in the intent: fall back to the last connected or the always-on profile
                    String lastProfileUuid = AppUtils.getPrefs(appVPNService).getString("lastConnectedProfile", null);
                    appVPNService.profile = lastProfileUuid != null ? AdLoadConfig.findProfile(appVPNService, 0, 10, lastProfileUuid) : null;
                    NetworkMonitor.logResource(com.alrito.pro.R.string.service_restarted);
                    if (appVPNService.profile == null) {
                        Log.d("OpenVPN", "Got no last connected profile on null intent. Assuming always on.");
                        // Reached only when no last-connected profile was found; always-on is
                        // disabled before the always-on profile is looked up by its saved UUID.
                        AdLoadConfig.disableAlwaysOn(appVPNService);
                        Profile findProfile = AdLoadConfig.findProfile(AppUtils.getPrefs(appVPNService).getString("alwaysOnVpn", null));
                        appVPNService.profile = findProfile;
                        if (findProfile == null) {
                            hasProfile = false;
                        }
                    }

                    // hasProfile stays true whenever a last-connected or always-on profile was
                    // found, so profile is non-null inside this block.
                    if (hasProfile) {
                        Profile profile = appVPNService.profile;
                        int profileType = profile.type;

                        // Profiles of type 2 or 7 without a session start a background
                        // ArgumentTasks job of kind 21; the start goes on without waiting for it.
                        if ((profileType == 2 || profileType == 7) && profile.session == null) {
                            new Thread(new ArgumentTasks(profile, appVPNService, 21)).start();
                        }
                    }
                }

                // With no profile from the intent or the preferences, the service stops only for
                // this start id and nothing else runs.
                if (!(appVPNService.profile != null)) {
                    appVPNService.stopSelf(startId);
                    return;
                } else {
                    Profile activeProfile = appVPNService.profile;

                    // Saving the UUID here is what the null-intent branch above reads on a later
                    // restart.
                    SharedPreferences.Editor editor = AppUtils.getPrefs(appVPNService).edit();
                    editor.putString("lastConnectedProfile", activeProfile.getUuid());
                    editor.apply();

                    AdLoadConfig.currentProfile = activeProfile;
                    NetworkMonitor.setLastConnectedProfile(appVPNService.profile.getUuid());

                    String nativeLibraryDir = appVPNService.getApplicationInfo().nativeLibraryDir;
                    String cacheDir;

                    // If the canonical path cannot be resolved, /tmp is passed to the process as
                    // its cache directory instead.
                    try {
                        cacheDir = appVPNService.getApplication().getCacheDir().getCanonicalPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                        cacheDir = "/tmp";
                    }

                    // The command runs the packaged native executable with its config read from
                    // stdin, which is why writeConfig below writes to the process's output stream
                    // rather than to a file.
                    Vector vector = new Vector();
                    vector.add(new File(appVPNService.getApplicationInfo().nativeLibraryDir, "libovpnexec.so").getPath());
                    vector.add("--config");
                    vector.add("stdin");
                    String[] command = (String[]) vector.toArray(new String[0]);
                    // restarting is true only while prepareStart runs.
                    appVPNService.restarting = true;
                    appVPNService.prepareStart();

                    appVPNService.restarting = false;
                    ManagementSession managementSession = new ManagementSession(appVPNService.profile, appVPNService);
                    String socketPath = appVPNService.getCacheDir().getAbsolutePath() + "/mgmtsocket";

                    LocalSocket localSocket = new LocalSocket();
                    managementSession.localSocket = localSocket;
                    // Try a few times to bind the management socket
                    int attempts = 8;
                    // Up to 8 bind attempts with a 300 ms pause after each failure, so at most
                    // about 2.4 seconds of waiting; a successful bind ends the loop early, and
                    // after 8 failures the code still goes on to create the server socket.
                    while (attempts > 0 && !localSocket.isBound()) {
                        try {
                            managementSession.localSocket.bind(new LocalSocketAddress(socketPath, LocalSocketAddress.Namespace.FILESYSTEM));
                        } catch (IOException bindError) {
                            try {
                                Thread.sleep(300L);
                            } catch (InterruptedException ignored) {
                            }
                        }
                        attempts--;
                    }

                    try {
                        // The server socket wraps the bound socket's file descriptor; an
                        // IOException here or later in this block is logged and ends in
                        // onStartFailed.
                        managementSession.serverSocket = new LocalServerSocket(managementSession.localSocket.getFileDescriptor());
                        new Thread(managementSession, "OpenVPNManagementThread").start();
                        appVPNService.managementSession = managementSession;
                        NetworkMonitor.logInfo("started Socket Thread");
                        OpenVpnProcess openVpnProcess = new OpenVpnProcess(appVPNService, command, nativeLibraryDir, cacheDir);

                        // The thread is created, stored in processThread and started together
                        // while processLock is held.
                        synchronized (appVPNService.processLock) {
                            Thread thread = new Thread(openVpnProcess, "OpenVPNProcessThread");
                            appVPNService.processThread = thread;
                            thread.start();
                        }
                        try {
                            // outputFuture.get blocks until the process side supplies its stream;
                            // interruption, an execution failure or a write error is logged and
                            // leads to onStartFailed.
                            appVPNService.profile.writeConfig(appVPNService, (OutputStream) openVpnProcess.outputFuture.get());
                            ManagementListener previousListener = appVPNService.managementListener;
                            ManagementListener newListener = new ManagementListener(appVPNService.managementSession);
                            // The listener swap is posted to the service's handler, so it runs on
                            // that handler's thread rather than here; this return is the only
                            // successful exit of kind 3.
                            appVPNService.handler.post(new com.google.android.exoplayer2.audio.DeviceStateListenerSwap(appVPNService, 17, previousListener, newListener));
                            return;
                        } catch (IOException | ExecutionException | InterruptedException e2) {
                            NetworkMonitor.logException("Error generating config file", e2);
                        }
                    } catch (IOException e3) {
                        NetworkMonitor.logException(null, e3);
                    }
                    appVPNService.onStartFailed();
                    return;
                }
            case 4:
                // Element 0 receives the delay in milliseconds, or -1.
                long[] tileDelay = (long[]) this.e;
                QuickTileService quickTileService = (QuickTileService) ((DelayedConnect) this.d).target;
                // Measures the delay of a request made through the local SOCKS proxy
                try {
                    try {
                        // A connection left from an earlier check is closed and cleared first, so
                        // only one check connection is kept.
                        HttpURLConnection oldConnection = quickTileService.statusConnection;
                        if (oldConnection != null) {
                            oldConnection.disconnect();
                            quickTileService.statusConnection = null;
                        }
                        Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 10806));
                        URL url = new URL("https://connectivitycheck.gstatic.com/generate_204");
                        quickTileService.statusConnection = (HttpURLConnection) url.openConnection(proxy);
                        long startTime = System.currentTimeMillis();
                        quickTileService.statusConnection.connect();
                        // Only a 204 reply counts: for example, starting at 1000 ms and reading
                        // the reply at 1150 ms stores 150; any other status stores -1 and still
                        // calls startVpnService with it.
                        if (quickTileService.statusConnection.getResponseCode() == 204) {
                            tileDelay[0] = System.currentTimeMillis() - startTime;
                        } else {
                            tileDelay[0] = -1;
                        }

                        QuickTileService.startVpnService(quickTileService, tileDelay[0], intArg);
                        return;
                    } catch (Exception ignored) {
                        // On any exception, including a failed connect, only the array is set to
                        // -1; startVpnService is not called.
                        tileDelay[0] = -1;
                        return;
                    }
                } finally {
                    // Runs after either return, closing and clearing the connection; errors while
                    // closing are swallowed.
                    try {
                        HttpURLConnection staleConnection = quickTileService.statusConnection;
                        if (staleConnection != null) {
                            staleConnection.disconnect();
                            quickTileService.statusConnection = null;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            // Same measurement as kind 4, but for MainScreen and with a different check URL.
            default:
                long[] screenDelay = (long[]) this.e;
                MainScreen mainScreen = (MainScreen) ((DelayedConnect) this.d).target;

                // Measures the delay of a request made through the local SOCKS proxy
                try {
                    HttpURLConnection oldConnection = mainScreen.connection;
                    if (oldConnection != null) {
                        oldConnection.disconnect();
                        mainScreen.connection = null;
                    }
                    Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 10806));
                    URL url = new URL("https://www.google.com/generate_204");
                    mainScreen.connection = (HttpURLConnection) url.openConnection(proxy);
                    long startTime = System.currentTimeMillis();
                    mainScreen.connection.connect();
                    // A 204 passes the measured delay, e.g. 150 for a reply 150 ms after the
                    // start; any other status passes -1 to startVpn.
                    if (mainScreen.connection.getResponseCode() == 204) {
                        screenDelay[0] = System.currentTimeMillis() - startTime;
                        MainScreen.startVpn(mainScreen, screenDelay[0], intArg);
                        return;
                    }
                    screenDelay[0] = -1;
                    MainScreen.startVpn(mainScreen, -1, intArg);
                    return;
                } catch (Exception ignored) {
                    // An exception skips startVpn entirely and leaves -1 in the array.
                    screenDelay[0] = -1;
                    return;
                } finally {
                    try {
                        HttpURLConnection staleConnection = mainScreen.connection;
                        if (staleConnection != null) {
                            staleConnection.disconnect();
                            mainScreen.connection = null;
                        }
                    } catch (Throwable ignored) {
                    }
                }
        }
    }
}
