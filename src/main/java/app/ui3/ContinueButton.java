/*
 * Draws a full-width, 48dp-tall rounded button filled with a fixed two-color gradient, the
 * localized Continue label and a ripple, and tracks presses itself. onTouchEvent records the press
 * in pressedView, moves the ripple hotspot and calls refreshRipple, which switches the ripple
 * between an extra state and no state. A release inside the bounds goes to the result screen
 * behind the click listener: if that screen is not connected, it either finishes the screen or
 * opens the loading activity and posts a delayed task.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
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

import app.core.AppConfig;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.Theme;
import app.ui.FinishCallback;
import app.ui.MainScreen;
import app.ui.ResultFragment;

import com.alrito.pro.R;
import com.alrito.ui.LoadingActivity;

public final class ContinueButton extends View {
    /**
     * Ripple whose content layer is transparent, so only the ripple color shows inside the rounded
     * mask.
     */
    public final RippleDrawable ripple;
    /**
     * Eight values, an x and y radius for each corner, all 13dp.
     */
    public final float[] radii;
    public final TextPaint textPaint;
    public final RectF bounds;
    public final Path path;
    /**
     * Set to this while a press is inside the bounds; refreshRipple reads it to pick the ripple
     * state.
     */
    public ContinueButton pressedView;
    /**
     * Must be a FinishCallback, because onTouchEvent casts it to reach the result screen.
     */
    public ClickListener clickListener;
    public final Paint fillPaint;
    /**
     * Built on the first draw from that frame's size and then reused.
     */
    public LinearGradient gradient;


    public ContinueButton(Context context) {
        super(context);
        this.textPaint = new TextPaint(1);
        this.fillPaint = new Paint(1);
        this.bounds = new RectF();
        this.path = new Path();
        final float n = UiUtils.dp(13);
        this.radii = new float[]{n, n, n, n, n, n, n, n};
        final int pressedColor = Theme.getColor("button_pressed2");
        final float[] radii = new float[8];
        radii[0] = n;
        radii[1] = n;
        radii[2] = n;
        radii[3] = n;
        radii[4] = n;
        radii[5] = n;
        radii[6] = n;
        radii[7] = n;
        final RoundRectShape shape = new RoundRectShape(radii, null, null);
        final ShapeDrawable content = new ShapeDrawable(shape);
        content.getPaint().setColor(0);
        final RoundRectShape shape2 = new RoundRectShape(new float[]{n, n, n, n, n, n, n, n}, null, null);
        final ShapeDrawable mask = new ShapeDrawable(shape2);
        // The wildcard state list gives the ripple the same color in every state; content and mask
        // share the 13dp rounded shape.
        this.ripple = new RippleDrawable(new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{pressedColor}), (Drawable) content, (Drawable) mask);
        // With this callback set, the ripple's redraw requests reach invalidateDrawable below.
        this.ripple.setCallback((Drawable.Callback) this);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(-1);
        this.textPaint.setTypeface(UiUtils.getTypeface());
        // Text is 16dp below a density of 2.8 and 14dp otherwise.
        this.textPaint.setTextSize(UiUtils.dp(UiUtils.density < 2.8f ? 16 : 14));
        this.setWillNotDraw(false);
    }


    /**
     * Requests the drawable state with one extra slot and writes a fixed state attribute id into
     * that last slot; refreshRipple applies it while a press is active.
     */
    private int[] getDrawableStateForSelector() {
        final int[] onCreateDrawableState = super.onCreateDrawableState(1);
        onCreateDrawableState[onCreateDrawableState.length - 1] = 16842919;
        return onCreateDrawableState;
    }

    /**
     * A missing or stateless ripple is left alone. While pressedView is set, the ripple gets the
     * extra state and a redraw; otherwise it is cleared with StateSet.NOTHING.
     */
    public final void refreshRipple() {
        final Drawable ripple = this.ripple;
        if (ripple == null || !ripple.isStateful()) {
            return;
        }
        if (this.pressedView != null) {
            ripple.setState(this.getDrawableStateForSelector());
            this.invalidateDrawable(ripple);
        } else ripple.setState(StateSet.NOTHING);

    }

    /**
     * Ripple updates redraw only the ripple's bounds; other drawables use the default View
     * handling.
     */
    @Override
    public final void invalidateDrawable(final Drawable drawable) {
        if (drawable == this.ripple) {
            this.invalidate(drawable.getBounds());
            return;
        }
        super.invalidateDrawable(drawable);
    }

    /**
     * Rebuilds the rounded path from the measured size each frame, fills it clipped to itself,
     * centres the label, and then draws the ripple on top across the whole view.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        Path path = this.path;
        path.reset();
        RectF r = this.bounds;
        r.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        Paint paint = this.fillPaint;
        LinearGradient lg = this.gradient;
        if (lg == null) {
            // The gradient ends 30dp above the top edge at the right side, so the color change
            // runs diagonally. Because it is built only once, later size changes keep the first
            // frame's geometry.
            this.gradient = new LinearGradient(r.left, 0, r.left + r.width(), -UiUtils.dp(30), new int[]{0xFF4BA1ED, 0xFFAA00FF}, null, Shader.TileMode.CLAMP);
            paint.setShader(this.gradient);
        }
        path.addRoundRect(r, this.radii, Path.Direction.CCW);
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.clipPath(path);
        canvas.drawPath(path, paint);
        path.close();
        canvas.restore();

        // The label is looked up on every draw and skipped if null.
        String string = StringLocalizer.getInstance().getString2(R.string.Continue, "Continue");
        if (string != null) {
            Paint mPaint = this.textPaint;
            int w = (int) Math.ceil(mPaint.measureText(string));
            int x = (int) ((this.getMeasuredWidth() - w) / 2.0f);
            int h = (int) (mPaint.descent() - mPaint.ascent());
            float v = h / 2.0f - mPaint.descent();
            float y = (int) (this.getMeasuredHeight() / 2.0f + v);
            canvas.drawText(string, x, y, mPaint);
        }
        Drawable ripple = this.ripple;
        float left = r.left;
        int top = (int) r.top;
        int width = (int) (left + r.width());
        int height = (int) (r.top + r.height());
        // The ripple covers the whole view.
        ripple.setBounds((int) left, top, width, height);
        ripple.draw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to 48dp, and the width takes the
        // full available size.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(UiUtils.dp(48), MeasureSpec.EXACTLY);
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            final Drawable ripple = this.ripple;
            final RectF bounds = this.bounds;
            switch (action) {
                case (MotionEvent.ACTION_DOWN):

                case (MotionEvent.ACTION_POINTER_DOWN):
                    if (pressedView != null) {
                        return false;
                    }
                    if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                        return false;
                    }
                    pressedView = this;
                    ripple.setHotspot(event.getX(), event.getY());
                    refreshRipple();
                    return true;
                case (MotionEvent.ACTION_UP):

                case (MotionEvent.ACTION_POINTER_UP):

                case (MotionEvent.ACTION_CANCEL):

                    // A release or cancel always clears the press and the ripple before any click
                    // decision.
                    pressedView = null;
                    ripple.setHotspot(event.getX(), event.getY());
                    refreshRipple();
                    // A cancel, or a release outside the bounds, ends the gesture without a click.
                    if (action == MotionEvent.ACTION_CANCEL || !bounds.contains((int) event.getX(), (int) event.getY())) {
                        return false;
                    }

                    if (clickListener != null) {

                        ResultFragment usageReportFragment = ((FinishCallback) clickListener).host;
                        // Nothing happens when the result screen is already connected.
                        if (!usageReportFragment.connected) {

                            // True while the current time is before either skip time; for example,
                            // a skipOpenAdShow 10 s in the future makes it true.
                            final boolean before = System.currentTimeMillis() < AppConfig.skipOpenAdShow || System.currentTimeMillis() < AppConfig.skipOpenAdLoad;
                            // By operator precedence this reads before || (!defaultFlag &&
                            // canConnect()).
                            final boolean skipLoading = before || !AppConfig.defaultFlag && MainScreen.canConnect();
                            // With no parent activity, or when loading is skipped, the screen is
                            // simply finished.
                            if (usageReportFragment.getParentActivity() == null || skipLoading) {
                                usageReportFragment.finishFragment();
                            } else {
                                // Otherwise LoadingActivity starts with the fromMainActivity
                                // extra, and a ScreenTasks job for the fragment is posted 500 ms
                                // later.
                                Intent intent = new Intent(usageReportFragment.getParentActivity(), LoadingActivity.class);
                                intent.putExtra("fromMainActivity", true);
                                usageReportFragment.getParentActivity().startActivity(intent);
                                UiUtils.postDelayed(new androidx.lifecycle.ScreenTasks(usageReportFragment, 12), 500L);
                            }
                        }

                    }
                    return true;
                case (MotionEvent.ACTION_MOVE):

                case (MotionEvent.ACTION_HOVER_MOVE):
                    // The pressed state and the ripple hotspot follow the pointer, so leaving the
                    // bounds clears the ripple.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (!bounds.contains(x, y)) {
                        pressedView = null;
                    } else {
                        pressedView = this;
                    }
                    ripple.setHotspot(x, y);
                    refreshRipple();
                    return true;
                default:
                    return false;
            }
    }

    /**
     * The listener must be a FinishCallback whose host is the ResultFragment to act on.
     */
    public void setOnClick(final ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
