/*
 * Link touch handling that swallows any exception from the base class and then reports the touch
 * as unhandled, and that clears the text selection when a touch ends or is cancelled so the
 * pressed link does not stay highlighted.
 */
package app.core;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public final class SafeLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            boolean res = super.onTouchEvent(widget, buffer, event);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Selection.removeSelection(buffer);
            }
            return res;
        } catch (Exception ignored) {
        }
        return false;
    }
}
