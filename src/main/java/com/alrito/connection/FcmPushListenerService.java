/*
 * Receives Firebase Cloud Messaging events and hands them to the VPN connection layer. A new token
 * is passed on to a posted task. registerPushToken encrypts a token in native code and sends it as
 * a registerForPush request. onMessageReceived reads the data payload and acts on whichever of
 * three keys it finds first: invitation data goes to AppConfigManager, an updateConfig value is
 * Base64-decoded and applied natively, and configServer sends a config request. Any exception on
 * either path is swallowed silently.
 */
package com.alrito.connection;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.ads.CallbackSelector;
import app.core.StringPair;
import app.core.AppConfig;
import app.core.StringMessage;
import app.core.UiUtils;
import app.core.AppConfigManager;
import app.tasks.PostTaskRunnable;

import java.util.Map;

import org.json.JSONObject;

public class FcmPushListenerService extends FirebaseMessagingService {

    public static final int DEFAULT_VALUE = 0;

    /*
     * This method sends out registration push id to the server.
     *
     * @param String token
     *
     * @return void
     */
    public static void registerPushToken(String token) {
        // TextUtils.isEmpty also treats null as empty, so a null token, an empty one, or one equal
        // to the stored pushString is never sent.
        if (TextUtils.isEmpty(token) || TextUtils.equals(AppConfig.pushString, token)) {
            return;
        }
        AppConfigManager.getInstance();
        // The check is repeated after AppConfigManager.getInstance(), so a token that matches
        // pushString as seen after that call is also skipped.
        if (TextUtils.isEmpty(token) || TextUtils.equals(AppConfig.pushString, token)) {
            return;
        }
        // Any failure here, whether JSON, the native call or the send, is ignored, so registration
        // silently does not happen.
        try {
            String newToken = ConnectionsManager.native_encrypt2(token);
            // If native encryption yields an empty result, registration is skipped without any
            // error.
            if (!TextUtils.isEmpty(newToken)) {
                JSONObject jsonObj = new JSONObject();
                // The body looks like {"uid": <AppConfig.size()>, "token": <encrypted token>}.
                jsonObj.put("uid", AppConfig.size());
                jsonObj.put("token", newToken);
                StringPair req = new StringPair(3);
                req.key = "registerForPush";
                req.value = jsonObj.toString();
                // The callback gets the plain token, not the encrypted one that was sent.
                ConnectionsManager.getInstance().sendRequest(req, new androidx.core.view.inputmethod.AppCallbacks(token, 25));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        try {
            Map<String, String> data = message.getData();
            // A message with no data entries, such as a notification-only push, does nothing.
            if (data.size() > 0) {
                String invitationData = data.get("updateInvitationData");
                String configData = data.get("updateConfig");
                String configServer = data.get("configServer");
                // instanceof is false for a missing key, so keys are tried in this order and only
                // the first one present is acted on.
                if (invitationData instanceof String) {
                    AppConfigManager.getInstance().applyConfig(invitationData);
                } else if (configData instanceof String) {
                    ConnectionsManager.getInstance();
                    if (!TextUtils.isEmpty(configData)) {
                        if (!TextUtils.isEmpty(new String(configData.getBytes()))) {
                            // Malformed input throws
                            // IllegalArgumentException, which the catch below swallows, leaving
                            // the config unchanged.
                            byte[] encryptedSt = Base64.decode(configData, Base64.DEFAULT);
                            // The decoded bytes are copied into a native buffer, whose address is
                            // passed to native_applyNewConfig along with 0.
                            NativeBuffer buf = new NativeBuffer(encryptedSt.length);
                            buf.writeBytes(encryptedSt);
                            ConnectionsManager.native_applyNewConfig(buf.address, 0);
                        }
                    }
                } else if (configServer instanceof String) {
                    ConnectionsManager.getInstance();
                    StringMessage requestOne = new StringMessage();
                    requestOne.text = "";
                    // The request carries empty text, and its reply is handled by
                    // CALLBACK_SELECTOR.CONFIG_CALLBACK.
                    ConnectionsManager.getInstance().sendRequest(requestOne, CallbackSelector.CONFIG_CALLBACK);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // The token is not registered here; it is wrapped in a PostTaskRunnable and posted with
        // zero delay.
        UiUtils.postDelayed(new PostTaskRunnable(token, 0), 0L);
    }
}
