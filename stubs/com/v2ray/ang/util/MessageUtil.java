// Stand-in for the V2Ray engine's message helper (com.v2ray.ang.util.MessageUtil; the engine is not
// served by any registry): the members this app calls, plus sendMsg2UI, which the engine stand-in uses
// to report to the app. Messages are broadcasts with an int extra "key" and a Serializable extra
// "content", limited to the app's own package.
package com.v2ray.ang.util;

import android.content.Context;
import android.content.Intent;

import com.v2ray.ang.service.V2RayServiceManager;

import java.io.Serializable;

public final class MessageUtil {

    public static final MessageUtil INSTANCE = new MessageUtil();

    private MessageUtil() {
    }

    /** To the engine: action com.v2ray.ang.action.service, which V2RayServiceManager listens to. */
    public final void sendMsg2Service(Context context, int what, Serializable content) {
        sendMsg(context, "com.v2ray.ang.action.service", what, content);
    }

    /** To the app's receivers: action com.v2ray.ang.action.activity. */
    public final void sendMsg2UI(Context context, int what, Serializable content) {
        sendMsg(context, "com.v2ray.ang.action.activity", what, content);
    }

    /** To the engine's server test part, which runs in this process. */
    public final void sendMsg2TestService(Context context, int what, Serializable content) {
        V2RayServiceManager.INSTANCE.onTestMessage(context, what, content);
    }

    private static void sendMsg(Context context, String action, int what, Serializable content) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key", what);
        intent.putExtra("content", content);
        context.sendBroadcast(intent);
    }
}
