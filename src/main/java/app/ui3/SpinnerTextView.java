/*
 * A full-area loading view that fills its background by day or night theme, spins a pair of
 * colored arcs, and shows a line of text above or below them. Each 800 ms spin drives the
 * rotation, arc length and color blend from spinProgress. When spinProgress reaches 1.0 the
 * reversed flag flips and a new spin begins, so the arcs alternately grow and shrink. The text
 * fades in over 300 ms after setNextText, or after showText with instant set. onDraw invalidates
 * itself each frame while stopped is false.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;

import app.core.UiUtils;
import app.theme.Theme;

public final class SpinnerTextView extends FrameLayout {

    /**
     * When true the arcs are skipped and onDraw stops scheduling frames, but the text is still
     * drawn on any later draw.
     */
    public boolean stopped;
    public boolean reversed;
    /**
     * The constructor resets this to 0.0, so a spin starts at once.
     */
    public float spinProgress = 1.0f;
    public float textAlpha = 1.0f;
    public String text = "";
    public long lastFrameTime;
    public long elapsed;
    public long textStartTime;
    public long textElapsed;
    /**
     * Picks one of four color pairs, 0 to 3; any other value keeps the arc paint's previous color.
     * Only showText resets it, to 0.
     */
    public int colorState;
    public final TextPaint arcPaint = new TextPaint(1);
    public final TextPaint fillPaint = new TextPaint(1);
    public final TextPaint textPaint = new TextPaint(1);
    public final RectF arcRect = new RectF();
    /**
     * Centered mode uses a 50 dp arc in the vertical middle with the text below it; otherwise a 35
     * dp arc sits 2 dp above the bottom with the text above it.
     */
    public final boolean centered;

    public SpinnerTextView(Context context, boolean centered) {
        super(context);
        this.centered = centered;
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(UiUtils.dp(2));
        this.arcPaint.setStrokeCap(Paint.Cap.ROUND);
        this.fillPaint.setColor(Theme.dayTheme ? 0xFFFAFAFA : 0xFF212121);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.spinProgress = 0.0f;
        this.lastFrameTime = System.currentTimeMillis();
        this.elapsed = 0;
        this.textPaint.setTextSize(UiUtils.dp(18));
        this.textPaint.setTypeface(UiUtils.getTypeface("fonts/Roboto-Regular.ttf"));
        this.textPaint.setColor(Theme.getColor("location_text"));
        this.setWillNotDraw(false);
    }

    public final void showText(String text, boolean instant) {
        this.text = text;
        this.stopped = false;
        this.colorState = 0;
        // With instant set the fade restarts from transparent; otherwise the new text appears at
        // the current alpha.
        if (instant) {
            this.textAlpha = 0.0f;
            this.textStartTime = System.currentTimeMillis();
            this.textElapsed = 0;
        }
        this.invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        this.fillPaint.setColor(Theme.dayTheme ? 0xFFFAFAFA : 0xFF212121);
        canvas.drawRect(0.0f, 0.0f, (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight(), this.fillPaint);
        if (!this.stopped) {
            int size = UiUtils.dp(this.centered ? 50 : 35);
            // k runs 0 to 1 on forward spins and 1 to 0 on reversed ones, so the arcs sweep out to
            // 72 degrees each side and then back.
            float k = this.reversed ? 1 - this.spinProgress : this.spinProgress;
            int x = (this.getMeasuredWidth() - size) / 2;
            int y = (this.getMeasuredHeight() - size);
            // For example, a 200 dp tall view that is not centered gives y = 200 - 35 - 2 = 163
            // dp.
            y = this.centered ? y / 2 : y - UiUtils.dp(2);
            RectF rect = this.arcRect;
            rect.set(x, y, x + size, y + size);
            int state = this.colorState;
            // Colors for the top pair of arcs depend on colorState and direction, blended by
            // spinProgress.
            if (state == 0) {
                int colorA = this.reversed ? 0xFFF9A708 : 0xFFDAA211;
                int colorB = this.reversed ? 0xFF08F968 : 0xFFF84018;
                this.arcPaint.setColor(ColorUtils.blendARGB(colorA, colorB, this.spinProgress));
            } else if (state == 1) {
                int colorA = this.reversed ? 0xFF08F968 : 0xFFF84018;
                int colorB = this.reversed ? 0xFFF9A708 : 0xFFDAA211;
                this.arcPaint.setColor(ColorUtils.blendARGB(colorA, colorB, this.spinProgress));
            } else if (state == 2) {
                int colorA = this.reversed ? 0xFFFB3CFF : 0xFFFFE1C6;
                int colorB = this.reversed ? 0xFF0885F9 : 0xFF109BFF;
                this.arcPaint.setColor(ColorUtils.blendARGB(colorA, colorB, this.spinProgress));
            } else if (state == 3) {
                int colorA = this.reversed ? 0xFFF9A708 : 0xFFDAA211;
                int colorB = this.reversed ? 0xFFFB3CFF : 0xFFFFE1C6;
                this.arcPaint.setColor(ColorUtils.blendARGB(colorA, colorB, this.spinProgress));
            }

            // Saving a layer here lets restoreToCount undo the rotation before the text is drawn.
            int saveCount = canvas.saveLayerAlpha(0.0f, 0.0f, (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight(), 255);
            canvas.rotate(this.spinProgress * 360.0f, rect.left + rect.width() / 2.0f, rect.top + rect.height() / 2.0f);
            // Two arcs from 12 o'clock, one clockwise and one counter-clockwise, together span up
            // to 144 degrees.
            canvas.drawArc(rect, -90.0f, k * 72.0f, false, this.arcPaint);
            canvas.drawArc(rect, -90.0f, k * -72.0f, false, this.arcPaint);

            // The bottom pair uses a different blend for the same state, so the top and bottom
            // arcs differ in color.
            if (state == 0) {
                int colorA = reversed ? 0xFFF84018 : 0xFF08F968;
                int colorB = reversed ? 0xFFAEE9C5 : 0xFF0885F9;
                arcPaint.setColor(ColorUtils.blendARGB(colorA, colorB, spinProgress));
            } else if (state == 1) {
                int colorA = reversed ? 0xFFAEE9C5 : 0xFF0885F9;
                int colorB = reversed ? 0xFFFF9B3F : 0xFFFB3CFF;
                arcPaint.setColor(ColorUtils.blendARGB(colorA, colorB, spinProgress));
            } else if (state == 2) {
                int colorA = reversed ? 0xFFFF9B3F : 0xFFFB3CFF;
                int colorB = reversed ? 0xFFDAA211 : 0xFFF9A708;
                arcPaint.setColor(ColorUtils.blendARGB(colorA, colorB, spinProgress));
            } else if (state == 3) {
                int colorA = reversed ? 0xFFDAA211 : 0xFFF9A708;
                int colorB = reversed ? 0xFFF84018 : 0xFF08F968;
                arcPaint.setColor(ColorUtils.blendARGB(colorA, colorB, spinProgress));
            }

            // A mirror pair centered on 6 o'clock with the same sweep.
            canvas.drawArc(rect, 90.0f, k * -72.0f, false, this.arcPaint);
            canvas.drawArc(rect, 90.0f, k * 72.0f, false, this.arcPaint);
            if (saveCount > 0) {
                canvas.restoreToCount(saveCount);
            }
        }

        this.textPaint.setColor(Theme.getColor("location_text"));
        int textWidth = (int) Math.ceil(this.textPaint.measureText(this.text));
        float textHeight = this.textPaint.descent() - this.textPaint.ascent();
        this.textPaint.setAlpha((int) (this.textAlpha * 255.0f));
        // The text width is rounded up and the text is centered horizontally.
        float x = (this.getMeasuredWidth() - textWidth) / 2.0f;
        if (this.centered) {
            float finalY = this.arcRect.bottom + textHeight + UiUtils.dp(14);
            // finalY is the resting baseline, 14 dp plus the text height below the arc; the drawn
            // y comes from slideOffset with textAlpha and 24 dp.
            float translateY = android.support.v4.media.AppHelpers.slideOffset(1.0f, this.textAlpha, UiUtils.dp(24), finalY);
            canvas.drawText(this.text, x, translateY, this.textPaint);
        } else {
            // The baseline sits the text height plus 9 dp above the arc's top.
            float y = this.arcRect.top - textHeight - UiUtils.dp(9);
            canvas.drawText(this.text, x, y, this.textPaint);
        }

        if (this.spinProgress != 1.0f) {
            long time = System.currentTimeMillis();
            long delay = Math.abs(this.lastFrameTime - time);
            // Frames count at most 17 ms each and elapsed is capped at 800, so one spin covers at
            // least 800 ms of drawing.
            this.elapsed += delay <= 17L ? delay : 17L;
            if (this.elapsed > 800L) {
                this.elapsed = 800L;
            }
            this.lastFrameTime = time;
            if (this.spinProgress != 1.0f) {
                this.spinProgress = UiUtils.interpolator.getInterpolation((float) this.elapsed / 800.0f);
            }
        } else {
            // Once a spin finishes, the direction flips and the next spin starts from 0 with a
            // fresh frame clock.
            this.reversed = !this.reversed;
            this.spinProgress = 0.0f;
            this.lastFrameTime = System.currentTimeMillis();
            this.elapsed = 0;
        }

        if (this.textAlpha != 1.0f) {
            long time = System.currentTimeMillis();
            long delay = Math.abs(this.textStartTime - time);

            // The fade uses the same clamped frame timing, going from 0 to 1 over 300 ms.
            this.textElapsed += delay <= 17L ? delay : 17L;
            if (this.textElapsed > 300L) {
                this.textElapsed = 300L;
            }
            this.textStartTime = time;
            if (this.textAlpha != 1.0f) {
                this.textAlpha = UiUtils.interpolator.getInterpolation((float) this.textElapsed / 300.0f);
            }
        }

        if (!this.stopped) {
            this.invalidate();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY));
    }

    /**
     * Replaces the text and restarts its fade from transparent; stopped and colorState are left as
     * they are.
     */
    public void setNextText(String text) {
        this.text = text;
        this.textAlpha = 0.0f;
        this.textStartTime = System.currentTimeMillis();
        this.textElapsed = 0;
        this.invalidate();
    }

}
