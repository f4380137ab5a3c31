package app.ui3;

/**
 * Marker type of the delegate held by AnchoredIconView; the rating view casts it back to the
 * StringLocalizer that carries the result screen.
 */
public interface Delegate {
}
