/*
 * Serves three roles through one set of untyped fields. It is the ResultCallback for the user
 * check started by ConfigFetchCallback, the RequestDelegate for the follow-up check of a referral
 * code, and the Continuation for a Firebase Remote Config fetch. Each constructor stores different
 * types, so each method casts the fields back to the types its constructor used. In the referral
 * flow, onResult sends a second checkUser request, and run stores the outcome in the encrypted
 * record and reports it with AppConfigManager.updateUser.
 */
package app.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.alrito.connection.core.RequestDelegate;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.Date;
import java.util.Map;

public final class UserCheckCallback implements ResultCallback, RequestDelegate, Continuation {
    public final Object activity;
    public final Object config;
    public final Object extra;
    public final Object tag;
    public final Object target;

    /**
     * onResult builds this one for the referral request. tag receives the user id and extra the
     * referral code, the reverse of the next constructor's order.
     */
    public UserCheckCallback(AppConfigManager target, Activity activity, RouteRecord config, String tag, String extra) {
        this.target = target;
        this.activity = activity;
        this.config = config;
        this.tag = tag;
        this.extra = extra;
    }

    /**
     * ConfigFetchCallback uses this one: tag is the referral code or null, extra is the user id,
     * and config is the record to save.
     */
    public UserCheckCallback(AppConfigManager target, String tag, String extra, RouteRecord config) {
        this.target = target;
        this.tag = tag;
        this.activity = null;
        this.extra = extra;
        this.config = config;
    }

    public UserCheckCallback(ConfigFetchHandler configFetchHandler, Task task, Task task2, Date date, Map map) {
        this.target = configFetchHandler;
        this.tag = task;
        this.extra = task2;
        this.activity = date;
        this.config = map;
    }

    @Override
    public final void onResult(RouteRecord routeRecord) {
        AppConfigManager target = (AppConfigManager) this.target;
        String tag = (String) this.tag;
        Activity activity = (Activity) this.activity;
        if (tag != null) {
            target.getClass();
            // A code equal to the user's own stored code skips the request and falls through to
            // the checks below.
            if (!TextUtils.equals(tag, AppConfigManager.getStoredCode())) {
                // The referral request is sent only while the user's record is absent or not
                // enabled. An enabled user only has referrerSource cleared.
                if (routeRecord == null || !routeRecord.enabled) {
                    StringPair stringPair = new StringPair(0);
                    stringPair.key = "checkUser";
                    stringPair.value = tag;
                    ConnectionsManager.getInstance();
                    ConnectionsManager.sendRequest(stringPair, new UserCheckCallback(target, activity, routeRecord, (String) this.extra, tag));
                    return;
                }
                MainActivity.referrerSource = "";
                return;
            }
        } else {
            target.getClass();
        }
        // An absent or enabled result saves the record given at construction, if there is one, and
        // reports it. A disabled result shows the own-code toast only when tag matches the stored
        // code.
        if (routeRecord == null || routeRecord.enabled) {
            RouteRecord stored = (RouteRecord) this.config;
            if (stored != null) {
                try {
                    NativeBuffer nativeBuffer = new NativeBuffer(stored.size());
                    stored.write(nativeBuffer);
                    AppConfig.userConfig = ConnectionsManager.native_encrypt(nativeBuffer.address, false);
                    AppConfig.savePreferences();
                    target.updateUser(stored.name, activity, AppConfig.userConfig, stored.address, true);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            } else {
                return;
            }
        } else {
            target.getClass();
            if (TextUtils.equals(tag, AppConfigManager.getStoredCode())) {
                UiUtils.runOnUIThread(new ToastTask(activity, 0));
                return;
            }
            return;
        }
    }

    @Override
    public final void run(NativeRecord nativeRecord, boolean error) {
        Activity activity = (Activity) this.activity;
        String tag = (String) this.tag;
        AppConfigManager target = (AppConfigManager) this.target;
        target.getClass();
        if (!error) {
            if (nativeRecord != null) {
                boolean activated = false;
                try {
                    String text = ((StringHolder) nativeRecord).text.replace("\r", "").replace("\n", "");
                    try {
                        // The body is tried as a Base64 encrypted record. If it parses, it is
                        // reported, the referral state is cleared, and activated is set for the
                        // record update below.
                        byte[] bytes = Base64.decode(text, 0);
                        NativeBuffer nativeBuffer = new NativeBuffer(bytes.length);
                        nativeBuffer.writeBytes(bytes);
                        ConnectionsManager.native_decrypt(nativeBuffer.address);
                        NativeBuffer decrypted = NativeBuffer.wrap(nativeBuffer.address);
                        RouteRecord received = RouteRecord.fromBuffer(decrypted, decrypted.readInt());
                        if (received != null) {
                            NativeBuffer nativeBuffer2 = new NativeBuffer(received.size());
                            received.write(nativeBuffer2);
                            // Encrypted with true, unlike the false used for AppConfig.userConfig,
                            // and not saved locally.
                            String encrypted = ConnectionsManager.native_encrypt(nativeBuffer2.address, true);
                            target.updateUser(received.name, activity, encrypted, received.address, false);
                            AppConfigManager.needsRefresh = false;
                            MainActivity.referrerSource = "";
                            activated = true;
                        }
                    } catch (Exception ignored) {
                    }
                    // This runs whether or not the reply decoded, so an undecodable reply still
                    // stores enabled as false, with the referral code in region.
                    RouteRecord routeRecord = (RouteRecord) this.config;
                    String extra = (String) this.extra;
                    if (routeRecord != null) {
                        routeRecord.enabled = activated;
                        routeRecord.region = extra != null ? extra : "";
                        NativeBuffer nativeBuffer3 = new NativeBuffer(routeRecord.size());
                        routeRecord.write(nativeBuffer3);
                        AppConfig.userConfig = ConnectionsManager.native_encrypt(nativeBuffer3.address, false);
                        AppConfig.savePreferences();
                        target.updateUser(routeRecord.name, activity, AppConfig.userConfig, routeRecord.address, true);
                    } else {
                        // When the first check returned no record, a new one is created with the
                        // user id as its name, route 0 and a fresh random address.
                        RouteRecord created = new RouteRecord();
                        created.name = tag;
                        created.routeId = 0;
                        created.address = AppConfigManager.generateRandomId();
                        created.enabled = activated;
                        created.region = extra != null ? extra : "";
                        NativeBuffer nativeBuffer4 = new NativeBuffer(created.size());
                        created.write(nativeBuffer4);
                        AppConfig.userConfig = ConnectionsManager.native_encrypt(nativeBuffer4.address, false);
                        AppConfig.savePreferences();
                        target.updateUser(created.name, activity, AppConfig.userConfig, created.address, true);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public final Object then(Task task) {
        // Passes the fields the Firebase constructor stored, plus the completed task, to
        // ConfigFetchHandler.a.
        return ConfigFetchHandler.a((ConfigFetchHandler) this.target, (Task) this.tag, (Task) this.extra, (Date) this.activity, (Map) this.config, task);
    }
}
