/*
 * MainActivity is the app's main screen, and it builds its whole UI in code: a drawer, a stack of
 * pages, a spin dialog and a menu panel. onCreate first chooses where to go: to the intro screen,
 * to a loading screen, or, when a load is already flagged or the launch intent carries data, to
 * the full UI. Once built, the activity takes events from CallbackDispatcher, from rewarded-video
 * ad callbacks and from the install-referrer client, all through the same instance.
 * connectFromConfig either starts V2Ray for a tagged entry, or parses the entry into a Profile
 * that requestVpnPermission passes through VPN consent, with the outcome arriving in
 * onActivityResult. Static fields such as screenList, appInitialized and referrerSource, and
 * statics on ApplicationLoader, MainScreen and AdLoadConfig, carry state across activity
 * recreations.
 */
package com.alrito.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.alrito.connection.api.ConfirmDialog;
import com.alrito.connection.core.AppVPNService;
import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.DispatchTasks;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.v2ray.ang.dto.Route;
import com.v2ray.ang.service.V2RayServiceManager;
import com.v2ray.ang.util.Utils;

import model.AppUtils;
import model.Profile;
import model.VpnServiceConnection;

import app.util.AdLoadConfig;
import app.util.ConfigParser;
import app.util.ConnectionLevel;
import app.util.NetworkMonitor;
import app.util.TimeChangeReceiver;
import com.alrito.connection.core.OpenVPNServiceInternal;

import app.ui.ActivityTask;
import app.ui.BottomTextLayout;
import app.ui.DrawerOpenListener;
import app.ui.EmptyStateFrame;
import app.ui.EventListener;
import app.ui.FreeSpinView;
import app.ui.MainActivityCallback;
import app.ui.MainScreen;
import app.ui.ServiceEventReceiver;
import app.ui.ToastTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.theme.BaseFragment;
import app.theme.BaseMenuLayout;
import app.theme.DialogBackground;
import app.theme.GradientRowContainer;
import app.theme.HostActivity;
import app.theme.DrawerMenuItem;
import app.theme.MessageDialog;
import app.theme.NativeRequestCallback;
import app.theme.NotificationListener;
import app.theme.SpinnerDialog;
import app.theme.Theme;
import app.theme.ToolbarView;

import app.ui2.BaseCell;
import app.ui2.DrawerHeaderView;

import app.ui3.CubicBezierInterpolator;
import app.ui3.HintBubbleView;
import app.ui3.ProgressBarView;
import app.ui3.SelectableRowView;
import app.ui3.TimerView;

import app.core.AppConfig;
import app.core.AppConfigManager;
import app.core.CallbackDispatcher;
import app.core.ConfigEntry;
import app.core.IdCallback;
import app.core.InterstitialManager;
import app.core.RouteRecord;
import app.core.StringLocalizer;
import app.core.UiUtils;

/**
 * A single instance serves as the target for the dispatcher's request codes, the ad SDK's
 * rewarded-video events, the referrer client's setup result and the notification and event
 * listener interfaces, so these callbacks all reach the same fields.
 */
public class MainActivity extends AppCompatActivity implements
        NotificationListener,
        LevelPlayRewardedVideoListener,
        IdCallback,
        InstallReferrerStateListener,
        EventListener {

    /**
     * This is read from Locale.getDefault() in onCreate before the app language override is
     * applied. Because Locale.setDefault changes the process default, a later onCreate in the same
     * process reads the overridden language instead. onResume uses it to decide whether to offer a
     * language suggestion.
     */
    public static String currentLanguage;
    /**
     * This static list becomes the page list of each new HostActivity, so pages outlive activity
     * recreation. When it is not empty, onCreate reuses the first page instead of creating a new
     * MainScreen.
     */
    public static final ArrayList screenList = new ArrayList<>();
    public static boolean appInitialized = false;
    /**
     * This stays empty until onInstallReferrerSetupFinished stores a referrer string in it.
     */
    public static String referrerSource = "";

    /**
     * This is set once, in onDestroy.
     */
    public boolean destroyed;
    public BottomTextLayout navigationDrawer;
    /**
     * disconnectVpn stops the service and removes the profile only when this is non-null.
     */
    public OpenVPNServiceInternal vpnController;
    /**
     * connectFromConfig resets the stream, the reader and the parser to fresh values on each call
     * that has no tag, so state from an earlier config is never reused.
     */
    public ByteArrayInputStream configStream;
    public BufferedReader configReader;
    public ConfigParser configParser;
    /**
     * connectFromConfig first stores the freshly parsed profile here, then replaces it with the
     * profile the store returns for the device model name. disconnectVpn overwrites it the same
     * way.
     */
    public Profile activeProfile;
    /**
     * This caches the AdLoadConfig singleton and is reassigned on each connect and disconnect.
     */
    public AdLoadConfig profileManager;
    public DrawerLayout drawerLayout;
    public FrameLayout rootFrame;
    public TimerView splashView;
    public FreeSpinView mainMenu;
    /**
     * onAdAvailable cancels this timer when it is set.
     */
    public CountDownTimer adRetryTimer;
    public boolean tempFlag;
    /**
     * This becomes true only when onCreate initialises the rewarded-video SDK.
     */
    public boolean adsEnabled;
    public InstallReferrerClient installReferrer;
    /**
     * This must be non-null before requestVpnPermission runs, since its first step calls validate
     * on it.
     */
    public Profile selectedProfile;
    /**
     * This is assigned only in the full-UI branch of onCreate. onPause, onResume and onBackPressed
     * read it without checking for null.
     */
    public HostActivity screenStack;
    /**
     * onCreate registers this receiver for time and timezone change broadcasts.
     */
    public final TimeChangeReceiver timeChangeReceiver = new TimeChangeReceiver(1);
    /**
     * onResume binds to the VPN service through this connection, and onPause unbinds it.
     */
    public final VpnServiceConnection vpnServiceConnection = new VpnServiceConnection(this, 4);
    /**
     * onAdUnavailable posts this retry task 6 seconds later, and onAdAvailable cancels it.
     */
    public final ToastTask adRetryTask = new ToastTask(this, 1);

    @Override
    public final void onResult(int id, Object... args) {
        // Each branch casts args by position, so the sender must pass an Integer and a Route for
        // code 9 and a Boolean for code 11, or a ClassCastException follows.
        if (id == CallbackDispatcher.REQUEST_CODE_9) {
            if (mainMenu == null) return;
            int index = (Integer) args[0];
            Route item = (Route) args[1];
            mainMenu.showDialog(index, this, item);
        } else {
            if (id == CallbackDispatcher.REQUEST_CODE_10) {
                // Code 10 repaints the page stack and the drawer through refreshScreens.
                refreshScreens();
            } else if (id == CallbackDispatcher.REQUEST_CODE_11) {
                boolean adLoaded = (Boolean) args[0];
                // These two checks are independent. With triesCounter at 15 and adLoaded false,
                // the ad state is cleared first and then showDialog(50, ...) runs. With 14 and
                // true, neither runs.
                if (AppConfig.triesCounter >= 15) {
                    SpinnerDialog spinner = mainMenu;
                    if (spinner != null) {
                        spinner.setAdState(false, false, false);
                    }
                }
                if (!adLoaded) {
                    SpinnerDialog spinner = mainMenu;
                    if (spinner != null) {
                        CubicBezierInterpolator interpolator = SpinnerDialog.CUBIC_BEZIER;
                        spinner.showDialog(50, this, null);
                    }
                }
            } else if (id == CallbackDispatcher.REQUEST_CODE_8) {
                // The client is built only if onCreate has not already built one. Each code-8
                // event reconnects, and the result arrives in onInstallReferrerSetupFinished.
                if (installReferrer == null) {
                    installReferrer = InstallReferrerClient.newBuilder(this).build();
                }
                installReferrer.startConnection(this);
            }
        }
    }

    /**
     * This shows a one-button message dialog only when the current intent's action is
     * SHOW_APP_ALERT. onCreate and onNewIntent both call it.
     */
    public final void handleAppAlertIntent() {
        Intent launchIntent = getIntent();
        if (launchIntent == null) return;
        if ("SHOW_APP_ALERT".equals(launchIntent.getAction())) {
            // Clearing the action to an empty string keeps the dialog from showing again when the
            // same intent is handled a second time, such as after recreation.
            launchIntent.setAction("");
            MessageDialog dialog = new MessageDialog(this, R.style.TransparentDialog);
            dialog.isRtl = false;
            new DialogBackground(Color.BLACK);
            dialog.lifecycleOwner = new androidx.lifecycle.ScreenTasks(dialog, 15);
            dialog.titleText = StringLocalizer.getInstance().getString2(com.v2ray.ang.R.string.app_name, "app_name");
            dialog.messageText = StringLocalizer.getInstance().getString2(R.string.DirectConnect, "DirectConnect");
            dialog.positiveText = StringLocalizer.getInstance().getString2(R.string.OK, "OK");
            dialog.positiveListener = null;
            dialog.show();
        }
    }

    /**
     * This scans the running app processes by name and kills at most one of them with
     * Process.killProcess.
     */
    public final void updateState(boolean onlyDaemon) {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List procInfos = am.getRunningAppProcesses();
        for (Iterator i = procInfos.iterator(); i.hasNext();) {
            ActivityManager.RunningAppProcessInfo procInfo = (ActivityManager.RunningAppProcessInfo) i.next();
            // With onlyDaemon set, only the ":RunSoLanleDorDaemon" process is matched; otherwise
            // only the main process is. The loop stops after the first kill, and if nothing
            // matches it does nothing.
            boolean isTarget = onlyDaemon ? "com.alrito.pro:RunSoLanleDorDaemon".equalsIgnoreCase(procInfo.processName)
                    : "com.alrito.pro".equalsIgnoreCase(procInfo.processName);
            if (isTarget) {
                android.os.Process.killProcess(procInfo.pid);
                return;
            }
        }
    }

    /**
     * This gets VPN consent for selectedProfile, or applies the profile directly when consent is
     * already held. A profile that fails validation returns silently, with no state posted and no
     * toast.
     */
    public final void requestVpnPermission() {
        if (selectedProfile.validate(this) != R.string.no_error_found) {
            return;
        }

        // VpnService.prepare returns an intent only when the user still has to approve this app as
        // a VPN. A null result means consent is already granted.
        Intent vpnIntent = VpnService.prepare(this);
        if (vpnIntent != null) {
            NetworkMonitor.postState("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, ConnectionLevel.LEVEL_WAITING_FOR_USER_INPUT);

            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                OutputStream os = new DataOutputStream(bos);

                byte[] serializedProfile = null;
                ObjectOutputStream oos = null;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    oos = new ObjectOutputStream(baos);
                    // The profile must be Serializable. Otherwise the exception is swallowed,
                    // serializedProfile stays null, and the "profile" extra is put as null.
                    oos.writeObject(selectedProfile);
                    oos.flush();
                    serializedProfile = baos.toByteArray();
                } catch (Exception e) {
                } finally {
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (IOException e) {
                        }
                    }
                }

                vpnIntent.putExtra("profile", serializedProfile);

                try {bos.close();} catch (Exception e) {}
                try {os.close();} catch (Exception e) {}

                // Request code 70 is the value onActivityResult treats as the VPN consent result.
                startActivityForResult(vpnIntent, 70);
            } catch (Exception e) {
                // Any exception in this block, including a missing consent activity when the
                // consent screen is started, ends in this toast instead of a crash.
                NetworkMonitor.showToast(R.string.no_vpn_support_image);
            }
        } else {
            Profile conn = selectedProfile;
            System.currentTimeMillis();
            conn.getClass();

            Profile act = AdLoadConfig.currentProfile;
            // This is a reference comparison, so the shared active profile is replaced only when
            // it is a different object, even if the contents are equal.
            if (conn != act) {
                AdLoadConfig.setActiveProfile(this, conn);
            }

            // This runs even when the profile was already active.
            AppUtils.applyProfile(this, selectedProfile);
        }
    }

    /**
     * Each target is null-checked, so a call made before the views exist does nothing. That is the
     * case for the call in onCreate's language branch, which runs before screenStack and
     * navigationDrawer are assigned.
     */
    public final void refreshScreens() {
        if (screenStack != null) {
            screenStack.refreshLayout(true, true);
        }

        if (navigationDrawer != null && navigationDrawer.getHeaderCell() != null) {
            navigationDrawer.getHeaderCell().updateContent();
        }

        if (navigationDrawer != null) {
            BaseMenuLayout drawer = navigationDrawer;
            drawer.populateMenu();
        }
    }

    /**
     * A non-empty tag goes through V2Ray. Otherwise the entry's imageUrl text is parsed as a
     * connection config and turned into a stored, active Profile. The catch-all around the second
     * path means any failure ends the call silently, leaving whatever fields and statics it had
     * set so far.
     */
    public final void connectFromConfig(ConfigEntry config) {
        // These statics are set before either path is chosen, so MainScreen and onActivityResult
        // see the new server key even for a V2Ray start.
        MainScreen.connectionLevel = config.flags;
        MainScreen.currentServerKey = config.url;

        if (!TextUtils.isEmpty(config.tag)) {
            // The current VPN is torn down first, so the V2Ray start does not overlap a running
            // VPN session.
            disconnectVpn();
            V2RayServiceManager.INSTANCE.startV2Ray(this, false, config.tag, config.kind);
            return;
        }

        ApplicationLoader.lastState = 1;

        try {
            configStream = null;
            configReader = null;
            try {
                // If imageUrl is null, the exception here is swallowed and configStream stays
                // null. The reader construction then fails the same way, parseConfig receives
                // null, and buildProfile runs on a parser that holds no config.
                configStream = new ByteArrayInputStream(config.imageUrl.getBytes(Charset.forName("UTF-8")));
            } catch (Exception e) {
            }
            try {
                configReader = new BufferedReader(new InputStreamReader(configStream));
            } catch (Exception e) {
            }
            configParser = new ConfigParser();
            try {
                configParser.parseConfig(configReader);
            } catch (Exception e) {
            }
            activeProfile = configParser.buildProfile();
            try {
                // Naming the profile after Build.MODEL matters, because createProfile(Build.MODEL)
                // below and disconnectVpn both look profiles up by that same name.
                activeProfile.name = Build.MODEL;
            } catch (Exception e) {
            }
            // The entry's clickUrl and trackingUrl become the profile's username and password.
            activeProfile.username = config.clickUrl;
            activeProfile.password = config.trackingUrl;

            AdLoadConfig store = profileManager = AdLoadConfig.getInstance(this);
            store.saveProfile(activeProfile);
            // The activity registers itself as a listener on the store each time this path runs.
            store.addListener(this);

            AdLoadConfig.setActiveProfile(this, activeProfile);
            activeProfile = store.createProfile(Build.MODEL);

            // If the store returned no profile, getUuid throws here and the outer catch ends the
            // call before connectionPending is set.
            Profile found = AdLoadConfig.findProfile(this, 0, 10, activeProfile.getUuid());
            if (found == null) {
                found = AdLoadConfig.getInstance(this).createProfile("com.alrito.connection.shortcutProfileName");
                // getCallingPackage is null unless the activity was started for a result, and a
                // fixed placeholder name stands in for the caller in that case.
                String caller = getCallingPackage();
                if (caller == null) {
                    caller = "com.alrito.connection.ANYPACKAGE";
                }

                SharedPreferences prefs = AppUtils.getPrefs(this);
                // A missing "allowed_apps" key yields an empty set, so every caller goes to the
                // confirmation screen until its package is stored there.
                Set allowed = prefs.getStringSet("allowed_apps", new HashSet());
                if (!allowed.contains(caller)) {
                    Intent intent = new Intent(this, ConfirmDialog.class);
                    // The activity then finishes and
                    // returns, so connectionPending is not set on this path.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("android.intent.extra.PACKAGE_NAME", caller);
                    startActivity(intent);
                    finish();
                    return;
                }
            }

            // This runs when the caller was allowed but the first creation attempt returned null,
            // so creation is tried once more.
            if (found == null) {
                found = AdLoadConfig.getInstance(this).createProfile("com.alrito.connection.shortcutProfileName");
            }

            if (found == null) {
                NetworkMonitor.showToast(R.string.shortcut_profile_notfound);
            } else {
                selectedProfile = found;
                requestVpnPermission();
            }

            // This is set whether a profile was found or the not-found toast was shown.
            ApplicationLoader.connectionPending = true;
        } catch (Exception e) {
        }
    }

    /**
     * This resets the connection state and clears the saved profile name. Putting a null string
     * through the editor has the same effect as removing the key. Service shutdown happens only
     * when vpnController exists.
     */
    public final void disconnectVpn() {
        ApplicationLoader.lastState = 0;

        SharedPreferences prefs = AppUtils.getPrefs(this);
        SharedPreferences.Editor editor = prefs.edit();
        String nullString = null;
        editor.putString("lastConnectedProfile", nullString);
        editor.apply();

        if (vpnController != null) {
            AdLoadConfig loader;
            Profile disconnected;
            // The stop step and the profile removal are in separate try blocks, so the
            // device-model profile is still removed when stopping the service throws.
            try {
                AppVPNService.serviceRunning = false;
                Intent intent = new Intent(this, AppVPNService.class);
                stopService(intent);
                vpnController.setEnabled(false);
            } catch (Exception e) {
            }

            try {
                loader = AdLoadConfig.getInstance(this);
                profileManager = loader;
                disconnected = loader.createProfile(Build.MODEL);
                activeProfile = disconnected;
                // This removes the profile stored under the Build.MODEL name that
                // connectFromConfig saved.
                loader.removeProfile(this, disconnected);
            } catch (Exception e) {
            }
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 70 is the VPN consent result. Besides OK and cancelled, any other
        // result code is ignored.
        if (requestCode != 70) {
            if (requestCode == 2) {
                // Request code 2 stops the V2Ray service instead of starting anything.
                Utils.INSTANCE.stopVService(this);
            }
        } else if (resultCode == RESULT_OK) {
            // Approval posts DispatchTasks(10) when there is no server key or a connect was already
            // requested, and DispatchTasks(9) otherwise.
            if (TextUtils.isEmpty(MainScreen.currentServerKey)
                    || MainScreen.isConnectRequested) {
                UiUtils.runOnUIThread(new DispatchTasks(10));
            } else {
                UiUtils.runOnUIThread(new DispatchTasks(9));
            }
        } else if (resultCode != RESULT_CANCELED) {
        } else {
            NetworkMonitor.postState("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled, ConnectionLevel.LEVEL_NOTCONNECTED);
            // API 24 and above add a second toast after the cancelled state is posted.
            if (Build.VERSION.SDK_INT >= 24) {
                NetworkMonitor.showToast(R.string.nought_alwayson_warning);
            }
            // This undoes the value 1 that connectFromConfig set before asking for consent.
            ApplicationLoader.lastState = 0;
        }
    }

    /**
     * This stops the retry cycle by cancelling both the posted task and the timer, and resets the
     * spin dialog's progress bar to zero. Then it enables the dialog's ad state unless the dialog
     * is animating or the try limit is reached. For example, triesCounter 14 enables it and 15
     * leaves it unchanged.
     */
    @Override
    public final void onAdAvailable(AdInfo i) {
        InterstitialManager.getInstance();
        UiUtils.cancelRunnable(adRetryTask);

        CountDownTimer timer = adRetryTimer;
        if (timer != null) {
            timer.cancel();
        }

        SpinnerDialog dialog = mainMenu;
        if (dialog != null) {
            ProgressBarView pb = dialog.progressBar;
            if (pb != null) {
                pb.progress = 0.0f;
                pb.animating = false;
                pb.invalidate();
            }
        }

        dialog = mainMenu;
        if (dialog != null && !dialog.isAnimating() && AppConfig.triesCounter < 15) {
            mainMenu.setAdState(true, true, false);
        }
    }

    @Override
    public final void onAdClicked(Placement p, AdInfo i) {
    }

    @Override
    public final void onAdClosed(AdInfo i) {
    }

    @Override
    public final void onAdOpened(AdInfo i) {
    }

    @Override
    public final void onAdRewarded(Placement p, AdInfo i) {
    }

    /**
     * Cancelling before posting keeps at most one retry pending. Unavailable events at 0 s and 4 s
     * give a single retry at 10 s.
     */
    @Override
    public final void onAdUnavailable() {
        InterstitialManager.getInstance();
        UiUtils.cancelRunnable(adRetryTask);
        UiUtils.postDelayed(adRetryTask, 6000L);
    }

    @Override
    public final void onAdShowFailed(IronSourceError error, AdInfo i) {
        InterstitialManager.getInstance();
        error.getErrorMessage();
    }

    /**
     * Back presses are handled in a fixed order: a shown ad dialog is hidden; then the fragment
     * back stack is popped if it holds more than one entry; then an open drawer is closed; then,
     * if the page stack is not empty or transitioning, the top page is asked to close.
     */
    @Override
    public final void onBackPressed() {
        if (mainMenu != null && mainMenu.adShown) {
            mainMenu.hide();
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // With a single entry the fragment back stack is not popped here, so control falls through
        // to the drawer and page checks.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (screenStack.pages.isEmpty() || screenStack.isTransitioning() || screenStack.pages.isEmpty()) {
        } else {
            BaseFragment current = (BaseFragment) screenStack.pages.get(screenStack.pages.size() - 1);
            // The top page returns true to allow closing. The page list is checked again after
            // that call, since the callback may have emptied it.
            if (current.onBackPressed() && !screenStack.pages.isEmpty()) {
                screenStack.closeFragment();
            }
        }
    }

    /**
     * There are three outcomes. A pending intro opens IntroActivity. A set loading flag or an
     * intent with data builds the full UI and returns. Anything else opens LoadingActivity. Both
     * hand-off paths still call super.onCreate before finish.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ApplicationLoader.initConnectivity();
        UiUtils.setupActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(com.v2ray.ang.R.style.AppTheme);

        // Failures in window styling are swallowed so they cannot stop the activity from being
        // created.
        try {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int color = Theme.dayTheme ? (Build.VERSION.SDK_INT < 26 ? -5460820 : -328966) : -13158601;
            window.setNavigationBarColor(color);
        } catch (Exception ignored){
        }

        // The native layer is set up once per process here, because appInitialized is static and
        // survives activity recreation.
        if (!appInitialized) {
            appInitialized = true;
            ConnectionsManager.getInstance();
        }

        // getIdentifier returns 0 when the dimension does not exist, and then the previous
        // statusBarHeight is kept.
        int heightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (heightId > 0) {
            UiUtils.statusBarHeight = getResources().getDimensionPixelSize(heightId);
        }
        // A new client is built and connected on every create. The result comes back through
        // onInstallReferrerSetupFinished.
        installReferrer = InstallReferrerClient.newBuilder(this).build();
        installReferrer.startConnection(this);

        Intent intent;
        // A missing show_intro key counts as true, so the intro screen wins until that preference
        // is stored as false.
        if (getSharedPreferences("appconfig", Context.MODE_PRIVATE).getBoolean("show_intro", true)) {
            intent = new Intent(this, IntroActivity.class);
        } else {
            if (InterstitialManager.getInstance().loading.get()
                    || getIntent() != null && getIntent().getData() != null) {
                // Setting the shared loading flag for a deep link means that a later create in the
                // same process also takes the full-UI branch, even without intent data.
                if (getIntent() != null && getIntent().getData() != null) {
                    InterstitialManager manager = InterstitialManager.getInstance();
                    manager.loading.set(true);
                }
                // super.onCreate comes after setTheme and the window flags, so the theme is
                // already set when the base class creates the activity.
                super.onCreate(savedInstanceState);
                try {
                    currentLanguage = Locale.getDefault().getLanguage();
                } catch (Exception e) {
                }

                if (!TextUtils.isEmpty(AppConfig.currentLang)) {
                    Locale locale = new Locale(AppConfig.currentLang);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    ApplicationLoader.appContext
                            .getResources()
                            .updateConfiguration(
                                    config,
                                    ApplicationLoader.appContext.getResources().getDisplayMetrics());
                    // langChanged is true only for the codes "fa" and "ar", and false for any
                    // other override.
                    StringLocalizer.langChanged = "fa".equals(AppConfig.currentLang)
                            || "ar".equals(AppConfig.currentLang);
                    refreshScreens();
                }
                UiUtils.setLightStatusBar(getWindow(), Theme.dayTheme);
                if (Build.VERSION.SDK_INT >= 26) {
                    UiUtils.setLightNavigationBar(getWindow(), Theme.dayTheme);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                // Time and timezone change broadcasts are delivered to timeChangeReceiver while
                // the activity is registered.
                registerReceiver(timeChangeReceiver, filter);
                rootFrame = new FrameLayout(this);
                setContentView(rootFrame, new ViewGroup.LayoutParams(-1, -1));
                drawerLayout = new DrawerLayout(this);
                DrawerLayout drawer = drawerLayout;
                DrawerOpenListener listener = new DrawerOpenListener(this);
                drawer.addDrawerListener(listener);
                rootFrame.addView(drawerLayout, app.layout.AppUtils.createFrameSize(-1, -1.0f));
                // onResume registers the same four codes again, and onDestroy unregisters them.
                CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_9, this);
                CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_8, this);
                CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_10, this);
                CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_11, this);

                HostActivity hostActivity = new HostActivity(this);
                hostActivity.decelerate = new DecelerateInterpolator(1.5f);
                hostActivity.accelerate = new AccelerateDecelerateInterpolator();
                hostActivity.delegate = this;
                screenStack = hostActivity;
                // Sharing the static list lets pages from an earlier activity instance be
                // re-attached to this host.
                hostActivity.pages = screenList;
                EmptyStateFrame container = new EmptyStateFrame(this, 1);
                hostActivity.addView(container, new FrameLayout.LayoutParams(-1, -1));
                container.addView(hostActivity.backLayer = new FrameLayout(this));
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) hostActivity.backLayer.getLayoutParams();
                layoutParams.width = -1;
                layoutParams.height = -1;
                // The background layer and the content layer
                // both fill the container from the top-left corner.
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = 0;
                layoutParams.topMargin = 0;
                hostActivity.backLayer.setLayoutParams(layoutParams);
                // FrameLayout draws later children on top, so the front layer covers the back
                // layer and the toolbar, added last with wrap-content height, sits above both.
                container.addView(hostActivity.frontLayer = new FrameLayout(this));
                layoutParams = (FrameLayout.LayoutParams) hostActivity.frontLayer.getLayoutParams();
                layoutParams.width = -1;
                layoutParams.height = -1;
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = 0;
                layoutParams.topMargin = 0;
                hostActivity.frontLayer.setLayoutParams(layoutParams);
                ToolbarView toolbar = new ToolbarView(this);
                container.addView(toolbar, new FrameLayout.LayoutParams(-1, -2));
                hostActivity.actionBar = toolbar;

                // After recreation, the pages in the static list are reparented onto the new host.
                for (Iterator it = hostActivity.pages.iterator(); it.hasNext(); ) {
                    BaseFragment frag = (BaseFragment) it.next();
                    frag.setParentLayout(hostActivity);
                }

                screenStack.setDelegate(this);
                drawerLayout.addView(screenStack, new FrameLayout.LayoutParams(-1, -1, Gravity.TOP));

                // The rewarded-video SDK starts only when skipOpenAdLoad is positive and already
                // in the past, and either defaultFlag is set or connecting is not allowed. With
                // skipOpenAdLoad at 0 it never starts.
                if (AppConfig.skipOpenAdLoad > 0L && System.currentTimeMillis() > AppConfig.skipOpenAdLoad
                        && (AppConfig.defaultFlag || !MainScreen.canConnect())) {
                    IronSource.shouldTrackNetworkState(this, true);
                    IronSource.setLevelPlayRewardedVideoListener(this);
                    IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
                    adsEnabled = true;
                }
                FreeSpinView spinView = new FreeSpinView(this, this);
                mainMenu = spinView;
                // The spin view is added after the page host, so it is drawn over the pages.
                drawerLayout.addView(spinView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));

                // On a first create the MainScreen is built with default fields, created through
                // its onCreate, and put at index 0 of the page list.
                if (screenStack.pages.isEmpty()) {
                    MainScreen mainScreen = new MainScreen();
                    mainScreen.interpolator = new AccelerateDecelerateInterpolator();
                    mainScreen.selectedIndex = -1;
                    mainScreen.totalBytes = 0L;
                    mainScreen.pendingTimeout = null;
                    mainScreen.broadcastReceiver = new ServiceEventReceiver(mainScreen);
                    mainScreen.drawerLayout = drawerLayout;
                    mainScreen.hostActivity = this;
                    HostActivity stackHost = screenStack;
                    stackHost.getClass();
                    mainScreen.onCreate();

                    if (!stackHost.pages.contains(mainScreen)) {
                        mainScreen.setParentLayout(stackHost);
                        if (!stackHost.pages.isEmpty()) {
                            BaseFragment frag = (BaseFragment) stackHost.pages.get(stackHost.pages.size() - 1);
                            frag.onPause();
                            View frgView = frag.fragmentView;
                            if (frgView != null) {
                                ViewGroup parent = (ViewGroup) frgView.getParent();
                                if (parent != null) {
                                    parent.removeView(frag.fragmentView);
                                }
                            }
                        }
                        stackHost.pages.add(0, mainScreen);
                        stackHost.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On recreation, only the first page is re-pointed at the new drawer and
                    // activity, and only when it is a MainScreen.
                    BaseFragment frg = (BaseFragment) screenStack.pages.get(0);
                    if (frg instanceof MainScreen) {
                        MainScreen mainScreen = (MainScreen) frg;
                        mainScreen.drawerLayout = drawerLayout;
                        mainScreen.hostActivity = this;
                    }
                }

                NavigationView navigationView = new NavigationView(this);
                navigationView.setFitsSystemWindows(false);
                // The START gravity on a child of DrawerLayout is what makes the NavigationView
                // the sliding drawer panel.
                drawerLayout.addView(navigationView, new DrawerLayout.LayoutParams(-2, -1, Gravity.START));

                BottomTextLayout bottomTextLayout = new BottomTextLayout(this);
                // The list gets four entries and cells has five slots. The loop is bounded by
                // menuItems.size(), so the fifth cell stays null.
                ArrayList menu = new ArrayList(5);
                bottomTextLayout.menuItems = menu;
                UiUtils.checkDisplaySize();
                bottomTextLayout.setBackgroundColor(Theme.getColor("drawer_background"));
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                bottomTextLayout.addView(linearLayout, app.layout.AppUtils.createFrame(-1, -2, Gravity.TOP));
                DrawerHeaderView cell = new DrawerHeaderView(this);
                cell.setBackgroundColor(Theme.getColor("drawer_header"));

                ImageView imageView = new ImageView(this);
                cell.logoView = imageView;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageResource(Theme.dayTheme ? R.drawable.logo_w : R.drawable.logo);
                cell.addView(imageView, app.layout.AppUtils.createFrame(65, 65, Gravity.TOP | Gravity.LEFT));

                TextView textView = new TextView(this);
                cell.userNameView = textView;
                textView.setText("elight");
                textView.setTypeface(UiUtils.getTypeface());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40.0f);
                textView.setTextColor(Theme.getColor("drawer_name_text"));
                cell.addView(textView, app.layout.AppUtils.createFrame(-1, -2, Gravity.TOP | Gravity.LEFT));

                TextView txt = new TextView(this);
                cell.planView = txt;
                String planText;
                String planColorKey;
                if (MainScreen.canConnect()) {
                    boolean defaultFlag = AppConfig.defaultFlag;
                    planText = StringLocalizer.getInstance().getString2(R.string.PremiumPlan, "PremiumPlan");
                    planColorKey = "drawer_premium";
                } else {
                    planText = StringLocalizer.getInstance().getString2(R.string.FreePlan, "FreePlan");
                    planColorKey = "drawer_free";
                }
                txt.setText(UiUtils.styledText(planText, Theme.getColor(planColorKey), true));
                txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                txt.setTextColor(Theme.getColor("drawer_text"));
                cell.addView(txt, app.layout.AppUtils.createFrame(-2, -2, Gravity.TOP | Gravity.LEFT));

                TextView dateText = new TextView(this);
                cell.expiryView = dateText;
                // getTimeExpire is called twice. Below 1 the less-than-a-day text is shown; for
                // example, 3 is formatted into the more-than-a-day text.
                dateText.setText(DrawerHeaderView.getTimeExpire() < 1
                        ? StringLocalizer.getInstance().getString2(R.string.TimeExpiresLessDay, "TimeExpiresLessDay")
                        : String.format(StringLocalizer.getInstance().getString2(R.string.TimeExpiresMoreThanDay, "TimeExpiresMoreThanDay"),
                                Integer.valueOf(DrawerHeaderView.getTimeExpire())));
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                dateText.setTextColor(Theme.getColor("drawer_text"));
                cell.addView(dateText, app.layout.AppUtils.createFrame(-2, -2, Gravity.TOP | Gravity.LEFT));
                bottomTextLayout.headerCell = cell;
                linearLayout.addView(cell, app.layout.AppUtils.createLinear(-1, -1));

                // The second argument is the item type, stored on each row as its tag. Types 0, 2,
                // 1 and 3 are shown in the order FAQ, ContactUs, Settings, Exit, so a row's
                // position and its type differ.
                menu.add(new DrawerMenuItem(StringLocalizer.getInstance().getString2(R.string.FAQ, "FAQ"), 0));
                menu.add(new DrawerMenuItem(StringLocalizer.getInstance().getString2(R.string.ContactUs, "ContactUs"), 2));
                menu.add(new DrawerMenuItem(StringLocalizer.getInstance().getString2(R.string.Settings, "Settings"), 1));
                menu.add(new DrawerMenuItem(StringLocalizer.getInstance().getString2(R.string.Exit, "Exit"), 3));
                bottomTextLayout.cells = new BaseCell[5];

                for (int i = 0; i < bottomTextLayout.menuItems.size(); i++) {
                    bottomTextLayout.cells[i] = new GradientRowContainer(bottomTextLayout, this, i);

                    DrawerMenuItem menuItem = (DrawerMenuItem) bottomTextLayout.menuItems.get(i);
                    bottomTextLayout.cells[i].setTag(Integer.valueOf(menuItem.type));

                    BaseCell rowCell = bottomTextLayout.cells[i];
                    // Only the first row has showDivider set.
                    boolean isFirst = i == 0;
                    String text = menuItem.title;
                    SelectableRowView selectable = rowCell.cell;
                    selectable.text = text;
                    selectable.showDivider = isFirst;

                    rowCell.setOnClick(new NativeRequestCallback(bottomTextLayout, menuItem));

                    linearLayout.addView(bottomTextLayout.cells[i], app.layout.AppUtils.createLinear(-1, -2));
                }

                bottomTextLayout.setWillNotDraw(false);
                navigationDrawer = bottomTextLayout;
                bottomTextLayout.setOnAppIconClick(new androidx.navigation.ViewClickListeners(this, 4));
                // This refresh runs after the drawer panel is assigned but before it is attached
                // to the NavigationView.
                screenStack.refreshLayout(true, true);
                navigationDrawer.setOnItemClickListener(new MainActivityCallback(this));
                navigationView.addView(navigationDrawer, app.layout.AppUtils.createFrameSize(-1, -1.0f));

                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
                // The update check is asynchronous. Its success listener receives the same manager
                // instance.
                appUpdateManager.getAppUpdateInfo()
                        .addOnSuccessListener(new androidx.navigation.ui.ScreenListeners(this, appUpdateManager, 23));

                // On API 33 and above, the notification permission is requested only when it is
                // not yet granted; handleAppAlertIntent and the deep-link thread below run either way.
                if (Build.VERSION.SDK_INT >= 33) {
                    // Any result other than 0, which is PERMISSION_GRANTED, triggers a request for
                    // the notification permission.
                    if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                        registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                                new MainActivityCallback(this))
                                .launch("android.permission.POST_NOTIFICATIONS");
                    }
                }

                // Reached on every full-UI launch; onNewIntent repeats the same two steps for
                // intents that arrive later.
                handleAppAlertIntent();
                Intent startingIntent = getIntent();
                if (startingIntent != null && startingIntent.getData() != null) {
                    ConnectionsManager.getInstance();
                    new Thread(new androidx.browser.trusted.ArgumentTasks(this, startingIntent, 24)).start();
                }
                // Returning here skips the hand-off code below, which would start another activity
                // and finish this one.
                return;
            }
            // This runs when no intro is pending, no load is flagged and the intent has no data.
            intent = new Intent(this, LoadingActivity.class);
        }
        startActivity(intent);
        super.onCreate(savedInstanceState);
        // finish comes after super.onCreate, because the platform requires the base onCreate to
        // have run even for an activity that closes at once.
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        HintBubbleView.shown = false;
        // The guard makes destroyed a one-way flag.
        if (!destroyed) {
            destroyed = true;
        }

        // Unregistering the four codes keeps the dispatcher from calling back into this destroyed
        // instance.
        CallbackDispatcher instance = CallbackDispatcher.getInstance();
        instance.unregister(CallbackDispatcher.REQUEST_CODE_9);

        instance = CallbackDispatcher.getInstance();
        instance.unregister(CallbackDispatcher.REQUEST_CODE_8);

        instance = CallbackDispatcher.getInstance();
        instance.unregister(CallbackDispatcher.REQUEST_CODE_10);

        instance = CallbackDispatcher.getInstance();
        instance.unregister(CallbackDispatcher.REQUEST_CODE_11);

        finish();
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
    }

    /**
     * This runs only when AppConfigManager.needsRefresh is set. A stored userConfig is
     * Base64-decoded, copied into a native buffer and decrypted in place. If it yields an enabled
     * RouteRecord, the method returns before the referrer is read and without ending the
     * connection. Otherwise a successful response stores the referrer string and closes the
     * client.
     */
    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        if (installReferrer == null) return;
        if (AppConfigManager.needsRefresh) {
            if (!TextUtils.isEmpty(AppConfig.userConfig)) {
                byte[] data = Base64.decode(AppConfig.userConfig, 0);
                try {
                    NativeBuffer buffer = new NativeBuffer(data.length);
                    buffer.writeBytes(data);
                    ConnectionsManager.native_decrypt(buffer.address);
                    NativeBuffer resultBuffer = NativeBuffer.wrap(buffer.address);
                    // The leading int is read first and passed to fromBuffer together with the
                    // same buffer.
                    int value = resultBuffer.readInt();
                    RouteRecord record = RouteRecord.fromBuffer(resultBuffer, value);
                    if (record != null && record.enabled) return;
                } catch (Exception ignored) {}
            }
            // Only a referrer without "utm_source" is kept in the
            // static referrerSource.
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                try {
                    String source = installReferrer.getInstallReferrer().getInstallReferrer();
                    if (!source.contains("utm_source")) {
                        referrerSource = source;
                    }
                } catch (Exception ignored) {}
                // The connection is ended only on the OK response with needsRefresh set.
                installReferrer.endConnection();
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which handleAppAlertIntent relies on.
        setIntent(intent);
        handleAppAlertIntent();
        // A deep link is handled on a new thread once the native layer is set up, the same way as
        // in onCreate.
        if (intent != null && intent.getData() != null) {
            ConnectionsManager.getInstance();
            new Thread(new androidx.browser.trusted.ArgumentTasks(this, intent, 24)).start();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home button is routed through onBackPressed, and the superclass result is still
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This pauses only the top page, unbinds the VPN service connection made in onResume, and
     * forwards the pause to the ad SDK.
     */
    @Override
    public final void onPause() {
        super.onPause();
        HostActivity hostActivity = screenStack;
        ArrayList stack = hostActivity.pages;
        if (!stack.isEmpty()) {
            BaseFragment frg = (BaseFragment) stack.get(stack.size() - 1);
            frg.onPause();
        }
        VpnServiceConnection vpn = vpnServiceConnection;
        if (vpn != null) {
            unbindService(vpnServiceConnection);
        }

        IronSource.onPause(this);
    }

    /**
     * This resumes the top page and binds to AppVPNService with BIND_AUTO_CREATE, so the service
     * is created if it is not running, with bind failures swallowed. Then it registers again for
     * the four dispatcher codes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        HostActivity hostActivity = screenStack;
        ArrayList stack = hostActivity.pages;
        if (!stack.isEmpty()) {
            BaseFragment frg = (BaseFragment) stack.get(stack.size() - 1);
            frg.onResume();
        }

        try {
            Intent intent = new Intent(this, AppVPNService.class);
            intent.setAction("com.alrito.connection.START_SERVICE");
            int flags = Context.BIND_AUTO_CREATE;
            bindService(intent, vpnServiceConnection, flags);
        } catch (Exception e) {
        }

        CallbackDispatcher instance = CallbackDispatcher.getInstance();
        instance.register(CallbackDispatcher.REQUEST_CODE_9, this);

        instance = CallbackDispatcher.getInstance();
        instance.register(CallbackDispatcher.REQUEST_CODE_8, this);

        instance = CallbackDispatcher.getInstance();
        instance.register(CallbackDispatcher.REQUEST_CODE_10, this);

        instance = CallbackDispatcher.getInstance();
        instance.register(CallbackDispatcher.REQUEST_CODE_11, this);

        // A language suggestion is posted one second later only for the device languages ar, zh,
        // ru and fa. For example, "ru" posts it and "de" does not.
        if (AppConfig.showSuggestLang
                && !TextUtils.isEmpty(currentLanguage)
                && !"en".equalsIgnoreCase(currentLanguage)
                && ("ar".equalsIgnoreCase(currentLanguage)
                || "zh".equalsIgnoreCase(currentLanguage)
                || "ru".equalsIgnoreCase(currentLanguage)
                || "fa".equalsIgnoreCase(currentLanguage))) {
            UiUtils.postDelayed(new ActivityTask(this, 0), 1000L);
        }

        // The ad SDK's resume is forwarded last, after the service bind and the dispatcher
        // registration.
        IronSource.onResume(this);
    }
}
