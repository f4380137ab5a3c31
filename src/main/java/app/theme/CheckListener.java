package app.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.MainActivity;

import java.util.HashSet;

import app.core.StringLocalizer;
import app.ipc.AppBroadcastReceiver;
import app.ui3.CheckToggleView;
import app.util.OrbotListener;

/**
 * Two small jobs under one name.
 * <p>
 * The shared instance (getInstance) keeps the sessions waiting for Orbot: while any waits, a
 * receiver for Orbot's status broadcast is registered, and Orbot is asked to start and report.
 * The list is replaced, not changed in place, so a receiver walking it may unregister entries.
 * <p>
 * Built with two language options of the language dialog, it is the listener of one of them:
 * checking it unchecks the other and switches the app to that option's language (index 0
 * English, 1 the device language).
 */
public final class CheckListener {

    public static final String ACTION_STATUS = "org.torproject.android.intent.action.STATUS";
    public static final String ACTION_START = "org.torproject.android.intent.action.START";

    /**
     * Only the shared instance uses listeners and receiver. The language-option instances leave
     * them empty.
     */
    private static CheckListener instance;

    public HashSet<OrbotListener> listeners = new HashSet<>();
    public AppBroadcastReceiver receiver;

    public final CheckToggleView other;
    public final CheckToggleView view;
    public final Activity activity;
    public final int index;

    /**
     * The shared instance has no views, no activity and index 0.
     */
    private CheckListener() {
        this(null, null, null, 0);
    }

    public CheckListener(CheckToggleView other, CheckToggleView view, Activity activity, int index) {
        this.other = other;
        this.view = view;
        this.activity = activity;
        this.index = index;
    }

    public static synchronized CheckListener getInstance() {
        if (instance == null) {
            instance = new CheckListener();
        }
        return instance;
    }

    public synchronized void addListener(OrbotListener listener) {
        Context context = ApplicationLoader.appContext;
        // The receiver is registered only for the first waiting session; later sessions reuse it.
        if (listeners.isEmpty()) {
            receiver = new AppBroadcastReceiver(this, 1);
            IntentFilter filter = new IntentFilter(ACTION_STATUS);
            // The status comes from another app, so the receiver must be exported.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
        // Adding a listener that is already present keeps one entry but still sends the start
        // broadcast.
        HashSet<OrbotListener> updated = new HashSet<>(listeners);
        updated.add(listener);
        listeners = updated;
        Intent start = new Intent(ACTION_START);
        // setPackage makes the broadcast explicit, so it reaches only Orbot's package. It is sent
        // on every add, so each new session asks for a fresh status.
        start.setPackage("org.torproject.android");
        start.putExtra("org.torproject.android.intent.extra.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(start);
    }

    public synchronized void unregister(OrbotListener listener) {
        HashSet<OrbotListener> updated = new HashSet<>(listeners);
        updated.remove(listener);
        listeners = updated;
        // Removing a listener that is not in the set changes nothing. The null check stops a
        // second unregisterReceiver, which would throw IllegalArgumentException.
        if (updated.isEmpty() && receiver != null) {
            ApplicationLoader.appContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * A language option was checked: the other option is unchecked and the language applied.
     */
    public void onCheckChanged(boolean checked) {
        // Unchecking does nothing; only the option being checked acts.
        if (!checked) {
            return;
        }
        if (other != null) {
            other.checked = false;
            other.invalidate();
        }
        // Index 0 is always English. Any other index uses the device language and falls back to
        // English when that is null or empty.
        String language = index == 0 ? "en" : MainActivity.currentLanguage;
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        // Only Arabic and Farsi are passed as right to left.
        StringLocalizer.getInstance().setLanguage(language, "ar".equals(language) || "fa".equals(language));
        // With any other activity, the language changes but the open screens are not refreshed
        // here.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshScreens();
        }
    }
}
