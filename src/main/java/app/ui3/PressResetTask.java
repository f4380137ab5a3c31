/*
 * A runnable that ends a press on a list item. It clears itself as the list's pending press task
 * if it still is that task, unpresses the view, reports a click to accessibility, and passes the
 * position to the list's item click listener.
 */
package app.ui3;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public final class PressResetTask implements Runnable {

    public final GestureHandler holder;
    public final View target;
    public final int position;

    public PressResetTask(GestureHandler holder, View target, int position) {
        this.holder = holder;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void run() {
        CustomRecyclerView listView = holder.owner.recycler;
        if (this == listView.pendingPressRunnable) {
            listView.pendingPressRunnable = null;
        }
        View view = target;
        if (view != null) {
            view.setPressed(false);
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            int pos = position;
            // A position of -1 means there is no item, so the listener is skipped.
            if (pos != -1 && holder.owner.recycler.itemClickListener != null) {
                holder.owner.recycler.itemClickListener.onItemAction(pos, view);
            }
        }
    }

}
