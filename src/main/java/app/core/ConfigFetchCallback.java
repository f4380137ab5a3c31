/*
 * Handles the reply to the checkUserWithCounter request sent by AppConfigManager.refreshConfig. A
 * reply with Base64 data replaces the stored encrypted record, applies it natively and notifies
 * the UI. A reply without data can register the user instead: it reuses a stored record that is
 * not yet enabled, or creates a new one, then starts a user check with a UserCheckCallback.
 */
package app.core;

import android.text.TextUtils;
import android.util.Base64;

import com.alrito.connection.core.RequestDelegate;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;

import org.json.JSONObject;

public final class ConfigFetchCallback implements RequestDelegate {
    // When the server sends no data, store a config locally and register the user
    public final boolean registerIfMissing;

    public ConfigFetchCallback(boolean registerIfMissing) {
        this.registerIfMissing = registerIfMissing;
    }

    @Override
    public final void run(NativeRecord response, boolean error) {
        // Errors are ignored and leave AppConfigManager.enabled set, so a later refreshConfig
        // tries again.
        if (!error) {
            AppConfigManager.enabled = false;
            if (response != null) {
                try {
                    // Line breaks are stripped first. An empty body ends handling without
                    // registration.
                    String text = ((StringHolder) response).text.replace("\r", "").replace("\n", "");
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    String data = new JSONObject(text).optString("data", "");
                    if (!TextUtils.isEmpty(data)) {
                        byte[] bytes = Base64.decode(data, 0);
                        NativeBuffer buffer = new NativeBuffer(bytes.length);
                        buffer.writeBytes(bytes);
                        ConnectionsManager.native_decrypt(buffer.address);
                        NativeBuffer decrypted = NativeBuffer.wrap(buffer.address);
                        // Same path as AppConfigManager.applyConfig: decrypt and parse, re-encrypt
                        // into AppConfig.userConfig, save, then apply natively.
                        RouteRecord config = RouteRecord.fromBuffer(decrypted, decrypted.readInt());
                        if (config != null) {
                            NativeBuffer output = new NativeBuffer(config.size());
                            config.write(output);
                            AppConfig.userConfig = ConnectionsManager.native_encrypt(output.address, false);
                            AppConfig.savePreferences();
                            byte[] stored = Base64.decode(AppConfig.userConfig, 0);
                            NativeBuffer applyBuffer = new NativeBuffer(stored.length);
                            applyBuffer.writeBytes(stored);
                            ConnectionsManager.native_applyNewConfig(applyBuffer.address, 3);
                            // Type 3 takes ConfigRunnable's default branch, which dispatches both
                            // events.
                            UiUtils.runOnUIThread(new ConfigRunnable(config, 3));
                        }
                        // When data is present, registration is skipped even if parsing yields
                        // null.
                        return;
                    }
                } catch (Exception e) {
                    // A malformed body or a decoding failure also skips registration.
                    return;
                }
                if (registerIfMissing) {
                    try {
                        RouteRecord config = null;
                        if (!TextUtils.isEmpty(AppConfig.userConfig)) {
                            byte[] bytes = Base64.decode(AppConfig.userConfig, 0);
                            try {
                                NativeBuffer buffer = new NativeBuffer(bytes.length);
                                buffer.writeBytes(bytes);
                                ConnectionsManager.native_decrypt(buffer.address);
                                NativeBuffer decrypted = NativeBuffer.wrap(buffer.address);
                                config = RouteRecord.fromBuffer(decrypted, decrypted.readInt());
                            } catch (Exception e) {
                            }
                            // An already activated config needs no registration
                            if (config != null && config.enabled) {
                                return;
                            }
                        }
                        // A failed decrypt leaves config null, so the record is replaced by a new
                        // one named with AppConfig.size() and given a fresh random address.
                        if (config == null) {
                            config = new RouteRecord();
                            config.name = AppConfig.size();
                            config.address = AppConfigManager.generateRandomId();
                        }
                        NativeBuffer buffer = new NativeBuffer(config.size());
                        config.write(buffer);
                        AppConfig.userConfig = ConnectionsManager.native_encrypt(buffer.address, false);
                        AppConfig.savePreferences();
                        // With a referrer, the check carries the referral code as tag and no
                        // record. Without one, it carries the record to save once the check
                        // reports the user as absent or enabled.
                        if (!TextUtils.isEmpty(MainActivity.referrerSource)) {
                            AppConfig.markHintViewed();
                            AppConfigManager manager = AppConfigManager.getInstance();
                            String userId = AppConfig.size();
                            String referrer = MainActivity.referrerSource;
                            AppConfigManager.checkUserAsync(userId, new UserCheckCallback(manager, referrer, userId, null));
                        } else {
                            AppConfigManager manager = AppConfigManager.getInstance();
                            String userId = AppConfig.size();
                            AppConfigManager.checkUserAsync(userId, new UserCheckCallback(manager, null, userId, config));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
