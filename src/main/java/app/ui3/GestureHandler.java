/*
 * Turns gesture detector callbacks into row actions for the CustomRecyclerView that owns the
 * TouchInterceptor, reading and clearing the press state stored on that list. A single tap marks
 * the pressed row, schedules a PressResetTask after the system pressed-state duration, and ends a
 * still-pending long press early. A long press looks up the row's holder and, for a
 * RouteToggleView row, builds and shows a confirmation dialog with the route name, a delete
 * question, and Cancel and Delete buttons. Layout, alignment and button order switch on
 * StringLocalizer.langChanged.
 */
package app.ui3;

import android.content.Context;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrito.pro.R;

import app.core.CallbackDispatcher;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.DialogBackground;
import app.theme.MessageDialog;
import app.theme.Theme;
import app.ui.RouteListHolder;
import app.ui.RouteLongClickListener;
import app.ui.RouteRemoveAction;
import app.ui2.RouteToggleView;
import app.layout.AppUtils;

public final class GestureHandler implements GestureDetector.OnGestureListener {
    public final TouchInterceptor owner;

    public GestureHandler(TouchInterceptor touchInterceptor) {
        this.owner = touchInterceptor;
    }

    /**
     * Only long press and single tap are acted on; the other callbacks report not handled, and
     * onInterceptTouchEvent ignores the detector's result anyway.
     */
    @Override public final boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    @Override public final void onLongPress(MotionEvent motionEvent) {
        // Needs both a pressed row and a resolved position before anything is done.
        CustomRecyclerView recyclerView = this.owner.recycler;
        View view = recyclerView.pressedView;
        if (view != null) {
            int position = recyclerView.pressedPosition;
            if (position != -1) {
                OnItemLongClickListener onItemLongClickListener = recyclerView.itemLongClickListener;
                if (onItemLongClickListener != null) {
                    // The listener is treated as a RouteLongClickListener, and its own
                    // recyclerView is asked for the holder at the pressed adapter position; a null
                    // holder skips the dialog.
                    RouteListHolder routeListHolder = (RouteListHolder) ((RouteLongClickListener) onItemLongClickListener).recyclerView.findViewHolderForAdapterPosition(position);
                    if (routeListHolder != null) {
                        View itemView = routeListHolder.itemView;
                        // Only RouteToggleView rows get the dialog, since the route name is read
                        // from that view's route.
                        if (itemView instanceof RouteToggleView) {
                            RouteToggleView routeToggleView = (RouteToggleView) itemView;
                            RouteLongClickListener routeLongClickListener = (RouteLongClickListener) onItemLongClickListener;
                            Context context = routeLongClickListener.context;
                            // Confirmation dialog for deleting the long-pressed route
                            MessageDialog messageDialog = new MessageDialog(context, R.style.TransparentDialog);
                            messageDialog.isRtl = false;
                            new DialogBackground(-16777216);
                            messageDialog.lifecycleOwner = new androidx.lifecycle.ScreenTasks(messageDialog, 15);
                            LinearLayout linearLayout = new LinearLayout(context);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            // The column holds three children in order: title, message and the
                            // button row.
                            messageDialog.customView = linearLayout;
                            TextView textView = new TextView(context);
                            // The title shows the long-pressed route's name at 18dip in the dialog
                            // title color.
                            textView.setText(routeToggleView.route.getRouteName());
                            // The text is right-aligned while
                            // langChanged is set.
                            textView.setGravity(StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
                            textView.setTypeface(UiUtils.getTypeface());
                            textView.setTextColor(Theme.getColor("dialog_title"));
                            // Match parent width, wrap height, top-left. The 20
                            // margin moves from left to right when langChanged is set.
                            linearLayout.addView(textView, AppUtils.createLinearWithMargins(-1, -2, Gravity.TOP | Gravity.LEFT, StringLocalizer.langChanged ? 0 : 20, 10, StringLocalizer.langChanged ? 20 : 0, 0));
                            TextView textView2 = new TextView(context);
                            textView2.setText(StringLocalizer.getInstance().getString2(R.string.AreYouSureDelete, "AreYouSureDelete"));
                            textView2.setGravity(StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT);
                            textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
                            // The message uses a separate regular font at 15dip, smaller than the
                            // title.
                            textView2.setTypeface(UiUtils.getTypeface("fonts/Roboto-Regular.ttf"));
                            textView2.setTextColor(Theme.getColor("dialog_message"));
                            // The message keeps 20 on both sides whatever the direction, with 8
                            // above.
                            linearLayout.addView(textView2, AppUtils.createLinearWithMargins(-1, -2, (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 20, 8, 20, 0));
                            FrameLayout frameLayout = new FrameLayout(context);
                            // The button row is 34 high and sits bottom-right normally, left
                            // when langChanged. Its 10 margin is on the outer side.
                            linearLayout.addView(frameLayout, AppUtils.createLinearWithMargins(-2, 34, StringLocalizer.langChanged ? Gravity.LEFT : Gravity.BOTTOM | Gravity.RIGHT, StringLocalizer.langChanged ? 10 : 0, 20, StringLocalizer.langChanged ? 0 : 10, 0));
                            LinearLayout linearLayout2 = new LinearLayout(context);
                            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                            // The horizontal strip fills the frame and holds the two buttons.
                            frameLayout.addView(linearLayout2, AppUtils.createFrame(-1, -2, StringLocalizer.langChanged ? Gravity.LEFT : Gravity.BOTTOM | Gravity.RIGHT));
                            // Button order follows the layout direction
                            if (!StringLocalizer.langChanged) {
                                String string = StringLocalizer.getInstance().getString2(R.string.Cancel, "Cancel");
                                int color = Theme.getColor("dialog_route_apply_background");
                                // Cancel passes null for the color array together with a
                                // background color, while Delete passes a one-entry array and 0.
                                DialogButton dialogButton = new DialogButton(context, string, null, color, -1118482, Theme.getColor("dialog_route_cancel_text"));
                                dialogButton.setOnClick(new androidx.core.view.inputmethod.AppCallbacks(messageDialog, 19));
                                // Each button is 100 wide and fills the 34-high row; the first
                                // button's right margin of 5 and the second's left margin of 5
                                // leave a gap of 10 between them.
                                linearLayout2.addView(dialogButton, AppUtils.createLinearWithMargins(100, -1, Gravity.LEFT, 0, 0, 5, 0));

                                String string2 = StringLocalizer.getInstance().getString2(R.string.Delete, "Delete");
                                int[] iArr = {Theme.getColor("dialog_route_apply_background")};
                                DialogButton dialogButton2 = new DialogButton(context, string2, iArr, 0, -12031791, Theme.getColor("dialog_route_apply_text"));
                                // The delete action gets the listener, the row view and the
                                // dialog; the final argument is 0 here and 1 in the other branch.
                                dialogButton2.setOnClick(new RouteRemoveAction(routeLongClickListener, routeToggleView, messageDialog, 0));
                                linearLayout2.addView(dialogButton2, AppUtils.createLinearWithMargins(100, -1, Gravity.LEFT, 5, 0, 0, 0));
                            } else {
                                // With langChanged, Delete is added first and so sits leftmost,
                                // mirroring the default order where it is rightmost.
                                String string2 = StringLocalizer.getInstance().getString2(R.string.Delete, "Delete");
                                int[] iArr = {Theme.getColor("dialog_route_apply_background")};
                                DialogButton dialogButton2 = new DialogButton(context, string2, iArr, 0, -12031791, Theme.getColor("dialog_route_apply_text"));
                                dialogButton2.setOnClick(new RouteRemoveAction(routeLongClickListener, routeToggleView, messageDialog, 1));
                                linearLayout2.addView(dialogButton2, AppUtils.createLinearWithMargins(100, -1, Gravity.LEFT, 0, 0, 5, 0));

                                String string = StringLocalizer.getInstance().getString2(R.string.Cancel, "Cancel");
                                int color = Theme.getColor("dialog_route_apply_background");
                                DialogButton dialogButton = new DialogButton(context, string, null, color, -1118482, Theme.getColor("dialog_route_cancel_text"));
                                // Cancel here is wired through CallbackDispatcher on the dialog
                                // rather than the AppCallbacks used in the other branch.
                                dialogButton.setOnClick(new CallbackDispatcher(messageDialog));
                                linearLayout2.addView(dialogButton, AppUtils.createLinearWithMargins(100, -1, Gravity.LEFT, 5, 0, 0, 0));
                            }
                            messageDialog.show();
                        }
                    }
                    // Feedback runs whenever a long-click listener exists, even if no holder was
                    // found and no dialog was shown.
                    view.performHapticFeedback(0);
                    view.sendAccessibilityEvent(2);
                }
            }
        }
    }

    @Override public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    @Override public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override public final boolean onSingleTapUp(MotionEvent motionEvent) {
        TouchInterceptor touchInterceptor = this.owner;
        CustomRecyclerView recyclerView = touchInterceptor.recycler;
        // Needs a pressed row and a click listener; otherwise the tap does nothing beyond
        // returning true.
        if (recyclerView.pressedView != null && recyclerView.itemClickListener != null) {
            motionEvent.getX();
            motionEvent.getY();
            CustomRecyclerView recyclerView2 = touchInterceptor.recycler;
            View view = recyclerView2.pressedView;
            // The row is shown pressed now, and a PressResetTask for it and its position is posted
            // after the pressed-state duration.
            view.setPressed(true);
            CustomRecyclerView recyclerView3 = touchInterceptor.recycler;
            View view2 = recyclerView3.pressedView;
            int i = recyclerView3.pressedPosition;
            recyclerView3.pendingPressRunnable = new PressResetTask(this, view2, i);
            UiUtils.postDelayed(recyclerView3.pendingPressRunnable, ViewConfiguration.getPressedStateDuration());
            CustomRecyclerView recyclerView4 = touchInterceptor.recycler;
            // A long-press task still waiting means the tap came before the tap timeout, so the
            // task is cancelled and the press ended here. The detector runs before the up branch
            // in onInterceptTouchEvent, so that branch then finds pressedView null and skips.
            Runnable runnable = recyclerView4.pendingLongPressRunnable;
            if (runnable != null) {
                View view3 = recyclerView4.pressedView;
                UiUtils.cancelRunnable(runnable);
                CustomRecyclerView recyclerView5 = touchInterceptor.recycler;
                recyclerView5.pendingLongPressRunnable = null;
                recyclerView5.pressedView = null;
                recyclerView5.touchConsumed = false;
                // The tap's coordinates become the ripple hotspot.
                recyclerView5.endPress(view3, motionEvent);
            }
        }
        return true;
    }
}
