package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.SparseArray;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.LoadingActivity;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;

import java.util.ArrayList;

/**
 * App settings and state kept in the SharedPreferences file "appconfig". The static fields are
 * loaded once by {@link #loadPreferences()} and each save method writes back only the fields its
 * name covers, under the same keys that loadPreferences reads and that the rest of the code
 * writes directly ("hintViewShown", "adHintViewShown", "lastFreeSpinTime_v3", "skipOpenAdShow",
 * "skipOpenAdLoad2", "skipOpenAdLoad_v4", "appRated", "showSuggestLang", "AppStatus",
 * "currentLang_v2").
 * <p>
 * The single instance holds the server maps filled from the loaded server list. An instance made
 * with {@code new AppConfig()} also serves as the LevelPlay init listener of LoadingActivity.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class AppConfig implements LevelPlayInitListener {

    public static final Object lock = new Object();
    /**
     * volatile, so the double-checked read in getInstance sees a fully built instance from any
     * thread.
     */
    public static volatile AppConfig instance;

    // Stored user state
    public static String userConfig;
    public static String pushString;
    public static boolean firstTimeRun = true;
    public static int adHintViewShown;
    public static int hintViewShown;
    public static boolean markHintViewedFlag;
    public static boolean appRated;
    // Stays true until the user declines the language suggestion.
    public static boolean showSuggestLang = true;
    public static String currentLang;
    public static String appStatus;
    // "<lastShownAt>_<shownToday>_<shownYear>", null until a free spin was first recorded.
    public static String lastFreeSpinTime;
    public static int lastRouteId;

    // Tries and time counters
    public static int triesCounter;
    public static int additionTime;
    // Native-clock time in seconds at which triesCounter is reset; 0 when no reset is pending.
    public static int nextResetTriesCounter;
    public static int nextRequestTime;

    // Ad deadlines, wall-clock milliseconds. A skipOpenAdLoad of 0 means ads are not loaded yet.
    public static long skipOpenAdShow;
    public static long skipOpenAdLoad;
    public static long skipOpenAdLoad2;
    public static boolean defaultFlag;

    // Server settings
    public static String mainLink;
    public static String channelLink;
    public static String supportLink;
    public static String shareText;
    public static String privacyLink;
    public static int pingInterval;
    public static int pingTimeout;
    public static int maxTries;
    public static int resetInterval;
    public static int minVersion;
    public static int configVersion;
    public static boolean dnsEnabled;
    public static int adsInterval;

    // Session state, not stored
    public static String statusText;
    public static boolean showExpiryWarning;
    public static boolean configPending;
    public static String customMessage;

    // Server maps, keyed by server id
    public SparseArray<ConfigEntry> typeZeroServers = new SparseArray<>();
    public SparseArray<ConfigEntry> typeOneServers = new SparseArray<>();
    public SparseArray<ConfigEntry> otherTypeServers = new SparseArray<>();
    // Config entries keyed by kind: flags 0 and 1 in cacheA, flags 2 in cacheB.
    public SparseArray<ConfigEntry> cacheA = new SparseArray<>();
    public SparseArray<ConfigEntry> cacheB = new SparseArray<>();
    public ArrayList<String> serverNames = new ArrayList<>();

    // Set when this object is used as the LevelPlay init listener
    public InterstitialManager manager;
    public LoadingActivity activity;

    /**
     * The first read skips locking once an instance exists. The second read inside the lock stops
     * two threads from each creating one.
     */
    public static AppConfig getInstance() {
        AppConfig local = instance;
        if (local == null) {
            synchronized (AppConfig.class) {
                local = instance;
                if (local == null) {
                    local = new AppConfig();
                    instance = local;
                }
            }
        }
        return local;
    }

    /**
     * Android caches one SharedPreferences object per file name, so calling this each time does
     * not reread the file.
     */
    private static SharedPreferences getPreferences() {
        return ApplicationLoader.appContext.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
    }

    /**
     * Must run before the statics are read. Until then they hold only their field defaults:
     * firstTimeRun and showSuggestLang true, everything else null, 0 or false. Fields with no key
     * here, such as configVersion, nextRequestTime and the session state, keep whatever they hold.
     */
    public static void loadPreferences() {
        SharedPreferences preferences = getPreferences();
        userConfig = preferences.getString("userConfig", null);
        pushString = preferences.getString("pushString", null);
        firstTimeRun = preferences.getBoolean("firstTimeRun", true);
        adHintViewShown = preferences.getInt("adHintViewShown", 0);
        hintViewShown = preferences.getInt("hintViewShown", 0);
        markHintViewedFlag = preferences.getBoolean("markHintViewedFlag", false);
        appRated = preferences.getBoolean("appRated", false);
        showSuggestLang = preferences.getBoolean("showSuggestLang", true);
        currentLang = preferences.getString("currentLang_v2", null);
        // Empty string, not null, when no status was ever stored.
        appStatus = preferences.getString("AppStatus", "");
        lastFreeSpinTime = preferences.getString("lastFreeSpinTime_v3", null);
        lastRouteId = preferences.getInt("lastRouteId", 0);

        triesCounter = preferences.getInt("triesCounter", 0);
        additionTime = preferences.getInt("additionTime", 0);
        nextResetTriesCounter = preferences.getInt("nextResetTriesCounter", 0);

        skipOpenAdShow = preferences.getLong("skipOpenAdShow", 0);
        // Both stored load deadlines gate the same in-memory skipOpenAdLoad; the later wins.
        skipOpenAdLoad2 = preferences.getLong("skipOpenAdLoad2", 0);
        // For example, a stored _v4 value of 1000 and skipOpenAdLoad2 of 5000 give 5000.
        skipOpenAdLoad = Math.max(preferences.getLong("skipOpenAdLoad_v4", 0), skipOpenAdLoad2);

        mainLink = preferences.getString("mainLink", null);
        channelLink = preferences.getString("channelLink", null);
        supportLink = preferences.getString("supportLink", null);
        shareText = preferences.getString("shareText", null);
        privacyLink = preferences.getString("privacyLink", null);
        pingInterval = preferences.getInt("pingInterval", 0);
        pingTimeout = preferences.getInt("pingTimeout", 0);
        maxTries = preferences.getInt("maxTries", 0);
        resetInterval = preferences.getInt("resetInterval", 0);
        minVersion = preferences.getInt("minVersion", 0);
        dnsEnabled = preferences.getBoolean("dnsEnabled", false);
        adsInterval = preferences.getInt("adsInterval", 0);
    }

    /**
     * Stores the user config, the push token, the first-run flag and the ad hint counter.
     */
    public static void savePreferences() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("userConfig", userConfig);
        editor.putString("pushString", pushString);
        editor.putBoolean("firstTimeRun", firstTimeRun);
        editor.putInt("adHintViewShown", adHintViewShown);
        // commit blocks until the file is written, so the values are on disk when this returns.
        // Its boolean result is not checked.
        editor.commit();
    }

    /**
     * Stores the server settings copied from the last server list.
     */
    public static void saveSettings() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("mainLink", mainLink);
        editor.putString("channelLink", channelLink);
        editor.putString("supportLink", supportLink);
        editor.putString("shareText", shareText);
        editor.putString("privacyLink", privacyLink);
        editor.putInt("pingInterval", pingInterval);
        editor.putInt("pingTimeout", pingTimeout);
        editor.putInt("maxTries", maxTries);
        editor.putInt("resetInterval", resetInterval);
        editor.putInt("minVersion", minVersion);
        editor.putBoolean("dnsEnabled", dnsEnabled);
        editor.putInt("adsInterval", adsInterval);
        editor.commit();
    }

    /**
     * Stores the tries counter with its reset deadline.
     */
    public static void saveTriesCounter() {
        // additionTime is left as stored here. Use saveResetCounters when it changed as well.
        getPreferences().edit()
                .putInt("triesCounter", triesCounter)
                .putInt("nextResetTriesCounter", nextResetTriesCounter)
                .commit();
    }

    /**
     * Stores the counters that are reset together: tries, addition time and the reset deadline.
     */
    public static void saveResetCounters() {
        getPreferences().edit()
                .putInt("triesCounter", triesCounter)
                .putInt("additionTime", additionTime)
                .putInt("nextResetTriesCounter", nextResetTriesCounter)
                .commit();
    }

    public static void saveLastRouteId() {
        getPreferences().edit().putInt("lastRouteId", lastRouteId).commit();
    }

    /**
     * Sets and stores the encoded connection state that MainScreen.loadSavedState reads back.
     */
    public static void setAppStatus(String status) {
        appStatus = status;
        // The field is set first, so code in this process sees the new status whether or not the
        // commit succeeds.
        getPreferences().edit().putString("AppStatus", status).commit();
    }

    public static void setSkipOpenAdLoad2(long time) {
        // Only skipOpenAdLoad2 changes. The in-memory skipOpenAdLoad keeps its value until the
        // next loadPreferences takes the later of the two.
        skipOpenAdLoad2 = time;
        getPreferences().edit().putLong("skipOpenAdLoad2", time).commit();
    }

    public static void markHintViewed() {
        // Nothing in this class clears the flag once it is set.
        markHintViewedFlag = true;
        getPreferences().edit().putBoolean("markHintViewedFlag", true).commit();
    }

    /**
     * The device's Android ID, used as the user's login id.
     */
    public static String size() {
        // ANDROID_ID changes on a factory reset and, from Android 8, differs per signing key and
        // user, so the login id changes with it.
        return Settings.Secure.getString(ApplicationLoader.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onInitFailed(LevelPlayInitError error) {
        // Initialization failure is ignored.
    }

    @Override
    public void onInitSuccess(LevelPlayConfiguration configuration) {
        // Marks the manager ready before asking it to load for the loading screen.
        manager.initialized.set(true);
        manager.load(activity);
    }
}
