/*
 * Span that draws and measures text in the default bold typeface with subpixel positioning.
 */
package app.ui3;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class BoldSpan extends MetricAffectingSpan {
    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 128 is the same Paint.SUBPIXEL_TEXT_FLAG used when drawing, so measured widths match
        // drawn text.
        textPaint.setFlags(textPaint.getFlags() | 128);
    }
}
