package app.theme;

/**
 * Receiver of taps on the rows of a BaseMenuLayout. The row handler casts it back to the
 * implementing callback to reach its activity and chooses the action by the item type.
 */
public interface ItemClickListener {
}
