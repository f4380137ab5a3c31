/*
 * Cross-fades one horizontally centered line of text. animateText moves the old string to
 * previousText, resets progress to 0 and invalidates. Each onDraw then draws the new text at alpha
 * 255*progress and the old text at 255*(1-progress). It advances elapsed by the real frame gap, up
 * to 250 ms, maps elapsed/250 through UiUtils.interpolator into progress, and invalidates again
 * until progress is exactly 1f.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import app.core.UiUtils;

public final class AnimatedTextView extends View {
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public long startTime;
    public long elapsed;
    public String previousText;
    public float progress = 1f;
    public String currentText;

    public AnimatedTextView(Context context) {
        super(context);
        textPaint.setTypeface(UiUtils.getTypeface());
        textPaint.setTextSize(UiUtils.dp(18));
        setWillNotDraw(false);
    }

    /**
     * Equal strings, including two nulls, are ignored, so repeating the same text never restarts
     * the fade. A new string during a fade drops the text that was fading out.
     */
    public void animateText(String str) {
        if (!TextUtils.equals(currentText, str)) {
            previousText = currentText;
            currentText = str;
            progress = 0;
            startTime = System.currentTimeMillis();
            elapsed = 0;
            invalidate();
        }
    }

    public String getCurrentText() {
        return currentText;
    }

    @Override
    public void onDraw(Canvas canvas) {
        final TextPaint paint = textPaint;
        if (currentText != null) {
            int textWidth = (int) Math.ceil(paint.measureText(currentText));
            float halfHeight = (paint.descent() - paint.ascent()) / 2;
            // halfHeight + y equals -ascent, so the baseline sits one ascent below the top and the
            // glyphs start at y = 0 of the 23 dp view.
            float y = halfHeight - paint.descent();
            paint.setAlpha((int) (255 * progress));
            canvas.drawText(currentText, (getMeasuredWidth() - textWidth) / 2f, halfHeight + y, paint);
        }
        if (previousText != null) {
            int textWidth = (int) Math.ceil(paint.measureText(previousText));
            float halfHeight = (paint.descent() - paint.ascent()) / 2;
            float y = halfHeight - paint.descent();
            paint.setAlpha((int) (255 * (1f - progress)));
            canvas.drawText(previousText, (getMeasuredWidth() - textWidth) / 2f, halfHeight + y, paint);
        }

        if (progress != 1f) {
            long newTime = System.currentTimeMillis();
            // abs keeps a backward clock step from shrinking elapsed. The 17 ms cap means a long
            // stall advances the fade by one frame only, so a 400 ms gap still adds just 17.
            long dt = Math.abs(startTime - newTime);
            if (dt > 17) dt = 17;
            elapsed += dt;
            if (elapsed > 250) {
                elapsed = 250;
            }
            startTime = newTime;

            if (progress != 1f) {
                progress = UiUtils.interpolator.getInterpolation(elapsed / 250f);
            }
            invalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = UiUtils.dp(23);
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Replaces currentText without touching progress or previousText, so no fade starts.
     */
    public void setText(String str) {
        currentText = str;
        invalidate();
    }
}
