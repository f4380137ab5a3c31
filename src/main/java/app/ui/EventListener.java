package app.ui;

/**
 * Host activity of a MainScreen, kept in MainScreen.hostActivity. Users cast it back to that
 * activity to reach it.
 */
public interface EventListener {
}
