package app.ads;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.alrito.connection.FcmPushListenerService;
import com.alrito.connection.core.RequestDelegate;
import com.alrito.vpn.ConnectionsManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.core.NativeRecord;

/**
 * Shared callbacks, one per kind. Kind 0 answers the config request a "configServer" push sends,
 * kind 1 drops any answer, kind 2 takes the FCM token that PremiumView asks for.
 */
public final class CallbackSelector implements RequestDelegate, OnCompleteListener<String> {

    /**
     * The reply itself needs no handling; when the request fails, the config is fetched through
     * Remote Config instead, the fallback the loading screen also uses.
     */
    public static final RequestDelegate CONFIG_CALLBACK = new CallbackSelector(0);

    /**
     * Kind 1: run ignores both the response and the error.
     */
    public static final RequestDelegate emptyDelegate = new CallbackSelector(1);

    /**
     * A token that was fetched is registered with the server; a failed fetch is dropped.
     */
    public static final OnCompleteListener<String> tokenListener = new CallbackSelector(2);

    public final int kind;

    public CallbackSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public void run(NativeRecord response, boolean error) {
        // Kinds 1 and 2 do nothing here, and neither does kind 0 on success.
        if (kind == 0 && error) {
            // The fetch runs on the shared thread pool, so it does not wait behind tasks on the
            // serial AsyncTask executor.
            new ConnectionsManager.RemoteConfigFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
        }
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        // kind is not checked here. A failed task is dropped without registering anything.
        if (task.isSuccessful()) {
            FcmPushListenerService.registerPushToken(task.getResult());
        }
    }
}
