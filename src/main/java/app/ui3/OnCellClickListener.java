package app.ui3;

/**
 * Marker type of a row's click listener; SelectableRowView casts it back to the
 * NativeRequestCallback that carries the menu and the menu item.
 */
public interface OnCellClickListener {
}
