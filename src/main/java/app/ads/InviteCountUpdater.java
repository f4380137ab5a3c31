package app.ads;

import android.widget.TextView;

import com.alrito.pro.R;
import com.alrito.ui.PremiumView;

import app.core.RouteRecord;
import app.core.StringLocalizer;

/**
 * Posted by PremiumView to show the invites count of a user record, the same way InvitesTextTask
 * does for ReferralPanel.
 */
public final class InviteCountUpdater implements Runnable {

    public final PremiumView view;
    public final RouteRecord data;
    public final int kind;

    /**
     * kind is stored, but run never reads it.
     */
    public InviteCountUpdater(PremiumView view, RouteRecord data, int kind) {
        this.view = view;
        this.data = data;
        this.kind = kind;
    }

    /**
     * Every kind fills the count from data.routeId into the localized TotalInvites format.
     */
    @Override
    public void run() {
        TextView tv = view.inviteCountView;
        // The text view may not exist yet, in which case the update is skipped.
        if (tv != null) {
            // data is dereferenced only when the view exists. routeId fills the placeholder of
            // TotalInvites.
            tv.setText(String.format(
                    StringLocalizer.getInstance().getString2(R.string.TotalInvites, "TotalInvites"),
                    data.routeId));
        }
    }
}
