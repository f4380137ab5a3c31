package app.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.alrito.connection.FcmPushListenerService;
import com.alrito.vpn.ConnectionsManager;

/**
 * Hands a text to the main thread. Kind 0 is a new FCM token, which is registered with the server.
 * Kinds 1 to 3 are the joined TXT records of the config lookups (1 CloudflareDnsTask,
 * 2 DnsGoogleTask, 3 GoogleDnsTxtTask): the text is Base64 and is imported into the native layer.
 * When a lookup gave nothing usable, the next lookup is started, so the sources are tried in the
 * order 1, 2, 3; after source 3 nothing more is tried.
 */
public final class PostTaskRunnable implements Runnable {

    public final String text;
    public final int kind;

    public PostTaskRunnable(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // Kind 0 returns here and never enters the lookup chain.
            FcmPushListenerService.registerPushToken(text);
            return;
        }

        // A null or empty text skips the import and goes straight to the next source.
        if (!TextUtils.isEmpty(text)) {
            try {
                // Malformed Base64, for example a text that still carries the quotes of the TXT
                // values, throws here and counts as no result.
                byte[] config = Base64.decode(text, Base64.DEFAULT);
                // The time is passed in whole seconds, cast to int; 12345678 ms gives 12345.
                ConnectionsManager.native_importConfig(config, (int) (System.currentTimeMillis() / 1000L));
                // Once the import returns, later sources are not tried. Only an exception, from
                // the decode or the import, falls through to them.
                return;
            } catch (Exception ignored) {
            }
        }

        switch (kind) {
            case 1:
                new ConnectionsManager.DnsGoogleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
                break;
            case 2:
                new ConnectionsManager.GoogleDnsTxtTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
                break;
            // Source 3, or any other kind, ends the chain.
            default:
                break;
        }
    }
}
