/*
 * Runnable that sets the panel's total-invites label to the localized TotalInvites pattern filled
 * with the record's routeId. It does nothing if the label is null. Both kind branches produce the
 * same text, so kind does not change the result.
 */
package app.ui;

import android.widget.TextView;

import com.alrito.pro.R;

import app.core.RouteRecord;
import app.core.StringLocalizer;

/** Runnable для обновления текста количества приглашений */
public final class InvitesTextTask implements Runnable {

    public final ReferralPanel panel;
    public final RouteRecord data;
    public final int kind;

    public InvitesTextTask(ReferralPanel panel, RouteRecord data, int action) {
        this.kind = action;
        this.panel = panel;
        this.data = data;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                TextView tv = panel.totalInvitesText;
                if (tv != null) {
                    // A placeholder in the localized pattern that cannot take routeId makes
                    // String.format throw.
                    tv.setText(String.format(
                            StringLocalizer.getInstance().getString2(R.string.TotalInvites, "TotalInvites"),
                            data.routeId));
                }
                break;
            }
            default: {
                TextView tv = panel.totalInvitesText;
                if (tv != null) {
                    tv.setText(String.format(
                            StringLocalizer.getInstance().getString2(R.string.TotalInvites, "TotalInvites"),
                            data.routeId));
                }
                break;
            }
        }
    }
}
