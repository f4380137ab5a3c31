/*
 * Base for screens hosted in a HostActivity: it holds the host link, an arguments bundle and a
 * cached root view. It also provides no-op lifecycle hooks and requires onCreateView(Context).
 * finishFragment and getParentActivity do nothing useful until setParentLayout has supplied a
 * host.
 */
package app.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseFragment {

    public Bundle arguments;

    /**
     * Null until setParentLayout is called with a host.
     */
    public HostActivity parentLayout = null;
    
    /**
     * Cached root view; setParentLayout drops it when the new host's Context differs, so a view
     * built for one Context is not reused under another.
     */
    public FrameLayout fragmentView = null;

    public final void setParentLayout(HostActivity hostActivity) {
        // Passing the same host again does nothing, and the view stays attached.
        if (this.parentLayout != hostActivity) {
            this.parentLayout = hostActivity;
            View view = this.fragmentView;
            if (view != null) {
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup != null) {
                    try {
                        // removeViewInLayout detaches the view without requesting a new layout
                        // pass. An exception here is printed and ignored so the change of host
                        // still completes.
                        viewGroup.removeViewInLayout(this.fragmentView);
                    } catch (Exception th) {
                        th.printStackTrace();
                    }
                }
                HostActivity hostActivity2 = this.parentLayout;
                // When the new host is null, the detached view is kept; it is discarded only for a
                // non-null host whose Context differs.
                if (hostActivity2 != null && hostActivity2.getContext() != this.fragmentView.getContext()) {
                    this.fragmentView = null;
                }
            }
        }
    }

    public void finishFragment() {
        HostActivity hostActivity = this.parentLayout;
        if (hostActivity != null) {
            hostActivity.closeFragment();
        }
    }

    public Bundle getArguments() {
        return this.arguments;
    }

    /**
     * Returns null when no host is set.
     */
    public Activity getParentActivity() {
        HostActivity hostActivity = this.parentLayout;
        if (hostActivity != null) {
            return hostActivity.activity;
        }
        return null;
    }

    public boolean onBackPressed() {
        return true;
    }

    public boolean onCreate() {
        return true;
    }

    public void onDestroy() {
    }

    public abstract View onCreateView(Context context);

    public void onEndAnimations() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
