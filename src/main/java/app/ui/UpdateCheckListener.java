/*
 * Serves two callbacks for SettingsFragment: the action bar menu action closes the fragment, and a
 * task failure shows a short toast in the parent activity.
 */
package app.ui;

import android.widget.Toast;

import app.theme.ActionCallback;

import com.google.android.gms.tasks.OnFailureListener;

public final class UpdateCheckListener implements ActionCallback, OnFailureListener {
    public final SettingsFragment fragment;

    public UpdateCheckListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onAction() {
        this.fragment.finishFragment();
    }

    @Override
    public final void onFailure(Exception exception) {
        Toast.makeText(this.fragment.getParentActivity(), "Acme Tunnel is up to date", Toast.LENGTH_SHORT).show();
    }
}
