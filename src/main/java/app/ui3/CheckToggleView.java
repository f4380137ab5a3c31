/*
 * A radio-style toggle drawn by hand, with an outlined ring, a filled dot that grows or shrinks
 * inside it, and a label to its right. Releasing a touch on an unchecked view makes it checked and
 * tells the listener, while setCheck sets the state from code. Both paths restart a 200 ms
 * animation. onDraw advances that animation frame by frame and invalidates itself again while
 * animProgress is not 1.0.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import app.core.UiUtils;
import app.theme.CheckListener;
import app.theme.Theme;

public final class CheckToggleView extends View {

    public final Paint ringPaint = new Paint(1);
    public final Paint dotPaint = new Paint(1);
    public String label = "";
    public boolean checked;
    public final RectF ringBounds = new RectF();
    /**
     * Starts at 1.0, so a new view shows its final state with no animation; 0.0 marks the start of
     * a transition.
     */
    public float animProgress = 1.0f;
    /**
     * Holds the time of the last drawn frame, not of the animation start, and the per-frame gap is
     * measured from it.
     */
    public long animStart;
    public long animElapsed;
    public final TextPaint labelPaint = new TextPaint(1);
    public CheckListener listener;

    public CheckToggleView(Context context) {
        super(context);
        labelPaint.setTextSize(UiUtils.dp(14));
        labelPaint.setColor(Theme.getColor("dialog_lang_title"));
        ringPaint.setStrokeWidth(UiUtils.dp(2));
        ringPaint.setStyle(Paint.Style.STROKE);
        int color = 0xFF7155E0;
        ringPaint.setColor(color);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(color);
        this.setWillNotDraw(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int size = UiUtils.dp(20);
        final int y = (this.getMeasuredHeight() - UiUtils.dp(20)) / 2;
        // The ring is a 20 dp circle whose left edge sits 20 dp from the view's left, centered
        // vertically.
        this.ringBounds.set((int) size, y, size * 2, y + size);
        canvas.drawArc(this.ringBounds, 0.0f, 360.0f, false, this.ringPaint);
        // The dot diameter grows from 0 to 14 dp when checked and shrinks from 14 dp to 0 when
        // unchecked; at progress 0.5 it is 7 dp in both cases.
        int r = UiUtils.dp((this.checked ? this.animProgress : (1.0f - this.animProgress)) * 14.0f);
        // Center the dot inside the ring
        final int x = (int) (this.ringBounds.left + (this.ringBounds.width() - r) / 2.0f);
        final int y2 = (this.getMeasuredHeight() - r) / 2;
        canvas.drawArc(x, y2, x + r, y2 + r, 0.0f, 360.0f, false, this.dotPaint);

        final Paint paint = this.labelPaint;
        // Moves the baseline so the text's vertical middle lines up with the view's center.
        final float offset = (paint.descent() - paint.ascent()) / 2.0f - paint.descent();
        canvas.drawText(this.label, (float) UiUtils.dp(50), (float) this.getMeasuredHeight() / 2.0f + offset, this.labelPaint);
        if (this.animProgress != 1.0f) {
            long now = System.currentTimeMillis();
            long delay = Math.abs(this.animStart - now);
            // Each frame adds at most 17 ms, so a 300 ms stall between frames advances the
            // animation by only 17 ms instead of jumping to the end.
            this.animElapsed += delay <= 17L ? delay : 17L;
            if (this.animElapsed > 200L) {
                this.animElapsed = 200L;
            }
            this.animStart = now;
            if (this.animProgress != 1.0f) {
                this.animProgress = UiUtils.interpolator.getInterpolation((float) this.animElapsed / 200.0f);
            }
            this.invalidate();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always forced to exactly 35 dp.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(UiUtils.dp(35), MeasureSpec.EXACTLY));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only an unchecked view claims the gesture, so once checked it cannot be
                // unchecked by touch.
                return !this.checked;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (this.checked) {
                    return false;
                } else {
                    // Without a listener, or on a cancel, a release does not change the state but
                    // still restarts the dot animation below.
                    if (this.listener != null && event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                        this.checked = !this.checked;
                        boolean checked = this.checked;
                        listener.onCheckChanged(checked);
                    }
                }
                break;
            // Moves are consumed without changing state or animating.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                return true;
            default:
                return false;
        }

        // Reached only from a release or cancel while unchecked; restarts the dot animation from
        // 0.
        this.animProgress = 0.0f;
        this.animStart = System.currentTimeMillis();
        this.animElapsed = 0L;
        this.invalidate();
        return true;
    }

    /**
     * Does not notify the listener, and it replays the animation even when the value is unchanged.
     */
    public void setCheck(boolean isCheck) {
        this.checked = isCheck;
        this.animProgress = 0.0f;
        this.animStart = System.currentTimeMillis();
        this.animElapsed = 0L;
        this.invalidate();
    }

}
