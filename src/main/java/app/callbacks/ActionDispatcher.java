package app.callbacks;

import android.content.Context;

import com.alrito.ui.PremiumView;

import app.ui2.OnInviteClickListener;

/**
 * Click listener of PremiumView's plan cells: the view whose referral link a click shares, and the
 * context the share sheet is started from.
 */
public final class ActionDispatcher implements OnInviteClickListener {

    /**
     * Both references are set once and kept for as long as the listener is held.
     */
    public final PremiumView view;
    public final Context context;

    public ActionDispatcher(PremiumView view, Context context) {
        this.view = view;
        this.context = context;
    }
}
