package app.ui3;

/**
 * Marker type of the star rating view's listener; the view casts it back to AdLoadConfig to reach
 * the rating panel.
 */
public interface RatingListener {
}
