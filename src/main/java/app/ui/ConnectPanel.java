/*
 * A row that shows a title and a subtitle, saves its own size each time it draws, and turns a
 * press released inside that area into a connect click on the callback's fragment. activeRow holds
 * the press state. A down sets it to this row. An up or a cancel clears it, and moves clear or
 * restore it as the finger leaves or comes back. Nothing here creates bounds, so it must be
 * assigned before the first draw or touch.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.ui3.AnimatedTextView;

public final class ConnectPanel extends LinearLayout {

    public RectF bounds;
    public ConnectPanel activeRow;
    public SettingsCallback clickListener;
    public AnimatedTextView titleView;
    public AnimatedTextView subtitleView;

    public ConnectPanel(Context context) {
        super(context);
    }

    /**
     * With animate true, each view that exists gets animateText, otherwise setText. A null view is
     * skipped, so texts can be set before either view exists.
     */
    public final void setTexts(String inputTitle, String inputSubtitle, boolean animate) {
        AnimatedTextView subtitleTV = this.subtitleView;
        AnimatedTextView titleTV = this.titleView;
        if (animate) {
            if (titleTV != null) {
                titleTV.animateText(inputTitle);
            }
            if (subtitleTV != null) {
                subtitleTV.animateText(inputSubtitle);
            }
            return;
        }
        if (titleTV != null) {
            titleTV.setText(inputTitle);
        }
        if (subtitleTV != null) {
            subtitleTV.setText(inputSubtitle);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Nothing is painted. bounds is reset to the measured size in local coordinates, which are
        // the same coordinates onTouchEvent tests event.getX and getY against.
        this.bounds.set(0.0f, 0.0f, (float) getMeasuredWidth(), (float) getMeasuredHeight());
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A down is taken only while no press is recorded. A second down during a press reaches
        // none of the later branches and returns false.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && this.activeRow == null) {
            this.activeRow = this;
            return true;
        }
        RectF bounds = this.bounds;
        // Up, pointer-up and cancel all clear the press, and a release inside the bounds counts as
        // a click, cancel excluded.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            this.activeRow = null;
            // The click does not depend on activeRow, so a finger that left the bounds and came
            // back still clicks when it is released inside.
            if (action != MotionEvent.ACTION_CANCEL && bounds.contains((int) event.getX(), (int) event.getY())) {
                SettingsCallback listener = this.clickListener;
                if (listener != null) {
                    listener.fragment.onConnectClick(true);
                }
                return true;
            }
            return false;
        }
        // A move is always consumed, and it keeps activeRow in step with whether the pointer is
        // inside the bounds.
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_HOVER_MOVE) {
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                this.activeRow = null;
            } else {
                this.activeRow = this;
            }
            return true;
        }
        return false;
    }
}
