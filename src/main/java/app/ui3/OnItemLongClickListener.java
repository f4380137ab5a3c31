package app.ui3;

/**
 * Marker type of CustomRecyclerView's long-click listener; the gesture handler casts it back to
 * RouteLongClickListener to reach the routing list.
 */
public interface OnItemLongClickListener {
}
