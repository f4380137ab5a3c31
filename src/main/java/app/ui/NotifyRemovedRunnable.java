/*
 * Posted after a route has been dropped from the route adapter's list, and tells the attached
 * RecyclerView adapter that one row disappeared.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public final class NotifyRemovedRunnable implements Runnable {

    public final RouteLongClickListener owner;
    public final int position;
    public final int mode;

    public NotifyRemovedRunnable(RouteLongClickListener owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    /**
     * Both mode values take the same path. The list index is shifted by routeStart to get the
     * adapter position, so index 2 with routeStart 3 notifies position 5. Nothing happens while no
     * adapter is attached.
     */
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                RecyclerView.Adapter<?> adapter = owner.routeAdapter.adapter;
                if (adapter != null) {
                    adapter.notifyItemRemoved(position + owner.routeAdapter.routeStart);
                }
                break;
            default:
                RecyclerView.Adapter<?> adapter2 = owner.routeAdapter.adapter;
                if (adapter2 != null) {
                    adapter2.notifyItemRemoved(position + owner.routeAdapter.routeStart);
                }
                break;
        }
    }
}
