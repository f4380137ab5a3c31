/*
 * Runs once per process start. It loads the native library, then initializes the VPN core,
 * preferences, Firebase and notification channels, binds CoreService, logs the last exit reasons
 * and registers for managed-restriction changes. Activity lifecycle callbacks record the most
 * recently started activity. As a process lifecycle observer, the class then uses that activity
 * each time the app returns to the foreground to decide whether to open LoadingActivity. Static
 * fields hold the application context, the main handler and connection state that QuickTileService
 * reads and writes. getFilesDirectory, isNetworkOnline and initConnectivity all dereference
 * appContext, so they need onCreate to have set it first.
 */
package com.alrito.connection.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alrito.pro.R;
import com.alrito.ui.LoadingActivity;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.google.firebase.FirebaseApp;
import com.v2ray.ang.service.V2RayServiceManager;
import com.v2ray.ang.service.ChannelsAndReceivers;

import system.AppUtils;
import util.CoreService;
import app.util.DeviceIdentity;
import app.util.VpnLogger;
import app.util.TimeChangeReceiver;
import app.ipc.AppBroadcastReceiver;
import app.ui.MainScreen;
import app.core.AppConfig;
import app.core.AppConfigManager;
import app.core.StringLocalizer;

import java.io.File;
import java.util.List;

/**
 * Registered as activity callbacks early in onCreate and as the process lifecycle observer as the
 * last step of onCreate.
 */
public class ApplicationLoader extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver
{

	/**
	 * Set only by onActivityStarted and not cleared by any callback here, so it can still point at
	 * a stopped or destroyed activity.
	 */
	public Activity currentActivity;
	
	@SuppressLint("UnsafeDynamicallyLoadedCode")
	@Override
	public final void onCreate()
	{
		// This first attempt runs before super.onCreate and any failure is swallowed; the null
		// check after the base call retries it.
		try
		{
			appContext = getApplicationContext();
		}
		catch (Throwable ignored)
		{
		}
		super.onCreate();
		
		// Registered before any activity can start, so currentActivity tracks the first one too.
		registerActivityLifecycleCallbacks(this);
		
		if (appContext == null)
		{
			appContext = getApplicationContext();
		}

		Context context = appContext;
		// Load the native library, falling back to a local copy for the device ABI
		synchronized (AppUtils.class) {
			// Each successful load leaves this labeled block with break loading and skips the
			// remaining fallbacks; the lock on AppUtils.class plus the nativeLoaded check limit
			// loading to one success per process.
			loading:
			{
				if (!AppUtils.nativeLoaded) {
					try {
						try {
							System.loadLibrary("delightvpn");
							AppUtils.nativeLoaded = true;
							break loading;
						} catch (Error e) {
							// Maps Build.CPU_ABI to one of six known names, matched
							// case-insensitively; an unlisted value, or an exception while reading
							// it, gives armeabi, e.g. "ARM64-V8A" becomes arm64-v8a and "riscv64"
							// becomes armeabi.
							String abi;
							try {
								String cpuAbi = Build.CPU_ABI;
								if (cpuAbi.equalsIgnoreCase("x86_64")) {
									abi = "x86_64";
								} else if (cpuAbi.equalsIgnoreCase("arm64-v8a")) {
									abi = "arm64-v8a";
								} else if (cpuAbi.equalsIgnoreCase("armeabi-v7a")) {
									abi = "armeabi-v7a";
								} else if (cpuAbi.equalsIgnoreCase("armeabi")) {
									abi = "armeabi";
								} else if (cpuAbi.equalsIgnoreCase("x86")) {
									abi = "x86";
								} else if (cpuAbi.equalsIgnoreCase("mips")) {
									abi = "mips";
								} else {
									abi = "armeabi";
								}
							} catch (Exception e1) {
								abi = "armeabi";
							}
							// An os.arch containing 686, such as i686, overrides the chosen ABI
							// with x86.
							String osArch = System.getProperty("os.arch");
							if (osArch != null && osArch.contains("686")) {
								abi = "x86";
							}
							// A copy already in files/lib is tried first; if it fails to load it
							// is deleted, so loadFromApk below starts without it.
							File libDir = new File(context.getFilesDir(), "lib");
							libDir.mkdirs();
							File libFile = new File(libDir, "libdelightvpnloc.so");
							if (libFile.exists()) {
								try {
									System.load(libFile.getAbsolutePath());
									AppUtils.nativeLoaded = true;
									break loading;
								} catch (Error e1) {
									libFile.delete();
								}
							}
							// When loadFromApk returns false, or anything above threw, control
							// falls through to one more plain loadLibrary attempt.
							if (AppUtils.loadFromApk(context, libDir, libFile, abi)) {
								break loading;
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					// A failure here is ignored and nativeLoaded stays false.
					try {
						System.loadLibrary("delightvpn");
						AppUtils.nativeLoaded = true;
					} catch (Error ignored) {
					}
				}
			}
		}

		ConnectionsManager.native_setJava(false);
		V2RayServiceManager.INSTANCE.init(this);
		
		// Built on the main looper and published through the static field for other classes.
		mainHandler = new Handler(appContext.getMainLooper());
		
		AppConfig.getInstance();
		AppConfig.loadPreferences();
		
		// reading the field initializes DeviceIdentity's static state
		int deviceIdentity = DeviceIdentity.NO_VALUE;
		
		FirebaseApp.initializeApp(this);
		
		// Notification channels exist only from API 26; creating a channel that already exists
		// does not reset settings the user changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel backgroundChannel = ChannelsAndReceivers.backgroundChannel(getString(R.string.channel_name_background));
            backgroundChannel.setDescription(getString(R.string.channel_description_background));
            ChannelsAndReceivers.setDarkGrayLight(backgroundChannel);
            ChannelsAndReceivers.disableLights(backgroundChannel);
            notificationManager.createNotificationChannel(backgroundChannel);

            NotificationChannel statusChannel = ChannelsAndReceivers.statusChannel(getString(R.string.channel_name_status));
            statusChannel.setDescription(getString(R.string.channel_description_status));
            ChannelsAndReceivers.enableLights(statusChannel);
            ChannelsAndReceivers.setBlueLight(statusChannel);
            notificationManager.createNotificationChannel(statusChannel);

            NotificationChannel userReqChannel = ChannelsAndReceivers.userRequestChannel(getString(R.string.channel_name_userreq));
            userReqChannel.setDescription(getString(R.string.channel_description_userreq));
            ChannelsAndReceivers.enableVibration(userReqChannel);
            ChannelsAndReceivers.setCyanLight(userReqChannel);
            notificationManager.createNotificationChannel(userReqChannel);

            // Unlike the other three channels, this one takes no name or description from
            // resources and is set to no importance.
            NotificationChannel serviceChannel = ChannelsAndReceivers.serviceChannel();
			ChannelsAndReceivers.setImportanceNone(serviceChannel);
			ChannelsAndReceivers.setDarkGrayLight(serviceChannel);
			ChannelsAndReceivers.setPrivateOnLockScreen(serviceChannel);
			notificationManager.createNotificationChannel(serviceChannel);
		}

		// The VpnLogger's handler is the ServiceConnection for the binding; BIND_AUTO_CREATE
		// starts CoreService if it is not running.
		VpnLogger serviceBinder = new VpnLogger();
		Context applicationContext = getApplicationContext();
		Intent serviceIntent = new Intent(applicationContext, CoreService.class);
		serviceIntent.setAction("com.alrito.connection.START_SERVICE");
		serviceBinder.cacheDir = applicationContext.getCacheDir();
		applicationContext.bindService(serviceIntent, serviceBinder.handler, Context.BIND_AUTO_CREATE);
		serviceBinder.context = applicationContext;

		// getHistoricalProcessExitReasons exists from API 30; a null package, pid 0 and max 0 ask
		// for every recorded exit of this app's processes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			ApplicationExitInfo customAdLastInstance = null;
			ApplicationExitInfo fbAdLastInstance = null;
			ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ApplicationExitInfo> applicationExitInfoList = activityManager.getHistoricalProcessExitReasons(null, 0, 0);

			// keep the newest exit record of the service process and of the UI process
			for (ApplicationExitInfo info : applicationExitInfoList) {
				// Only process names ending in :openvpn count as the service process; every other
				// process falls in the UI bucket. A bucket with no record stays null and is passed
				// on as is.
				if (info.getProcessName().endsWith(":openvpn")) {
					if (customAdLastInstance == null || info.getTimestamp() > customAdLastInstance.getTimestamp())
						customAdLastInstance = info;
				} else {
					if (fbAdLastInstance == null || info.getTimestamp() > fbAdLastInstance.getTimestamp())
						fbAdLastInstance = info;
				}
			}

			VpnLogger.logExitReason(customAdLastInstance, "Last exit reason reported by Android for Service Process: ");
			VpnLogger.logExitReason(fbAdLastInstance, "Last exit reason reported by Android for UI Process: ");
		}

		// The shared manager is created lazily. The pending flag stops a second receiver from
		// being registered.
		if (AppConfigManager.fallbackInstance == null) {
			AppConfigManager.fallbackInstance = new AppConfigManager();
		}
		AppConfigManager configManager = AppConfigManager.fallbackInstance;
		if (!AppConfigManager.pending) {
			AppConfigManager.pending = true;
			IntentFilter filter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
			AppBroadcastReceiver r = new AppBroadcastReceiver(configManager, 0);
			registerReceiver(r, filter);
			// Applies the current restrictions at once, since the receiver only reacts to later
			// change broadcasts.
			configManager.applyManagedRestrictions(this);
		}

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	/**
	 * Of the activity callbacks, only onActivityStarted does any work.
	 */
	@Override
	public final void onActivityCreated(@NonNull Activity a, @Nullable Bundle b) {
		
	}

	@Override
	public final void onActivityStarted(@NonNull Activity a) {
		this.currentActivity = a;
	}

	@Override
	public final void onActivityResumed(@NonNull Activity a) {

	}
	
	@Override
	public final void onActivityPaused(@NonNull Activity a) {
		
	}

	@Override
	public final void onActivityStopped(@NonNull Activity a)
	{
		
	}

	@Override
	public final void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle b)
	{
		
	}

	@Override
	public final void onActivityDestroyed(@NonNull Activity a)
	{
		
	}

    @Override
    public final void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public final void onStart(@NonNull LifecycleOwner owner) {
        // The process-level onStart fires when the app moves to the foreground.
        DefaultLifecycleObserver.super.onStart(owner);

        // Both skip timestamps must already be in the past, e.g. a value of 0 always passes. The
        // inner test repeats these comparisons with >=, so in practice defaultFlag or a false
        // canConnect decides the launch.
        if (this.currentActivity instanceof MainActivity && System.currentTimeMillis() > AppConfig.skipOpenAdShow && System.currentTimeMillis() > AppConfig.skipOpenAdLoad) {

            MainActivity mainActivity = (MainActivity) this.currentActivity;

            if (System.currentTimeMillis() >= AppConfig.skipOpenAdShow && System.currentTimeMillis() >= AppConfig.skipOpenAdLoad && (AppConfig.defaultFlag || MainScreen.canConnect() == false)) {

				Intent intent = new Intent(mainActivity, LoadingActivity.class);
				// Marks the launch with the boolean extra fromMainActivity.
				intent.putExtra("fromMainActivity", true);
				mainActivity.startActivity(intent);
            }
        }
    }

    @Override
    public final void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public final void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public final void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    /**
     * mainHandler and appContext are volatile and are written in onCreate, so other threads see
     * the assigned values.
     */
    public static volatile Handler mainHandler;
	public static volatile Context appContext;
	/**
	 * Set only by initConnectivity; null until that runs.
	 */
	public static ConnectivityManager connectivityManager;

	/**
	 * Holds one of the ConnectionsManager STATE_ constants; QuickTileService writes it on connect
	 * and disconnect.
	 */
	public static int serviceState;
	/**
	 * Filled by startVpnService from ConnectionsManager.native_getCurrentTime.
	 */
	public static long lastConnectTime;
	public static boolean vpnStarting;
	public static boolean connectionPending;
	public static int lastState;

	/**
	 * getFilesDir is retried up to ten times while it returns null. After that, dataDir/files is
	 * created and returned, and if that throws, a fixed path under the package's data directory is
	 * returned.
	 */
	public static File getFilesDirectory() {
		for (int attempt = 0; attempt < 10; ++attempt) {
			File filesDir = appContext.getFilesDir();
			if (filesDir != null)
				return filesDir;
		}

		try {
			ApplicationInfo appInfo = appContext.getApplicationInfo();
			File fallback = new File(appInfo.dataDir, "files");
			fallback.mkdirs();
			return fallback;
		} catch (Exception e) {
			e.fillInStackTrace();
			return new File("/data/data/com.alrito.pro/files");
		}
	}

	/**
	 * The active network counts if it is connected, connecting or merely available. Otherwise the
	 * mobile network and then Wi-Fi are checked for connected-or-connecting. Any exception is
	 * reported as online.
	 */
	public static boolean isNetworkOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && (netInfo.isConnectedOrConnecting() || netInfo.isAvailable())) {
				return true;
			}

			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobile != null && mobile.isConnectedOrConnecting()) {
				return true;
			}

			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return wifi != null && wifi.isConnectedOrConnecting();
		}
		catch (Exception ignored) {
			return true;
		}
		
	}

	/**
	 * Steps run in order: localizer, connectivity manager, CONNECTIVITY_CHANGE receiver,
	 * ConnectionsManager. An exception silently skips the remaining steps, and each call registers
	 * another receiver.
	 */
	public static void initConnectivity() {
		try {
			StringLocalizer.getInstance();
			connectivityManager = (ConnectivityManager)appContext.getSystemService("connectivity");
			TimeChangeReceiver receiver = new TimeChangeReceiver(0);
			IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			appContext.registerReceiver(receiver, filter);
			ConnectionsManager.getInstance();
		} catch (Exception ignored) {
		}
		
	}
	
}
