/*
 * Long-press handler for the routing list, built with the RoutingSettingsFragment, its
 * CustomRecyclerView and a Context when the fragment creates its view. Its routeAdapter field
 * holds the fragment itself, not the RouteAdapter.
 */
package app.ui;

import android.content.Context;

import app.ui3.CustomRecyclerView;
import app.ui3.OnItemLongClickListener;

public final class RouteLongClickListener implements OnItemLongClickListener {
    public final RoutingSettingsFragment routeAdapter;
    public final CustomRecyclerView recyclerView;
    public final Context context;

    public RouteLongClickListener(RoutingSettingsFragment routingSettingsFragment, CustomRecyclerView customRecyclerView, Context context) {
        this.routeAdapter = routingSettingsFragment;
        this.recyclerView = customRecyclerView;
        this.context = context;
    }
}
