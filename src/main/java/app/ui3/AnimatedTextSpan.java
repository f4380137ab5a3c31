/*
 * Text span that sets typeface, size, color and subpixel positioning for both measuring and
 * drawing. Only drawing sets the color. When useAnimatedAlpha is false, the drawing pass also
 * overrides the alpha using the shared HintBubbleView.shown and animProgress, so text fades in or
 * out with that bubble.
 */
package app.ui3;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class AnimatedTextSpan extends MetricAffectingSpan {
    public Typeface typeface;
    public int textSize;
    public int textColor;
    public boolean useAnimatedAlpha;

    @Override
    public void updateDrawState(TextPaint textPaint) {
        Typeface typeface = this.typeface;
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        textPaint.setTextSize((float) this.textSize);
        textPaint.setColor(this.textColor);
        if (!this.useAnimatedAlpha) {
            // The alpha follows animProgress when shown is true and its complement when it is
            // false. For example, progress 0.4 gives 102 when shown and 153 when hidden.
            textPaint.setAlpha((int) (255.0f * (HintBubbleView.shown ? HintBubbleView.animProgress : 1.0f - HintBubbleView.animProgress)));
        }
        // 128 is Paint.SUBPIXEL_TEXT_FLAG. It is ORed into the existing flags so the flags already
        // set stay on.
        textPaint.setFlags(textPaint.getFlags() | 128);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        Typeface typeface = this.typeface;
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        textPaint.setTextSize((float) this.textSize);
        textPaint.setFlags(textPaint.getFlags() | 128);
    }
}
