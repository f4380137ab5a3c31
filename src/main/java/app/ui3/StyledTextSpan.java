/*
 * A span that applies the app typeface when one is available. It either greys out and strikes
 * through the text, or enlarges it to 24 dp (23 dp on dense screens) with subpixel rendering. Draw
 * and measure state get the same changes, so the measured layout matches what is drawn.
 */
package app.ui3;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import app.core.UiUtils;

public final class StyledTextSpan extends MetricAffectingSpan {

    public final boolean strikeThrough;
    public final boolean boldOverride;
    public final Typeface typeface;

    public StyledTextSpan(boolean strikeThrough, boolean boldOverride) {
        this.strikeThrough = strikeThrough;
        this.boldOverride = boldOverride;
        this.typeface = UiUtils.getTypeface();
    }

    @Override
    public final void updateDrawState(TextPaint tp) {
        if (this.typeface != null) {
            tp.setTypeface(this.typeface);
        }
        // boldOverride wins, so with it set strikeThrough has no effect.
        if (this.strikeThrough && !this.boldOverride) {
            tp.setColor(0xFF979797);
            tp.setFlags(tp.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // The size drops to 23 dp on screens with density
            // scale 2.8 or more.
            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            tp.setTextSize(UiUtils.dp(UiUtils.density < 2.8f ? 24 : 23));
        }
    }

    @Override
    public final void updateMeasureState(TextPaint tp) {
        if (this.typeface != null) {
            tp.setTypeface(this.typeface);
        }
        if (this.strikeThrough && !this.boldOverride) {
            tp.setColor(0xFF979797);
            // 16 and 128 are the values of the strike-through and subpixel flags used in
            // updateDrawState.
            tp.setFlags(tp.getFlags() | 16);
        } else {
            tp.setFlags(tp.getFlags() | 128);
            tp.setTextSize(UiUtils.dp(UiUtils.density < 2.8f ? 24 : 23));
        }
    }

}
