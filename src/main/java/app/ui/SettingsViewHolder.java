/*
 * Wraps one settings row view so SettingsAdapter can hand it to RecyclerView.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SettingsViewHolder extends RecyclerView.ViewHolder {
    public SettingsViewHolder(View view) {
        super(view);
    }
}
