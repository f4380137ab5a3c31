/*
 * Callback run when deleting a route is confirmed. It asks Utils to remove the routing, and only
 * if that succeeds does it drop the matching entry from the route adapter's list, rebuild the rows
 * and schedule a row-removal notification on the UI thread. The dialog is dismissed in every case,
 * whether or not anything was removed.
 */
package app.ui;

import com.v2ray.ang.util.Utils;

import app.core.UiUtils;
import app.theme.MessageDialog;
import app.ui2.RouteToggleView;
import app.ui3.Callback;

public final class RouteRemoveAction implements Callback {

    public final RouteLongClickListener owner;
    public final RouteToggleView route;
    public final MessageDialog dialog;
    public final int mode;

    public RouteRemoveAction(RouteLongClickListener owner, RouteToggleView route, MessageDialog dialog, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.route = route;
        this.dialog = dialog;
    }

    /**
     * mode is only passed on to NotifyRemovedRunnable; apart from that, both branches run
     * identical steps.
     */
    @Override
    public final void onAction() {
        switch (mode) {
            case 0:
                RouteLongClickListener routes = owner;
                final RouteToggleView toggleView = route;

                if (Utils.INSTANCE.removeRouting(toggleView.route)) {
                    // The index is looked up by route id rather than by a stored position, so it
                    // matches the list as it is now. A result of -1 means the route is no longer
                    // listed, and the list and adapter are left alone.
                    int result = routes.routeAdapter.findRouteIndex(toggleView.route.getId());

                    if (result != -1) {
                        // The list is changed and the rows are rebuilt before the notification is
                        // posted, because the adapter must already reflect the removal when
                        // RecyclerView is told about it.
                        routes.routeAdapter.routes.remove(result);
                        routes.routeAdapter.updateRows(false);
                        UiUtils.runOnUIThread(new NotifyRemovedRunnable(routes, result, 0));
                    }
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                RouteLongClickListener routes2 = owner;

                final RouteToggleView toggleView2 = route;

                if (Utils.INSTANCE.removeRouting(toggleView2.route)) {
                    int result = routes2.routeAdapter.findRouteIndex(toggleView2.route.getId());

                    if (result != -1) {
                        routes2.routeAdapter.routes.remove(result);
                        routes2.routeAdapter.updateRows(false);
                        UiUtils.runOnUIThread(new NotifyRemovedRunnable(routes2, result, 1));
                    }
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }
}
