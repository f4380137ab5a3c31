package androidx.lifecycle;

import android.view.View;
import android.widget.TextView;

import app.core.CallbackDispatcher;
import app.core.UiUtils;
import app.theme.MessageDialog;
import app.ui.MainScreen;
import app.ui.ResultFragment;
import app.ui.RoutingSettingsFragment;
import app.ui.ServerListView;
import app.ui2.RouteToggleView;
import app.ui2.ServerCell;
import app.ui3.AddTimeView;
import app.ui3.CustomRecyclerView;
import app.ui3.TouchInterceptor;

/**
 * Runnables of the screens, one class for all of them: kind picks the body and target must be of
 * the type that body casts to. The (target, x, y) form is the delayed press of a list row.
 */
public final class ScreenTasks implements Runnable {

    /**
     * Kind of the (target, x, y) form; no (target, kind) call passes it.
     */
    public static final int KIND_PRESS = -1;

    public final int kind;
    public final Object target;
    public final float x;
    public final float y;

    /**
     * This form leaves x and y at 0; only KIND_PRESS reads them.
     */
    public ScreenTasks(Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.x = 0.0f;
        this.y = 0.0f;
    }

    /**
     * The press of a list row, posted on touch down after the tap timeout; x and y are the touch
     * point in the list's coordinates.
     */
    public ScreenTasks(Object target, float x, float y) {
        // KIND_PRESS is -1, outside the kinds the switch otherwise handles.
        this.kind = KIND_PRESS;
        this.target = target;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        // Kinds without a case, such as 16, 18 and 19, do nothing.
        switch (this.kind) {
            case KIND_PRESS: {
                // The check compares identity with this runnable, so a newer press that replaced
                // it is not shown by an older one.
                CustomRecyclerView recycler = ((TouchInterceptor) this.target).recycler;
                // Up, cancel, a tap or a disallow request clears pendingLongPressRunnable first, so
                // a press that already ended is not shown.
                if (recycler.pendingLongPressRunnable != this || recycler.pressedView == null) {
                    return;
                }
                View row = recycler.pressedView;
                // The hotspot is relative to the row: x 120 on a row with left 20 gives 100.
                row.drawableHotspotChanged(this.x - row.getLeft(), this.y - row.getTop());
                row.setPressed(true);
                // Cleared once shown, so a second run of the same runnable fails the identity
                // check and returns.
                recycler.pendingLongPressRunnable = null;
                return;
            }
            case 10:
                // The tile's periodic server test: the servers whose ping is due are measured
                // again; the results come back through the tile's receiver (key 71).
                MainScreen.pingAllServers(true, false);
                return;
            case 11: {
                // 150 ms after a server was chosen from the list, the search keyboard is hidden.
                MainScreen page = ((ServerListView) this.target).page;
                // Once the screen is detached there is no activity and the keyboard is left alone.
                if (page.getParentActivity() != null) {
                    UiUtils.hideKeyboard(page.getParentActivity().getCurrentFocus());
                }
                return;
            }
            case 12:
                // The loading screen has been started over the report by now.
                ((ResultFragment) this.target).finishFragment();
                return;
            case 13: {
                // A route was appended to the list; its row is the last one before routeEnd.
                RoutingSettingsFragment fragment = (RoutingSettingsFragment) this.target;
                if (fragment.adapter != null) {
                    // routeEnd must already count the new route; with routeEnd 7 row 6 is
                    // inserted.
                    fragment.adapter.notifyItemInserted(fragment.routeEnd - 1);
                }
                return;
            }
            case 14: {
                // A tapped route row opens the routing rule dialog (598) filled with its route, so
                // the rule can be edited; saving it comes back as REQUEST_CODE_14.
                RouteToggleView row = (RouteToggleView) this.target;
                CallbackDispatcher.getInstance().dispatch(CallbackDispatcher.REQUEST_CODE_9, 598, row.route);
                return;
            }
            case 15:
                // Held by the dialog as its pending dismiss; dismiss() cancels it again.
                ((MessageDialog) this.target).dismiss();
                return;
            case 17: {
                // Shows the ping stored by setPing, with the same texts and colors as when the cell
                // is attached.
                ServerCell cell = (ServerCell) this.target;
                TextView pingView = cell.pingView;
                // A cell without its ping view shows nothing.
                if (pingView == null) {
                    return;
                }
                long ping = cell.pingMs;
                String text;
                // 0 shows "Checking...", a negative value "Not available", anything else its
                // milliseconds, e.g. 250 shows "250 ms"; 1000 and above take their own color.
                if (ping == 0) {
                    pingView.setTextColor(-4079167);
                    text = "Checking...";
                } else {
                    if (ping >= 1000) {
                        pingView.setTextColor(-22528);
                    } else {
                        // A negative ping uses the same color as the checking state.
                        pingView.setTextColor(ping >= 0 ? -12212664 : -4079167);
                    }
                    text = ping < 0 ? "Not available" : ping + " ms";
                }
                pingView.setText(text);
                return;
            }
            case 20:
                // The timer text was recomputed off the draw pass; the view draws it anew.
                ((AddTimeView) this.target).invalidate();
                return;
            // Same measurement as kind 10; only the caller differs.
            case 21:
                // The country list was rebuilt: servers whose ping is due are measured, and the
                // visible cells take the results as they arrive.
                MainScreen.pingAllServers(true, false);
                return;
            default:
                return;
        }
    }
}
