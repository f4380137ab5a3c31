/*
 * Plain RecyclerView holder wrapping each row view that ServerListAdapter builds.
 */
package app.ui3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ServerViewHolder extends RecyclerView.ViewHolder {
    public ServerViewHolder(final View itemView) {
        super(itemView);
    }
}
