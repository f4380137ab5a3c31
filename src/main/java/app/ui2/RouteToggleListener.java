package app.ui2;

/**
 * Marker type of RouteToggleView's toggle listener; the view casts it back to the object that
 * carries the row to animate.
 */
public interface RouteToggleListener {
}
