/*
 * Plain RecyclerView view holder that only wraps each app manager row view.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AppListHolder extends RecyclerView.ViewHolder {
    public AppListHolder(View view) {
        super(view);
    }
}
