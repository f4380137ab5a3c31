package app.tasks;

import android.os.AsyncTask;

import com.alrito.vpn.ConnectionsManager;

import app.core.CallbackDispatcher;

/**
 * The fixed tasks ConnectionsManager posts to the main thread.
 */
public final class ActionTask implements Runnable {

    /**
     * A new server list has been stored: callback 0 lets the main screen refresh its country list
     * and labels.
     */
    public static final ActionTask ON_SERVERS_LOADED = new ActionTask(0);

    /**
     * A fresh list is being imported: REQUEST_CODE_7 makes the main screen drop the current server
     * and show the importing state.
     */
    public static final ActionTask ON_SERVERS_RESET = new ActionTask(1);

    /**
     * The Remote Config fetch failed, so the config is looked up through DNS instead, starting
     * with source 1.
     */
    public static final ActionTask ON_REMOTE_CONFIG_FAILED = new ActionTask(2);

    public final int kind;

    /**
     * Kind 2, like any value other than 0 and 1, runs the DNS lookup branch.
     */
    public ActionTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                CallbackDispatcher.getInstance().dispatch(0);
                break;
            case 1:
                CallbackDispatcher.getInstance().dispatch(CallbackDispatcher.REQUEST_CODE_7);
                break;
            default:
                // A new task is built on every run because an AsyncTask executes only once.
                // THREAD_POOL_EXECUTOR runs it beside other tasks instead of queuing it on the
                // serial default.
                new ConnectionsManager.CloudflareDnsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
                break;
        }
    }
}
