package androidx.core.content.res;

import app.ui.RoutingSettingsFragment;

/**
 * Runnable with a target and an int; kind 1 redraws the row of a route that was edited on the
 * routing settings screen (the int is the route's index in the list).
 */
public final class RouteRowRedraw implements Runnable {

    public final int kind;
    public final Object target;
    public final int value;

    /**
     * value is the route's index in the list, not its adapter row.
     */
    public RouteRowRedraw(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        RoutingSettingsFragment fragment = (RoutingSettingsFragment) this.target;
        // Before the adapter exists there is no row to redraw.
        if (fragment.adapter != null) {
            // The list index plus routeStart is the adapter row, e.g. index 1 with routeStart 2
            // is row 3.
            fragment.adapter.notifyItemChanged(this.value + fragment.routeStart);
        }
    }
}
