package app.theme;

/**
 * Delegate of a HostActivity: the activity that owns the page stack. The stack casts it back to
 * that activity, for example to finish it when the last page is popped.
 */
public interface NotificationListener {
}
