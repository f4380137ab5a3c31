package app.util;

/**
 * Receives every new log line that NetworkMonitor records.
 */
public interface EventSink {
    /**
     * The item's text may still need describe with a context.
     */
    void logEvent(LogItem item);
}
