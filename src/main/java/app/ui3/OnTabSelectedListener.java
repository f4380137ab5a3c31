package app.ui3;

/**
 * Listener of TabBarView's tab selection.
 */
public interface OnTabSelectedListener {
}
