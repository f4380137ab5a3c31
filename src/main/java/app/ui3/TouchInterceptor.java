/*
 * Watches every touch that reaches the CustomRecyclerView without ever taking it over, keeping the
 * list's press state in step with the finger. On a down it finds the row under the touch and lets
 * the row try the event itself. It then posts a delayed long-press task and places the ripple
 * selector, and on up, cancel or scrolling it cancels the task and ends the press. The
 * GestureDetector built here is fed the same events, and onRequestDisallowInterceptTouchEvent
 * tears down all press state.
 */
package app.ui3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.UiUtils;

public final class TouchInterceptor implements RecyclerView.OnItemTouchListener {

    public final CustomRecyclerView recycler;

    public TouchInterceptor(CustomRecyclerView customRecyclerView, Context ctx) {
        this.recycler = customRecyclerView;
        // The detector's handler reaches back to the list through this listener's recycler field.
        GestureDetector gestureDetectorT = new GestureDetector(ctx, new GestureHandler(this));
        customRecyclerView.gestureDetector = gestureDetectorT;

    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View view;
        int actionMasked = motionEvent.getActionMasked();
        CustomRecyclerView recyclerView2 = this.recycler;
        // True only while the list is idle.
        boolean canScrollVertically = recyclerView2.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;

        // On ACTION_DOWN or ACTION_POINTER_DOWN, a row is picked only when none is pressed
        // and the list is idle. No hit test runs while item animations are running.
        if ((actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) && (view = recyclerView2.pressedView) == null && canScrollVertically) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            RecyclerView.ItemAnimator itemAnimator = recyclerView2.getItemAnimator();
            // A missing animator counts as not running; while one runs no row is picked, since
            // rows may be moving.
            if (itemAnimator != null ? itemAnimator.isRunning() : false) {
                view = null;
            } else {
                view = recyclerView2.findChildViewUnder(x, y);
            }
            if (view != null) {
                recyclerView2.pressedView = view;
            }
            View view2 = recyclerView2.pressedView;
            // A touch on a clickable child is left to that child
            if (view2 instanceof ViewGroup) {
                // The touch is converted into row-local coordinates, then children are checked
                // from last to first, the last-added being drawn on top.
                float left = motionEvent.getX() - view2.getLeft();
                float top = motionEvent.getY() - recyclerView2.pressedView.getTop();
                ViewGroup viewGroup = (ViewGroup) recyclerView2.pressedView;
                for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
                    View childAt = viewGroup.getChildAt(childCount);
                    if (left >= childAt.getLeft() && left <= childAt.getRight() && top >= childAt.getTop() && top <= childAt.getBottom() && childAt.isClickable()) {
                        recyclerView2.pressedView = null;
                        break;
                    }
                }
            }
            recyclerView2.pressedPosition = -1;
            if (recyclerView2.pressedView != null) {
                recyclerView2.pressedPosition = recyclerView.getChildPosition(recyclerView2.pressedView);
                // The row receives a copy of the event in its own coordinates with zero times; if
                // it claims it, touchConsumed skips the detector and the selector for this touch.
                MotionEvent obtain = MotionEvent.obtain(0L, 0L, motionEvent.getActionMasked(), motionEvent.getX() - recyclerView2.pressedView.getLeft(), motionEvent.getY() - recyclerView2.pressedView.getTop(), 0);
                if (recyclerView2.pressedView.onTouchEvent(obtain)) {
                    recyclerView2.touchConsumed = true;
                }
                // Events from obtain must be recycled once used.
                obtain.recycle();
            }
        }
        if (recyclerView2.pressedView != null && !recyclerView2.touchConsumed) {
            try {
                recyclerView2.gestureDetector.onTouchEvent(motionEvent);
            } catch (Exception e2) {
            }
        }
        if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            // No selector is shown when hidden, when the row handled the touch itself, or when no
            // row was picked.
            if (recyclerView2.selectorHidden || recyclerView2.touchConsumed || recyclerView2.pressedView == null) {
                recyclerView2.selectorBounds.setEmpty();
            } else {
                float x2 = motionEvent.getX();
                float y2 = motionEvent.getY();
                // The task built from this listener and the down point is stored so that a tap, an
                // up or a scroll can cancel it before the tap timeout elapses.
                androidx.lifecycle.ScreenTasks longPressTask = new androidx.lifecycle.ScreenTasks(this, x2, y2);
                recyclerView2.pendingLongPressRunnable = longPressTask;
                UiUtils.postDelayed(longPressTask, ViewConfiguration.getTapTimeout());
                if (!recyclerView2.selectorHidden && recyclerView2.pressedView.isEnabled()) {
                    recyclerView2.pressedView.getX();
                    recyclerView2.pressedView.getY();
                    recyclerView2.updateSelector(recyclerView2.pressedPosition, recyclerView2.pressedView);
                    Drawable drawable = recyclerView2.selectorDrawable;
                    if (drawable != null) {
                        Drawable current = drawable.getCurrent();
                        if (current instanceof TransitionDrawable) {
                            ((TransitionDrawable) current).resetTransition();
                        }
                        // Placing the hotspot at the finger makes the ripple spread from the touch
                        // point.
                        recyclerView2.selectorDrawable.setHotspot(motionEvent.getX(), motionEvent.getY());
                    }
                    recyclerView2.refreshSelectorState();
                } else {
                    recyclerView2.selectorBounds.setEmpty();
                }
            }
        } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_POINTER_UP || actionMasked == MotionEvent.ACTION_CANCEL || !canScrollVertically) {
            // Covers up, pointer up, cancel, or any event once scrolling has begun.
            // Pending work is cancelled before pressedView is cleared.
            if (recyclerView2.pressedView != null) {
                Runnable runnable = recyclerView2.pendingLongPressRunnable;
                if (runnable != null) {
                    UiUtils.cancelRunnable(runnable);
                    recyclerView2.pendingLongPressRunnable = null;
                }
                View view3 = recyclerView2.pressedView;
                view3.setPressed(false);
                // pressedView is cleared before endPress so that refreshSelectorState moves the
                // ripple to the empty state.
                recyclerView2.pressedView = null;
                recyclerView2.touchConsumed = false;
                recyclerView2.endPress(view3, motionEvent);
            }
        }
        // Always false: events keep flowing to RecyclerView scrolling and to the children, and
        // onTouchEvent below is never invoked for them.
        return false;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean z) {
        // Called when a child asks for the events: every pending task is cancelled and the press
        // and selector are cleared, whatever the flag's value.
        CustomRecyclerView recyclerView = this.recycler;
        Runnable runnable = recyclerView.pendingLongPressRunnable;
        if (runnable != null) {
            UiUtils.cancelRunnable(runnable);
            recyclerView.pendingLongPressRunnable = null;
        }
        View view = recyclerView.pressedView;
        if (view != null) {
            view.setPressed(false);
            recyclerView.pressedView = null;
            recyclerView.endPress(view, null);
        }
        recyclerView.selectorBounds.setEmpty();
        Runnable runnable2 = recyclerView.pendingPressRunnable;
        if (runnable2 != null) {
            UiUtils.cancelRunnable(runnable2);
            recyclerView.pendingPressRunnable = null;
        }
        recyclerView.touchConsumed = false;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }
}
