package app.ui2;

/**
 * Marker type of InviteButton's click listener; the click handler casts it to the object that
 * carries the panel and context it needs.
 */
public interface OnInviteClickListener {
}
