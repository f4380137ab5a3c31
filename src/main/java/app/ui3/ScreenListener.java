package app.ui3;

/**
 * Marker type of a screen's finish callback.
 */
public interface ScreenListener {
}
