/*
 * Plain RecyclerView view holder that only wraps a routing list row view for RouteAdapter.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RouteListHolder extends RecyclerView.ViewHolder {
    public RouteListHolder(View view) {
        super(view);
    }
}
