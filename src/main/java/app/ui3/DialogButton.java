/*
 * Draws a rounded button by hand: a RippleDrawable supplies the fill and press feedback, text is
 * centered over it, and a stroke outlines the rounded clip. onTouchEvent tracks one press through
 * pressedView, and refreshState pushes the pressed or empty state into the ripple. The ripple's
 * invalidations come back through invalidateDrawable. A release inside the bounds recorded by the
 * last onDraw calls the Callback, and the view takes whatever size the parent's measure specs
 * give, independent of its text.
 */
package app.ui3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextPaint;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.core.UiUtils;

public final class DialogButton extends View {
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Path clipPath = new Path();
    public final RectF bounds = new RectF();
    public final RippleDrawable rippleDrawable;
    public final float[] cornerRadii;
    public final int strokeColor;

    public String text = "";

    public Callback clickListener;

    public final Drawable icon;

    public DialogButton(Context context,
                        String text, @Nullable int[] gradientColors,
                        int strokeColor, int rippleColor,
                        int fontColor) {
        super(context);

        int radius = UiUtils.dp(6);

        ShapeDrawable maskDrawable = new ShapeDrawable(new RoundRectShape(
                new float[]{radius, radius, radius, radius,
                        radius, radius, radius, radius},
                null, null));

        // The drawable named maskDrawable is passed below as the ripple's content layer, so it is
        // the visible fill: null colors leave it transparent, one color fills it solid, and two or
        // more form a vertical gradient.
        if (gradientColors != null) {
            if (gradientColors.length == 1) {
                Shader shader = null;
                maskDrawable.getPaint().setShader(shader);
                maskDrawable.getPaint().setColor(gradientColors[0]);
            } else {

                // The gradient spans 52 dp when density is below 2.8 and 42 dp otherwise, and
                // CLAMP keeps the last color below that height.
                float gradientHeight = UiUtils.dp(UiUtils.density < 2.8 ? 52f : 42f);
                Shader shader = new LinearGradient(
                        0, 0, 0, gradientHeight,
                        gradientColors, null,
                        Shader.TileMode.CLAMP
                );
                maskDrawable.getPaint().setColor(Color.TRANSPARENT);
                maskDrawable.getPaint().setShader(shader);
            }
        } else {
            maskDrawable.getPaint().setColor(Color.TRANSPARENT);
        }

        ShapeDrawable backgroundDrawable = new ShapeDrawable(new RoundRectShape(
                new float[]{radius, radius, radius, radius,
                        radius, radius, radius, radius},
                null, null));

        // This drawable is the ripple's mask, so only its shape limits where the ripple shows and
        // its light-gray color is not drawn.
        backgroundDrawable.getPaint().setColor(Color.LTGRAY);

        ColorStateList rippleColorStateList =
                new ColorStateList(
                        new int[][]{StateSet.WILD_CARD},
                        new int[]{rippleColor}
                );

        RippleDrawable rippleDrawable = new RippleDrawable(
                rippleColorStateList, maskDrawable, backgroundDrawable);

        // The ripple is not the view background, so the view registers itself as its callback and
        // forwards the redraws in invalidateDrawable.
        rippleDrawable.setCallback(this);

        this.rippleDrawable = rippleDrawable;
        this.text = text;
        this.strokeColor = strokeColor;
        this.icon = null;

        float uniformRadius = UiUtils.dp(6f);
        this.cornerRadii = new float[]{
                uniformRadius, uniformRadius,
                uniformRadius, uniformRadius,
                uniformRadius, uniformRadius,
                uniformRadius, uniformRadius
        };

        textPaint.setTextSize(UiUtils.dp(13f));
        textPaint.setTypeface(UiUtils.getTypeface("fonts/rmedium.ttf"));
        textPaint.setColor(fontColor);

        setWillNotDraw(false);
    }

    private int[] getDrawableStateForSelector() {
        // onCreateDrawableState(1) leaves one free slot at the end of the array, which is then
        // filled with state_pressed.
        int[] state = onCreateDrawableState(1);
        state[state.length - 1] = android.R.attr.state_pressed;
        return state;
    }

    public void refreshState() {
        // A pressed view gets the pressed state plus a redraw of the ripple; a released one gets
        // an empty state so the ripple fades out.
        if (this.rippleDrawable != null && this.rippleDrawable.isStateful()) {

            if (this.pressedView != null) {
                this.rippleDrawable.setState(getDrawableStateForSelector());
                invalidateDrawable(this.rippleDrawable);
            } else {
                this.rippleDrawable.setState(StateSet.NOTHING);
            }

        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Only the ripple's own bounds are invalidated; any other drawable takes the default path.
        if (drawable == this.rippleDrawable) {
            invalidate(drawable.getBounds());
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        clipPath.reset();
        // bounds is refreshed on every draw and also serves as the hit area checked when a touch
        // is released.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.addRoundRect(bounds, this.cornerRadii, Path.Direction.CW);
        canvas.clipPath(clipPath);

        Paint paint = this.textPaint;
        int textWidth = (int) Math.ceil(paint.measureText(this.text));
        // Shifts the baseline so the text box is vertically centered. Example: ascent -12 and
        // descent 4 give 16/2 - 4 = 4, which places the box from center-8 to center+8.
        float textYCorrection = (paint.descent() - paint.ascent()) / 2f - paint.descent();

        float left;

        if (icon != null) {
            float Ipadding = 8f;
            left = (textWidth - UiUtils.dp(20f));
            left = (getMeasuredWidth() - left) / 2f;
            int ileft = (int) left - UiUtils.dp(Ipadding) - UiUtils.dp(28f);
            int itop = (getMeasuredHeight() - UiUtils.dp(28f)) / 2;
            icon.setBounds(ileft, itop, ileft + UiUtils.dp(28f), itop + UiUtils.dp(28f));
            icon.draw(canvas);
        } else {
            // Example: a width of 200 and a text width of 80 start the text at x = 60.
            left = (getMeasuredWidth() - textWidth) / 2f;
        }

        // Order matters: ripple first, then text, then stroke, so the text and outline stay
        // visible over the fill and the press effect. As with the clip, only the inner 1 dp of the
        // 2 dp stroke shows.
        this.rippleDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        this.rippleDrawable.draw(canvas);

        canvas.drawText(this.text, (int) left, (getMeasuredHeight() / 2f) + textYCorrection, paint);

        Paint strokePaint = this.strokePaint;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(UiUtils.dp(2f));
        strokePaint.setColor(strokeColor);
        canvas.drawPath(clipPath, strokePaint);

        clipPath.close();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes come from the specs as given, whatever their mode, so wrap_content fills the
        // available space.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    public DialogButton pressedView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        // A down event while a press is already tracked matches neither branch and returns false.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && this.pressedView == null) {
            this.pressedView = this;
            this.rippleDrawable.setHotspot(event.getX(), event.getY());
            refreshState();
            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            this.pressedView = null;
            this.rippleDrawable.setHotspot(event.getX(), event.getY());
            refreshState();

            // A cancel, or a release outside the last drawn bounds, resets the press without
            // clicking; a pointer-up of any finger counts as a release.
            if (action != MotionEvent.ACTION_CANCEL && this.bounds.contains(event.getX(), event.getY())) {
                if (clickListener != null) clickListener.onAction();
            }
            return true;
        }

        return false;
    }

    public void setOnClick(Callback onClick) {
        this.clickListener = onClick;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextSize(int dp) {
        Paint paint = this.textPaint;
        if (paint != null) {
            paint.setTextSize(dp);
            invalidate();
        }
    }
}
