package app.util;

import android.content.Intent;
import android.widget.Toast;

import com.alrito.connection.core.ApplicationLoader;

import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.UiUtils;

/**
 * The VPN status of this process: the last state and level, the byte counts and traffic
 * history, the UUID of the last connected profile and the log. Listeners hear of every change.
 * The VPN service's process fills it; the other processes get a copy through the status service.
 */
public final class NetworkMonitor {

    /** The log keeps this many lines; it is trimmed back once it holds half as many again. */
    public static final int MAX_LOG_ENTRIES = 1000;

    /**
     * Starts as no process and not connected, so a listener registered before any report is told
     * that no process runs.
     */
    public static String lastState = "NOPROCESS";
    public static String lastStateMessage = "";
    public static int lastResId;
    public static ConnectionLevel lastLevel = ConnectionLevel.LEVEL_NOTCONNECTED;
    public static Intent lastIntent;

    /** UUID of the profile the service last started, reported by the status service. */
    public static String lastConnectedProfile;

    public static TrafficHistory trafficHistory = new TrafficHistory();
    public static long bytesIn;
    public static long bytesOut;

    /**
     * Guarded by synchronizing on the list itself. Readers take a copy through getLogBuffer.
     */
    public static final LinkedList<LogItem> logBuffer = new LinkedList<>();
    /**
     * These are copy-on-write lists, so listeners may register or unregister while a notification
     * loop runs. Each loop sees a snapshot of the list.
     */
    public static final CopyOnWriteArrayList<ConnectionListener> stateListeners = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<ServiceListener> trafficListeners = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<EventSink> logListeners = new CopyOnWriteArrayList<>();

    private NetworkMonitor() {
    }

    /**
     * Records a new state. OpenVPN reports WAIT and AUTH again while it is connected; those are
     * ignored so the connection does not look lost.
     */
    public static void postState(String state, String message, int resId, ConnectionLevel level, Intent intent) {
        // The check and all five fields change under one lock, so they always come from the same
        // post. Listeners are called after the lock is released, so a slow listener does not hold
        // up other threads. log() takes the logBuffer lock while this one is held; this class
        // never takes the two locks in the other order.
        synchronized (NetworkMonitor.class) {
            // While connected, WAIT or AUTH is dropped whatever level comes with it, and the
            // stored state stays as it was.
            if (lastLevel == ConnectionLevel.LEVEL_CONNECTED && ("WAIT".equals(state) || "AUTH".equals(state))) {
                log(LogItem.DEBUG, String.format(Locale.ENGLISH, "Ignoring OpenVPN Status in CONNECTED state (%s->%s): %s", state, level, message));
                return;
            }
            lastState = state;
            lastStateMessage = message;
            lastResId = resId;
            lastLevel = level;
            lastIntent = intent;
        }
        for (ConnectionListener listener : stateListeners) {
            listener.onStatusIntent(state, level, intent);
        }
    }

    public static void postState(String state, String message, int resId, ConnectionLevel level) {
        postState(state, message, resId, level, null);
    }

    /**
     * Takes the totals OpenVPN reports and tells the traffic listeners the download and upload
     * speed (bytes per second) and the bytes added since the previous report.
     */
    public static void updateByteCount(long in, long out) {
        RatePair pair;
        synchronized (NetworkMonitor.class) {
            bytesIn = in;
            bytesOut = out;
            // record takes upload first, then download.
            pair = trafficHistory.record(out, in);
        }
        // Clamped at 0, so a total lower than the previous one counts as no traffic rather than a
        // negative amount.
        long diffIn = Math.max(0, pair.current.downloadBytes - pair.previous.downloadBytes);
        long diffOut = Math.max(0, pair.current.uploadBytes - pair.previous.uploadBytes);
        long elapsed = pair.current.timestamp - pair.previous.timestamp;
        // Example: 500000 bytes over 2000 ms gives 250000 bytes/s. An elapsed time of zero or less
        // reports speed 0 instead of dividing by it.
        long downSpeed = elapsed > 0 ? diffIn * 1000 / elapsed : 0;
        long upSpeed = elapsed > 0 ? diffOut * 1000 / elapsed : 0;
        for (ServiceListener listener : trafficListeners) {
            listener.onTraffic(downSpeed, upSpeed, diffIn, diffOut);
        }
    }

    public static void setLastConnectedProfile(String uuid) {
        lastConnectedProfile = uuid;
    }

    /**
     * A new listener is told the current state at once.
     */
    public static void registerStateListener(ConnectionListener listener) {
        // A listener that is already registered is neither added again nor told the state again.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            listener.onStatusIntent(lastState, lastLevel, lastIntent);
        }
    }

    public static void unregisterStateListener(ConnectionListener listener) {
        stateListeners.remove(listener);
    }

    public static void registerTrafficListener(ServiceListener listener) {
        if (!trafficListeners.contains(listener)) {
            trafficListeners.add(listener);
        }
    }

    public static void unregisterTrafficListener(ServiceListener listener) {
        trafficListeners.remove(listener);
    }

    public static void registerLogListener(EventSink listener) {
        if (!logListeners.contains(listener)) {
            logListeners.add(listener);
        }
    }

    public static void unregisterLogListener(EventSink listener) {
        logListeners.remove(listener);
    }

    /**
     * Adds a line to the log. A cached line (one read back from before) goes to the front. With
     * onlyIfUnique a line already in the log is not added again.
     */
    public static void addLogItem(LogItem item, boolean cachedLine, boolean onlyIfUnique) {
        synchronized (logBuffer) {
            // The check is a linear scan using LogItem.equals over up to 1500 lines.
            if (onlyIfUnique && logBuffer.contains(item)) {
                return;
            }
            if (cachedLine) {
                // Cached lines go to the front, so they are the first to be trimmed.
                logBuffer.addFirst(item);
            } else {
                logBuffer.addLast(item);
            }
            // Trimming waits until the log holds more than 1500 lines, then drops the oldest down
            // to 1000. It therefore runs once per 500 additions, not on every add.
            if (logBuffer.size() > MAX_LOG_ENTRIES + MAX_LOG_ENTRIES / 2) {
                while (logBuffer.size() > MAX_LOG_ENTRIES) {
                    logBuffer.removeFirst();
                }
            }
        }
        // Listeners hear of the line even if trimming just removed it, as happens to a cached line
        // added at the front of a full log.
        for (EventSink listener : logListeners) {
            listener.logEvent(item);
        }
    }

    public static LogItem[] getLogBuffer() {
        synchronized (logBuffer) {
            // Returns a copy, so callers can iterate without holding the lock.
            return logBuffer.toArray(new LogItem[0]);
        }
    }

    /**
     * Logs a message at one of the LogItem levels.
     */
    public static void log(int level, String message) {
        LogItem item = new LogItem();
        item.level = level;
        item.message = message;
        addLogItem(item, false, false);
    }

    public static void logInfo(String message) {
        log(LogItem.INFO, message);
    }

    public static void logWarning(String message) {
        log(LogItem.WARNING, message);
    }

    public static void logError(String message) {
        log(LogItem.ERROR, message);
    }

    /**
     * Logs a string resource, resolved when the line is shown.
     */
    public static void logResource(int resId) {
        LogItem item = new LogItem();
        item.level = LogItem.INFO;
        // The message stays null; the line carries only the resource id.
        item.code = resId;
        addLogItem(item, false, false);
    }

    /**
     * Logs an error with what was being done, if given, before the exception's message.
     */
    public static void logException(String context, Exception e) {
        // Exceptions without a message fall back to toString, which at least names the exception
        // class.
        String text = e.getMessage() != null ? e.getMessage() : e.toString();
        logError(context != null ? context + ": " + text : text);
    }

    /**
     * Shows a string resource as a toast, on the UI thread.
     */
    public static void showToast(int resId) {
        // The toast is created on the UI thread and uses the application context, so it does not
        // depend on any activity.
        UiUtils.runOnUIThread(() -> Toast.makeText(ApplicationLoader.appContext, resId, Toast.LENGTH_LONG).show());
    }
}
