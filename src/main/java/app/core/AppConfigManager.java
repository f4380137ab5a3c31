/*
 * Manages the user's encrypted config record, the server requests that keep it in sync, and the
 * import of VPN profiles pushed through Android managed app restrictions. The record lives in
 * AppConfig.userConfig as Base64 of natively encrypted bytes. Readers decode it, decrypt it in a
 * NativeBuffer and parse a RouteRecord. Writers serialize a RouteRecord, encrypt it and call
 * AppConfig.savePreferences. Requests go out through ConnectionsManager.sendRequest, their replies
 * reach ConfigFetchCallback, UserCheckCallback or UpdateUserReply, and UI updates are posted as
 * ConfigRunnable instances.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;
import com.google.android.gms.tasks.OnFailureListener;

import model.AppUtils;
import model.Profile;
import app.ui.MainScreen;
import app.ui.ReferralPanel;
import app.util.AdLoadConfig;
import app.util.ConfigParser;
import app.util.NetworkMonitor;
import app.util.ParseException;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONObject;

public final class AppConfigManager implements OnFailureListener {
    public static volatile AppConfigManager instance;
    /**
     * ConfigFetchCallback clears this on its first non-error reply. After that, refreshConfig
     * still posts the stored record to the UI but sends no further request.
     */
    public static boolean enabled = true;
    public static AppConfigManager fallbackInstance;
    /**
     * UserCheckCallback.run clears this when a referral reply decodes to a record.
     */
    public static boolean needsRefresh = true;
    public static boolean pending;

    /**
     * Sends a checkUser request for userId and hands the reply to resultCallback through an
     * AppCallbacks wrapper. On an emulator or with a null userId, nothing is sent.
     */
    public static void checkUserAsync(String userId, ResultCallback resultCallback) {
        if (!ReferralPanel.isEmulator() && userId != null) {
            StringPair stringPair = new StringPair(2);
            stringPair.key = "checkUser";
            stringPair.value = userId;
            ConnectionsManager.getInstance();
            ConnectionsManager.sendRequest(stringPair, new androidx.core.view.inputmethod.AppCallbacks(resultCallback, 26));
        }
    }

    /**
     * Builds a five-character id. Each character is taken from the alphanumeric table at an index
     * from ConnectionsManager.random.nextInt(61), which gives 0 through 60.
     */
    public static String generateRandomId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(ConnectionsManager.random.nextInt(61)));
        }
        return sb.toString();
    }

    /**
     * Double-checked locking: the second read inside the lock stops two threads that both saw null
     * from each creating an instance.
     */
    public static AppConfigManager getInstance() {
        AppConfigManager appConfigManager = instance;
        if (appConfigManager == null) {
            synchronized (AppConfigManager.class) {
                appConfigManager = instance;
                if (appConfigManager == null) {
                    appConfigManager = new AppConfigManager();
                    instance = appConfigManager;
                }
            }
        }
        return appConfigManager;
    }

    /**
     * Posts the stored record to the UI first (ConfigRunnable type 2), so screens update without
     * waiting on the network. Unless on an emulator or with enabled cleared, it then sends
     * checkUserWithCounter. ConfigFetchCallback gets registerIfMissing for the case where the
     * reply has no data.
     */
    public static void refreshConfig(boolean registerIfMissing) {
        try {
            if (!TextUtils.isEmpty(AppConfig.userConfig)) {
                byte[] bytes = Base64.decode(AppConfig.userConfig, 0);
                NativeBuffer nativeBuffer = new NativeBuffer(bytes.length);
                nativeBuffer.writeBytes(bytes);
                // Decryption works in place at the buffer's native address, so the result is read
                // by wrapping that same address. The first int read from it is passed to
                // RouteRecord.fromBuffer.
                ConnectionsManager.native_decrypt(nativeBuffer.address);
                NativeBuffer decrypted = NativeBuffer.wrap(nativeBuffer.address);
                RouteRecord fromBuffer = RouteRecord.fromBuffer(decrypted, decrypted.readInt());
                ConfigRunnable configRunnable = new ConfigRunnable(fromBuffer, 2);
                UiUtils.runOnUIThread(configRunnable);
            }
        } catch (Exception ignored) {
        }
        // This point is reached even when the stored record is missing or fails to decrypt,
        // because those errors are swallowed above.
        if (ReferralPanel.isEmulator() || !enabled) {
            return;
        }
        StringPair stringPair = new StringPair(2);
        stringPair.key = "checkUserWithCounter";
        stringPair.value = AppConfig.size();
        ConnectionsManager.getInstance();
        ConnectionsManager.sendRequest(stringPair, new ConfigFetchCallback(registerIfMissing));
    }

    /**
     * Returns the stored record's address, or an empty string when nothing is stored or decoding
     * fails. UserCheckCallback compares referral codes with this value.
     */
    public static String getStoredCode() {
        String code = "";
        if (TextUtils.isEmpty(AppConfig.userConfig)) {
            return code;
        }
        byte[] bytes = Base64.decode(AppConfig.userConfig, 0);
        try {
            NativeBuffer nativeBuffer = new NativeBuffer(bytes.length);
            nativeBuffer.writeBytes(bytes);
            ConnectionsManager.native_decrypt(nativeBuffer.address);
            NativeBuffer decrypted = NativeBuffer.wrap(nativeBuffer.address);
            RouteRecord fromBuffer = RouteRecord.fromBuffer(decrypted, decrypted.readInt());
            return fromBuffer != null ? fromBuffer.address : code;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Hashes the text's default-charset bytes with SHA-1 and prints the digest as a positive
     * BigInteger in lowercase base 16. A digest with leading zero bits therefore yields fewer than
     * 40 characters. Returns null if the algorithm is missing.
     */
    public static String sha1Hex(String text) {
        byte[] bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            bytes = text.getBytes();
            digest.update(bytes, 0, bytes.length);
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the message as a sendMessage request, prefixed with the stored record's name and
     * address. Empty messages return before any decryption.
     */
    public static void sendLogMessage(String message) {
        // Both fields default to the text "null" when no record is stored or decryption fails.
        String code = "null";
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String name = "null";
        try {
            if (!TextUtils.isEmpty(AppConfig.userConfig)) {
                byte[] bytes = Base64.decode(AppConfig.userConfig, 0);
                NativeBuffer nativeBuffer = new NativeBuffer(bytes.length);
                nativeBuffer.writeBytes(bytes);
                ConnectionsManager.native_decrypt(nativeBuffer.address);
                NativeBuffer decrypted = NativeBuffer.wrap(nativeBuffer.address);
                RouteRecord fromBuffer = RouteRecord.fromBuffer(decrypted, decrypted.readInt());
                if (fromBuffer != null) {
                    name = fromBuffer.name;
                    code = fromBuffer.address;
                }
            }
        } catch (Exception ignored) {
        }
        StringPair stringPair = new StringPair(1);
        stringPair.key = "sendMessage";
        StringBuilder builder;
        // With a server key set, the key and the connection level go between the address and the
        // message. Without one, name "A", code "x1" and message "hi" give the fixed prefix
        // followed by "A:\n\nx1:\n\nhi".
        if (!TextUtils.isEmpty(MainScreen.currentServerKey)) {
            builder = android.support.v4.media.AppHelpers.builderOf("v9.6:\n\n", name, ":\n\n", code, ":\n\n");
            builder.append(MainScreen.currentServerKey);
            builder.append(":\n\n");
            builder.append(MainScreen.connectionLevel);
            builder.append(":\n");
        } else {
            builder = android.support.v4.media.AppHelpers.builderOf("v9.6:\n\n", name, ":\n\n", code, ":\n\n");
        }
        stringPair.value = builder.append(message).toString();
        ConnectionsManager.getInstance();
        ConnectionsManager.sendRequest(stringPair, new com.google.android.exoplayer2.video.NativeCallbacks(17));
    }

    /**
     * Installs a config string in the stored-record format: it is decrypted, parsed, re-encrypted
     * into AppConfig.userConfig, saved, applied natively, and announced with ConfigRunnable type
     * 0. Empty input, a null parse or any exception leaves configPending unchanged.
     */
    public static void applyConfig(String config) {
        if (!TextUtils.isEmpty(config)) {
            byte[] bytes = Base64.decode(config, 0);
            try {
                NativeBuffer nativeBuffer = new NativeBuffer(bytes.length);
                nativeBuffer.writeBytes(bytes);
                ConnectionsManager.native_decrypt(nativeBuffer.address);
                NativeBuffer decrypted = NativeBuffer.wrap(nativeBuffer.address);
                RouteRecord fromBuffer = RouteRecord.fromBuffer(decrypted, decrypted.readInt());
                if (fromBuffer != null) {
                    NativeBuffer nativeBuffer2 = new NativeBuffer(fromBuffer.size());
                    fromBuffer.write(nativeBuffer2);
                    // The parsed record is re-encrypted rather than the input string being stored,
                    // so userConfig stays in the native_encrypt(false) form that the other writers
                    // use.
                    AppConfig.userConfig = ConnectionsManager.native_encrypt(nativeBuffer2.address, false);
                    AppConfig.savePreferences();
                    byte[] stored = Base64.decode(AppConfig.userConfig, 0);
                    NativeBuffer nativeBuffer3 = new NativeBuffer(stored.length);
                    nativeBuffer3.writeBytes(stored);
                    ConnectionsManager.native_applyNewConfig(nativeBuffer3.address, 3);
                    AppConfig.configPending = false;
                    ConfigRunnable configRunnable = new ConfigRunnable(fromBuffer, 0);
                    UiUtils.runOnUIThread(configRunnable);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Imports profiles from the app restrictions bundle and removes earlier imports that are no
     * longer listed, then copies the default-profile and screen-off settings into preferences. It
     * returns early when the service, the bundle, a version of 1 or the profile list is missing.
     */
    public final void applyManagedRestrictions(Context context) {
        RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService("restrictions");
        if (restrictionsManager == null) {
            return;
        }
        Bundle applicationRestrictions = restrictionsManager.getApplicationRestrictions();
        if (applicationRestrictions == null) {
            return;
        }
        String version = applicationRestrictions.getString("version", "(not set)");
        try {
            // A non-numeric version and any number other than 1 both reach the catch. Only the
            // "(not set)" default returns without logging.
            if (Integer.parseInt(version) != 1) {
                throw new NumberFormatException("Wrong version");
            }
        } catch (NumberFormatException e) {
            if ("(not set)".equals(version)) {
                return;
            }
            Locale locale = Locale.US;
            NetworkMonitor.logError("App restriction version " + version + " does not match expected version 1");
            return;
        }
        Parcelable[] parcelableArray = applicationRestrictions.getParcelableArray("vpn_configuration_list");
        if (parcelableArray == null) {
            NetworkMonitor.logError("App restriction does not contain a profile list (vpn_configuration_list)");
            return;
        }
        HashSet<String> uuids = new HashSet<>();
        String defaultProfile = applicationRestrictions.getString("defaultprofile", null);
        AdLoadConfig adLoadConfig = AdLoadConfig.getInstance(context);
        boolean defaultFound = false;
        // Entries that are not Bundles, or that lack uuid, ovpn or name, are logged and skipped.
        for (Parcelable parcelable : parcelableArray) {
            if (!(parcelable instanceof Bundle)) {
                NetworkMonitor.logError("App restriction profile has wrong type");
            } else {
                Bundle bundle = (Bundle) parcelable;
                String uuid = bundle.getString("uuid");
                String ovpn = bundle.getString("ovpn");
                String name = bundle.getString("name");
                if (uuid != null && ovpn != null && name != null) {
                    if (uuid.equals(defaultProfile)) {
                        defaultFound = true;
                    }
                    String hash = sha1Hex(ovpn);
                    // Lower-cased with Locale.ENGLISH so that the locale's casing rules cannot
                    // change the form used in the removal check.
                    uuids.add(uuid.toLowerCase(Locale.ENGLISH));
                    Profile existing = AdLoadConfig.findProfile(context, 0, 10, uuid);
                    // An entry is imported only when no profile has this uuid, or when the stored
                    // configHash differs from the SHA-1 of ovpn as received.
                    if (existing == null || !hash.equals(existing.configHash)) {
                        // A config without line breaks or spaces is taken as Base64
                        if (!ovpn.contains(System.getProperty("line.separator")) && !ovpn.contains(" ")) {
                            try {
                                ovpn = new String(Base64.decode(ovpn.getBytes(), 0));
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                        ConfigParser configParser = new ConfigParser();
                        try {
                            configParser.parseConfig(new StringReader(ovpn));
                            Profile profile = configParser.buildProfile();
                            profile.creator = "com.alrito.connection.api.AppRestrictions";
                            profile.name = name;
                            profile.uuid = UUID.fromString(uuid);
                            profile.configHash = sha1Hex(ovpn);
                            AdLoadConfig manager = AdLoadConfig.getInstance(context);
                            // An update keeps preservedSetting and raises version by one, for
                            // example 4 to 5.
                            if (existing != null) {
                                profile.version = existing.version + 1;
                                profile.preservedSetting = existing.preservedSetting;
                            }
                            manager.addProfile(profile);
                            AdLoadConfig.saveProfile(context, profile);
                            manager.saveProfileList(context);
                        } catch (ParseException | IOException | IllegalArgumentException e) {
                            NetworkMonitor.logException("Error during import of managed profile", e);
                        }
                    }
                } else {
                    NetworkMonitor.logError("App restriction profile misses uuid, ovpn or name key");
                }
            }
        }
        // Removals are collected first, so the profiles map is not changed while its values view
        // is being iterated.
        Vector<Profile> vector = new Vector<>();
        for (Profile profile : (Collection<Profile>) ((HashMap) adLoadConfig.profiles).values()) {
            // Only profiles whose creator is the managed-import marker are candidates, so
            // user-created profiles are never removed here.
            if ("com.alrito.connection.api.AppRestrictions".equals(profile.creator) && !uuids.contains(profile.getUuid())) {
                vector.add(profile);
            }
        }
        for (Profile profile : vector) {
            NetworkMonitor.logInfo("Remove with uuid: %s and name: %s since it is no longer in the list of managed profiles");
            adLoadConfig.removeProfile(context, profile);
        }
        SharedPreferences preferences = AppUtils.getPrefs(context);
        // The default uuid is written to alwaysOnVpn only when a complete entry carried it and the
        // value differs from the current one. Otherwise it is logged or left as is.
        if (!TextUtils.isEmpty(defaultProfile)) {
            if (!defaultFound) {
                NetworkMonitor.logError("App restrictions: Setting a default profile UUID without providing a profile with that UUID");
            } else if (!defaultProfile.equals(preferences.getString("alwaysOnVpn", null))) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("alwaysOnVpn", defaultProfile);
                edit.apply();
            }
        }
        // The key is copied only when present, so an absent key leaves the screenoff preference
        // unchanged.
        if (applicationRestrictions.containsKey("screenoffpausevpn")) {
            boolean pauseOnScreenOff = applicationRestrictions.getBoolean("screenoffpausevpn");
            SharedPreferences.Editor edit2 = preferences.edit();
            edit2.putBoolean("screenoff", pauseOnScreenOff);
            edit2.apply();
        }
    }

    @Override
    public final void onFailure(Exception exc) {
        // Replaces ConnectionsManager.mainHandler with a Handler on the calling thread's Looper
        // and posts DispatchTasks to it. The calling thread therefore needs a Looper.
        ConnectionsManager.mainHandler = new Handler();
        ConnectionsManager.mainHandler.post(new com.google.android.datatransport.runtime.scheduling.jobscheduling.DispatchTasks(18));
    }

    /**
     * Sends uid, code and data as JSON in an updateUser request. The reply goes to
     * UpdateUserReply, and any error is swallowed.
     */
    public final void updateUser(String uid, Activity activity, String data, String code, boolean z) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("uid", uid);
            jSONObject.put("code", code);
            jSONObject.put("data", data);
            TripleString tripleString = new TripleString();
            tripleString.alpha = "updateUser";
            // The flag is sent inverted: true sends "0" and false sends "1".
            tripleString.beta = !z ? "1" : "0";
            tripleString.gamma = jSONObject.toString();
            ConnectionsManager.getInstance();
            ConnectionsManager.sendRequest(tripleString, new androidx.navigation.ui.UpdateUserReply(this, activity, z));
        } catch (Exception ignored) {
        }
    }
}
