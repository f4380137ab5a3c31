/*
 * Keeps a custom list's touch state in step with scrolling. Once the list starts dragging or
 * settling, any press in progress is cancelled. While the list scrolls, the selector highlight
 * moves with the content or is cleared.
 */
package app.ui3;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.UiUtils;

public final class WidgetScrollListener extends RecyclerView.OnScrollListener {

    public final CustomRecyclerView widget;

    public WidgetScrollListener(CustomRecyclerView view) {
        this.widget = view;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView view, int state) {
        // Only dragging or settling cancels the press.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        if (widget.pressedView == null) {
            return;
        }
        if (widget.pendingLongPressRunnable != null) {
            // A pending long press must not fire once the scroll has taken over the gesture.
            UiUtils.cancelRunnable(widget.pendingLongPressRunnable);
            widget.pendingLongPressRunnable = null;
        }
        // The same event goes to the gesture detector and the pressed view
        // before being recycled once.
        MotionEvent event = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        try {
            // Any exception from the gesture detector is swallowed, so the pressed view still
            // receives the cancel.
            widget.gestureDetector.onTouchEvent(event);
        } catch (Exception ignored) {
        }
        widget.pressedView.onTouchEvent(event);
        event.recycle();
        View previous = widget.pressedView;
        previous.setPressed(false);
        widget.pressedView = null;
        widget.endPress(previous, null);
        widget.touchConsumed = false;
    }

    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        // A hidden selector or no selected position leaves the selector bounds empty.
        if (widget.selectorHidden || widget.selectedPosition == -1) {
            widget.selectorBounds.setEmpty();
        } else {
            // The selector shifts opposite to the scroll, so dy 30 moves it 30 px up along with
            // the content.
            widget.selectorBounds.offset(-dx, -dy);
            widget.selectorDrawable.setBounds(widget.selectorBounds);
            widget.invalidate();
        }
    }

}
