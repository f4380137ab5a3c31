/*
 * Draws a fixed-height ad button with rounded corners, a centered label and a diagonal "Ad" strip
 * in the top-left corner. While flashing, it also draws a gradient overlay that rises from the
 * bottom as progress grows. Each onDraw call advances progress by the frame time and invalidates
 * again until progress equals 1, so drawing itself drives that animation. Touch events go to
 * animatePress, which shrinks the view on press and restores it on release; only the release
 * animation gets a listener, and it carries the touch point. setWidth supplies both the measured
 * width and the overlay shader. The constructor creates none of the paints, paths or rects that
 * onDraw uses, so they must be assigned before the first draw.
 */
package app.ui3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.core.UiUtils;
import app.theme.Theme;

import java.util.ArrayList;

public final class AdButtonView extends FrameLayout {

    /**
     * Replaced on every press and release; a running set is cancelled first, so a release cuts
     * short an unfinished shrink.
     */
    public AnimatorSet pressAnimator;

    public Paint backgroundPaint;

    public Paint borderPaint;

    public Path buttonPath;

    public RectF bounds;

    public Paint overlayPaint;

    public Matrix gradientMatrix;

    public LinearGradient gradient;

    public String label;

    public boolean failed;

    /**
     * Exact measured width in pixels, set by setWidth; it stays 0 until then, so the view measures
     * 0 wide.
     */
    public int buttonWidth;

    /**
     * Wall-clock time of the previous animated frame; it starts at 0, so the first frame's delta
     * is huge and gets capped at 17 ms.
     */
    public long lastFrameTime;

    /**
     * Animation time accumulated in milliseconds, clamped to the 500 ms duration in onDraw.
     */
    public long elapsedTime;

    /**
     * Interpolated fraction of the 500 ms run; it sets the overlay alpha and the overlay's top
     * edge, and drawing keeps invalidating while it differs from 1.
     */
    public float progress;

    /**
     * When true, the gradient overlay and an orange strip are drawn; otherwise the strip is red
     * and, in day theme, a gray border is drawn.
     */
    public boolean flashing;

    public RectF adBadgeRect;
    public TextPaint adPaint;
    public TextPaint labelPaint;



    public ClickListener clickListener;

    /**
     * Set to this view on press and cleared on release; a further down event while it is set, such
     * as a second finger, is refused.
     */
    public AdButtonView pressedButton;

    public boolean getHasFailed() {
        return this.failed;
    }

    /**
     * On press (flag true) both axes scale from 1 to 0.9; on release they scale from the current
     * scale back to 1, so releasing mid-press starts from wherever the shrink reached. Both run
     * for 40 ms, and cx and cy are used only by the release listener.
     */
    public final void animatePress(int cx, int cy, boolean flag) {
        if (pressAnimator != null && pressAnimator.isRunning()) {
            pressAnimator.cancel();
        }

        pressAnimator = new AnimatorSet();

        ArrayList<Animator> arrayList = new ArrayList<>();
        if (flag) {
            arrayList.add(ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 0.9f));
            arrayList.add(ObjectAnimator.ofFloat(this, View.SCALE_Y,  1f, 0.9f));
        } else {
            arrayList.add(ObjectAnimator.ofFloat(this, View.SCALE_X, getScaleX(), 1));
            arrayList.add(ObjectAnimator.ofFloat(this, View.SCALE_Y, getScaleY(), 1));
        }

        pressAnimator.playTogether(arrayList);
        pressAnimator.setDuration(40);
        if (!flag) pressAnimator.addListener(new AddTimeAnimatorListener(this, cx, cy));
        pressAnimator.start();
    }
    @Override
    public final void onDraw(Canvas canvas) {
        // The 8dp rounded outline is rebuilt each frame from the current size; the clip applied
        // with it also trims the corner strip drawn later.
        buttonPath.reset();
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        float radius = UiUtils.dp(8);
        float radius0 = UiUtils.dp(8);
        Path.Direction dir = Path.Direction.CW;
        buttonPath.addRoundRect(0f, 0f, width, height, radius, radius0, dir);
        buttonPath.close();

        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        canvas.clipPath(buttonPath);
        canvas.drawPath(buttonPath, backgroundPaint);

        final boolean theme = Theme.dayTheme;

        if (flashing) {
            Paint paint = overlayPaint;

            // Overlay opacity follows progress; for example, 0.5 gives alpha (int) 127.5 = 127.
            paint.setAlpha((int) (this.progress * 255));

            buttonPath.reset();

            float height0 = this.getMeasuredHeight();

            // The top edge sits at (1 - progress) * height: with a 42dp height and progress 0.25,
            // the overlay covers the bottom 10.5dp and fills upward as progress grows.
            buttonPath.addRect(0, (1 - progress) * height0, this.getMeasuredWidth(), this.getMeasuredHeight(), dir);
            buttonPath.close();

            // gradientMatrix is reapplied on each flashing frame, so a change to it moves the
            // gradient on the next draw.
            gradient.setLocalMatrix(gradientMatrix);
            canvas.drawPath(buttonPath, paint);
            buttonPath.reset();

            float radius3 = UiUtils.dp(8);
            float radius2 = UiUtils.dp(8);

            buttonPath.addRoundRect(0f, 0f, this.getMeasuredWidth(), this.getMeasuredHeight(), radius3, radius2, dir);
            buttonPath.close();
        } else if (theme) {
            Paint paint = borderPaint;
            paint.setShader(null);
            paint.setStrokeWidth(UiUtils.dp(2));
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffdfdfdf);
            canvas.drawPath(buttonPath, paint);
        }

        android.text.TextPaint paint = labelPaint;
        int width1 = (int) Math.ceil(paint.measureText(label));
        // Offset from mid-height to the baseline that centers the glyph box vertically: half of
        // (descent - ascent), minus descent.
        float height1 = (paint.descent() - paint.ascent()) / 2f - paint.descent();
        // The label is centered horizontally using its measured width, rounded up.
        int x = (int) ((this.getMeasuredWidth() - width1) / 2f);
        canvas.drawText(label, x, (getMeasuredHeight() / 2f) + height1, paint);

        this.buttonPath.reset();
        Paint p = borderPaint;
        p.setStrokeWidth(UiUtils.dp(2));

        p.setStyle(Paint.Style.FILL);
        p.setColor(flashing ? 0xffffa900 : 0xffff6a6a);

        final int radius4 = UiUtils.dp(19);
        final int radius5 = UiUtils.dp(19);

        // corner badge triangle
        buttonPath.moveTo(radius4, 0);
        // With 19dp steps the path runs (19,0) to (38,0) to (0,38) to (0,19) and back, a diagonal
        // band across the top-left corner whose outer edge is cut by the rounded clip.
        buttonPath.lineTo(radius4 * 2, 0);
        buttonPath.lineTo(0, radius5 * 2);
        buttonPath.lineTo(0, radius5);
        buttonPath.lineTo(radius4, 0);
        canvas.drawPath(buttonPath, p);

        RectF paint2 = adBadgeRect;

        this.buttonPath.addRect(paint2, dir);
        buttonPath.close();

        android.text.TextPaint adPaint1 = adPaint;
        int textWidth = (int) Math.ceil(adPaint1.measureText("Ad"));
        float halfTextHeight = (adPaint1.descent() - adPaint1.ascent()) / 2f;
        float baselineOffset = halfTextHeight - adPaint1.descent();
        canvas.save();
        // The text is rotated -45 degrees about the center of its own box so that it lies along
        // the band.
        canvas.rotate(-45, textWidth / 2f, halfTextHeight);
        canvas.drawText("Ad", -UiUtils.dp(1), (paint2.height() / 2f) + baselineOffset + radius5 - UiUtils.dp(2.5f), adPaint1);
        canvas.restore();

        // While progress differs from 1, each draw advances the clock and requests another frame.
        if (progress != 1f) {
            long now = System.currentTimeMillis();
            long delta = Math.abs(lastFrameTime - now);
            // The 17 ms cap, about one 60 Hz frame, keeps a stall or the first frame from jumping
            // the animation; at the cap, the 500 ms run takes at least 30 frames.
            if (delta > 17) delta = 17;
            elapsedTime += delta;

            final int duration = 500;
            if (elapsedTime > duration) {
                elapsedTime = duration;
            }

            lastFrameTime = now;
            if (progress != 1f) {
                // Example: 250 ms elapsed feeds 0.5 into the shared interpolator.
                progress = UiUtils.interpolator.getInterpolation(elapsedTime / (float) duration);
            }

            invalidate();
        }

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly 42dp and width exactly buttonWidth, whatever the parent allows.
        int height = UiUtils.dp(42);
        int width = buttonWidth;
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Any other action, such as a move, is not consumed.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pressedButton != null) {
                    return false;
                }

                pressedButton = this;
                this.animatePress(0, 0, true);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:

                pressedButton = null;

                // The release point goes to the release listener; this path returns true even when
                // the matching down event was refused.
                this.animatePress((int) motionEvent.getX(), (int) motionEvent.getY(), false);
                // A cancel only releases the press; the click listener of its animation is taken
                // off again.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    pressAnimator.removeAllListeners();
                }
                return true;
        }

        return false;
    }

    public void setOnClick(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setWidth(int width) {
        this.buttonWidth = width;
        // The gradient spans twice the button width (blue, purple, blue); with a 300px button it
        // runs from 0 to 600, so purple lands on the right edge unless gradientMatrix shifts it.
        // overlayPaint must already be assigned.
        this.gradient = new LinearGradient(0, 0, this.buttonWidth * 2, 0,
                new int[]{
                        0xff25b2ff,
                        0xffb323fc,
                        0xff25b2ff
                }, new float[]{0, 0.5f, 1f}, Shader.TileMode.CLAMP);
        overlayPaint.setShader(gradient);
        // A new layout is requested so that onMeasure picks up the new width.
        requestLayout();
    }

    public AdButtonView(Context context) {
        super(context);
    }

}
