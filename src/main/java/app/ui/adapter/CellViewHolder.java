/*
 * Wraps a row view for RecyclerView without adding any state or behavior.
 */
package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CellViewHolder extends RecyclerView.ViewHolder {

    public CellViewHolder(View itemView) {
        super(itemView);
    }
}
