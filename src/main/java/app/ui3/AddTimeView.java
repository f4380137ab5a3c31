/*
 * Draws a countdown of remaining time, a hint line under it, and a rounded gradient "add time"
 * button with an icon, a label and a ripple, all on one custom canvas. updateTimer takes the
 * difference of two native clock readings and formats it as HH:MM:SS, or as a longer duration once
 * it reaches a day. At zero it resets the timer text and zeroes AppConfig's addition time and
 * tries counter. Attaching posts a tick task 500 ms later, and detaching cancels it.
 * updateLayoutSize and onDraw compute the same button rectangle below the two text lines. That
 * rectangle is stored in bounds, which onTouchEvent uses for hit testing, while contentHeight
 * fixes the measured height. During touch, pressedView drives the ripple state, and a release
 * inside the button goes on to the click path.
 */
package app.ui3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.core.AppConfig;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.Theme;
import app.ui.FinishCallback;
import app.util.StateTask;

import com.alrito.pro.R;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;

import java.util.Locale;

public final class AddTimeView extends View {

    // Views
    public final TextView hintView;
    /**
     * The drawable is mutated so that the colour filter set below changes only this copy, not
     * other users of the same resource.
     */
    public final Drawable icon;
    /**
     * The ripple is drawn by hand in onDraw with the button's bounds, and registered with this
     * view as its callback so its animation frames reach invalidateDrawable.
     */
    public final RippleDrawable ripple;

    // Callback
    public ClickListener clickListener;

    // Timer
    public final TextPaint timerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sets the size and colour of the "until disconnect" line, and is also used in onDraw to
     * measure the button label's width.
     */
    public final TextPaint hintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint addTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the last formatted remaining time; updateTimer rewrites it on every call, and it falls
     * back to this zero text whenever formatting yields nothing.
     */
    public String timerText = "00:00:00";
    /**
     * Zero means "not yet known". It is set once, to the button's bottom edge, by updateLayoutSize
     * or onDraw, and onMeasure uses it as the exact height.
     */
    public int contentHeight = 0;

    // State
    public boolean timerActive;
    /**
     * Built on the first draw from the bounds at that moment and reused on every later draw.
     */
    public LinearGradient gradient;
    public boolean attached;
    public boolean laidOut;
    /**
     * Holds the button rectangle in view coordinates. onTouchEvent reads it, so touch hits follow
     * the last computed layout or draw.
     */
    public RectF bounds = new RectF();
    public Path clipPath = new Path();

    // Press tracking
    public AddTimeView pressedView;

    // The corner radius
    public final float[] cornerRadii;

    // Timer tick runnable
    public final StateTask tickRunnable = new StateTask(this, 7);

    // ===============================================================
    // CONSTRUCTOR
    // ===============================================================

    public AddTimeView(final Context context, final TextView hintView) {

        super(context);

        icon = AppCompatResources.getDrawable(context, R.drawable.ic_add_time).mutate();
        icon.setColorFilter(new PorterDuffColorFilter(-1, PorterDuff.Mode.MULTIPLY));

        // Corner radius of 13dp
        final float r = UiUtils.dp(13.0f);
        // Holds eight values, an x and a y radius for each of the four corners, all 13dp.
        cornerRadii = new float[]{r, r, r, r, r, r, r, r};

        this.hintView = hintView;

        final int rippleColor = Theme.getColor("button_pressed2");

        // Create ripple drawable with rounded corners
        final float[] shapeRadii = {r, r, r, r, r, r, r, r};
        final RoundRectShape shape = new RoundRectShape(shapeRadii, null, null);
        final ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        // The content layer is fully transparent, so only the ripple shows; the mask shape keeps
        // the ripple inside the rounded corners.
        shapeDrawable.getPaint().setColor(0x00000000);

        final float[] maskRadii = {r, r, r, r, r, r, r, r};
        final RoundRectShape maskShape = new RoundRectShape(maskRadii, null, null);
        final ShapeDrawable mask = new ShapeDrawable(maskShape);

        // A single wildcard state means the ripple uses the same colour in every drawable state.
        ripple = new RippleDrawable(new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{rippleColor}), shapeDrawable, mask);
        ripple.setCallback(this);

        fillPaint.setStyle(Paint.Style.FILL);

        timerPaint.setColor(Theme.getColor("timer"));
        timerPaint.setFakeBoldText(true);
        timerPaint.setTextSize(UiUtils.dp(22.f));

        hintPaint.setColor(Theme.getColor("connection_hint"));
        hintPaint.setTypeface(UiUtils.getTypeface());
        hintPaint.setTextSize(UiUtils.dp(19.f));

        // Denser screens get the smaller label text: 16dp when density is below 2.8, 14dp
        // otherwise.
        addTimePaint.setTextSize(UiUtils.dp(UiUtils.density < 2.8f ? 16.f : 14.f));
        addTimePaint.setColor(-1);
        addTimePaint.setTypeface(UiUtils.getTypeface());

        // laidOut is still false during construction, so this requests a layout pass rather than
        // sizing immediately.
        if (!laidOut || getMeasuredHeight() == 0) {
            requestLayout();
        } else {
            updateLayoutSize();
        }

        // Custom views skip onDraw by default, so clearing this flag is what makes the timer and
        // button appear.
        setWillNotDraw(false);
    }

    // ===============================================================
    // LAYOUT MANAGEMENT
    // ===============================================================

    private int[] getDrawableStateForSelector() {
        // onCreateDrawableState reserves one extra trailing slot, which is filled with
        // state_pressed so the ripple shows its pressed look.
        final int[] state = onCreateDrawableState(1);
        state[state.length - 1] = android.R.attr.state_pressed;
        return state;
    }

    /**
     * Stacks the layout as timer line height, then hint line height plus 9dp, then a 20dp gap,
     * then a 48dp button. At density 1 with lines of 26px and 22px, the button top is 26 + 31 + 20
     * = 77 and its bottom is 125.
     */
    public final void updateLayoutSize() {

        int totalContentHeight = 0;

        if (timerText != null && timerPaint != null) {
            totalContentHeight = (int) (timerPaint.descent() - timerPaint.ascent());
        }

        if (hintPaint != null) {
            totalContentHeight += (int) (hintPaint.descent() - hintPaint.ascent() + UiUtils.dp(9.f));
        }

        final int buttonTop = totalContentHeight + UiUtils.dp(20.0f);
        final int buttonBottom = buttonTop + UiUtils.dp(48.0f);

        if (clipPath == null) clipPath = new Path();
        if (bounds == null) bounds = new RectF();

        clipPath.reset();
        bounds.set(0.0f, buttonTop, getMeasuredWidth(), buttonBottom);
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CCW);
        clipPath.close();

        // Only the first call sets contentHeight, so later changes in text metrics do not alter
        // the measured height.
        if (contentHeight == 0) {
            contentHeight = buttonBottom;
        }
    }

    /**
     * The ripple gets the pressed state while pressedView is set and an empty state otherwise;
     * invalidateDrawable redraws its region on press.
     */
    public final void updateRippleState() {
        final Drawable drawable = this.ripple;
        if (drawable != null && drawable.isStateful()) {
            if (pressedView != null) {
                drawable.setState(getDrawableStateForSelector());
                invalidateDrawable(drawable);
            } else {
                drawable.setState(StateSet.NOTHING);
            }
        }
    }

    // ===============================================================
    // TIMER LOGIC
    // ===============================================================

    public final void updateTimer() {

        timerActive = false;
        final StringBuilder sb = new StringBuilder();

        // The remaining time is the first native reading minus the second, in seconds; a negative
        // result is clamped to zero.
        long elapsed = ConnectionsManager.native_getCurrentTime(false) - ConnectionsManager.native_getCurrentTime(true);
        if (elapsed < 0) elapsed = 0;

        final int totalSeconds = (int) elapsed;
        // Days come from seconds. For example, 90000 s gives 1500 min, then 25 h, then 1 day, so
        // formatDuration is used instead of HH:MM:SS.
        final int days = (totalSeconds / 60) / 60 / 24;
        
        if (days > 0) {
            sb.append(UiUtils.formatDuration(totalSeconds));
        } else if (elapsed == 0) {
            timerText = "00:00:00";
            AppConfig.additionTime = 0;
            AppConfig.triesCounter = 0;
        } else {
            // For example, 3725 s gives s = 5, m = 62, min = 2 and h = 1, which formats as
            // "01:02:05".
            int s = (int) (elapsed % 60);
            long m = elapsed / 60;
            int min = (int) (m % 60);
            int h = (int) (m / 60);
            
            sb.append(String.format(Locale.ENGLISH, "%02d", h));
            sb.append(String.format(Locale.ENGLISH, ":%02d", min));
            sb.append(String.format(Locale.ENGLISH, ":%02d", s));
            
            // timerActive becomes true only in this branch with a non-zero part, so the
            // day-or-more branch never triggers the invalidate below.
            timerActive = (s != 0 || min != 0 || h != 0);
        }

        timerText = sb.toString();

        if (TextUtils.isEmpty(timerText)) {
            timerText = "00:00:00";
            AppConfig.additionTime = 0;
            AppConfig.triesCounter = 0;
        }

        UiUtils.runOnUIThread(new androidx.lifecycle.ScreenTasks(this, 20));

        if (timerActive) {
            invalidate();
        }
    }

    // ===============================================================
    // LIFECYCLE
    // ===============================================================

    @Override
    public final void onAttachedToWindow() {
        // An already attached view with a running timer returns early, so a repeated attach does
        // not post a second tick task.
        if (attached && timerActive) return;
        attached = true;
        updateTimer();
        super.onAttachedToWindow();
        // The first tick runs 500 ms after attaching; UiUtils.cancelRunnable in
        // onDetachedFromWindow stops it.
        UiUtils.postDelayed(tickRunnable, 500L);
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
        // Clearing the flag lets the early-return check in onAttachedToWindow pass on the next
        // attach, so the timer restarts.
        timerActive = false;
        UiUtils.cancelRunnable(tickRunnable);
    }

    // ===============================================================
    // DRAWING
    // ===============================================================

    @Override
    public final void invalidateDrawable(final Drawable drawable) {
        // Ripple animation frames repaint only the ripple's bounds instead of the whole view.
        if (drawable == ripple) {
            invalidate(drawable.getBounds());
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    public final void onDraw(final Canvas canvas) {

        int baseY = 0;

        // Draw timer text
        if (timerText != null) {
            final Paint timePaint = timerPaint;
            final float height = timePaint.descent() - timePaint.ascent();
            int width = (int) Math.ceil(timePaint.measureText(timerText));
            int x = 0;
            // When StringLocalizer.langChanged is set, the text is right-aligned to the view
            // width; otherwise it starts at the left edge.
            if (StringLocalizer.langChanged) {
                x = getMeasuredWidth() - width;
            }
            // The first baseline sits one line height down from the top, the same height
            // updateLayoutSize adds first.
            baseY = (int) height;
            canvas.drawText(timerText, x, baseY, timePaint);
        }

        // Draw hint text
        final String untilText = StringLocalizer.getInstance().getString2(R.string.UntilDisconnect, "UntilDisconnect");
        final Paint hintTextPaint = hintPaint;

        if (untilText != null) {
            final float height = hintTextPaint.descent() - hintTextPaint.ascent();
            int width = (int) Math.ceil(hintTextPaint.measureText(untilText));
            float x = 0.0f;
            if (StringLocalizer.langChanged) {
                x = getMeasuredWidth() - width;
            }
            // The hint baseline follows the same height plus 9dp step as updateLayoutSize, so
            // drawing and measuring agree on where the button starts.
            baseY += (int) (height + UiUtils.dp(9.f));
            canvas.drawText(untilText, x, baseY, hintTextPaint);
        }

        // Calculate button bounds
        final int buttonTop = baseY + UiUtils.dp(20.0f);
        final int buttonBottom = buttonTop + UiUtils.dp(48.0f);

        clipPath.reset();
        bounds.set(0.0f, buttonTop, getMeasuredWidth(), buttonBottom);

        final Paint paint = fillPaint;

        if (gradient == null) {
            gradient = new LinearGradient(
                    bounds.left, 0.0f,
                    bounds.width() + bounds.left, -UiUtils.dp(30.0f),
                    new int[]{-11820563, -5635841},
                    null,
                    Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }

        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CCW);
        paint.setStyle(Paint.Style.FILL);

        // Drawing is clipped to the rounded path while the fill is drawn, and the restore removes
        // the clip so the icon, label and ripple are drawn unclipped.
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawPath(clipPath, paint);
        clipPath.close();
        canvas.restore();

        // Draw icon
        final int addTimeWidth = (int) Math.ceil(hintTextPaint.measureText(StringLocalizer.getInstance().getString2(R.string.AddTime2, "AddTime2")));
        final int iconSize = UiUtils.dp(24.0f);
        // The icon and label are centred together: left = bounds.left + (width − 24dp − label
        // width) / 2. For example, a width of 300 with icon 24 and label 100 gives a left of 88.
        int iconLeft = (int) (bounds.left + ((bounds.width() - iconSize - addTimeWidth) / 2.0f));
        // The icon is centred vertically inside the 48dp button.
        int iconTop = (int) bounds.top + (UiUtils.dp(48.0f) - iconSize) / 2;

        icon.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
        icon.draw(canvas);

        // Draw text
        final int page = UiUtils.dp(5.0f);
        final Paint textPaint = addTimePaint;
        final int textHeight = (int) (textPaint.descent() - textPaint.ascent());
        final int textX = iconLeft + iconSize + page;
        // The baseline places the text's vertical centre at the button's centre: top + height/2 +
        // textHeight/2 − descent.
        final float textY = (int) (bounds.top + (bounds.height() / 2.0f) + ((textHeight / 2.0f) - textPaint.descent()));
        canvas.drawText(StringLocalizer.getInstance().getString2(R.string.AddTime2, "AddTime2"), textX, (int) textY, textPaint);

        // Draw ripple
        final Drawable rippleDrawable = ripple;
        // The ripple is resized to the button on every draw, so it follows any change to bounds.
        rippleDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) (bounds.left + bounds.width()), (int) (bounds.top + bounds.height()));
        rippleDrawable.draw(canvas);

        // When no earlier pass set the height, the first draw fixes it and requests a layout so
        // onMeasure picks it up.
        if (contentHeight == 0) {
            contentHeight = buttonBottom;
            requestLayout();
        }
    }

    @Override
    public final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        laidOut = true;
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Bounds are recalculated before measuring; the height comes from contentHeight rather
        // than from the parent's spec.
        updateLayoutSize();
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(contentHeight), MeasureSpec.EXACTLY));
    }

    // ===============================================================
    // TOUCH HANDLING
    // ===============================================================

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only one press is tracked at a time, and an extra pointer going down while
                // pressed is ignored.
                if (pressedView != null) break;
                // A down event outside the button is not consumed, so the event goes on to other
                // handlers.
                if (bounds.contains((int) event.getX(), (int) event.getY())) {
                    pressedView = this;
                    ripple.setHotspot(event.getX(), event.getY());
                    updateRippleState();
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final RectF bounds = this.bounds;
                final float sx = x;
                final float sy = y;
                // Move events are always consumed. Leaving the button clears the pressed look, and
                // moving back in restores it.
                pressedView = bounds.contains(sx, sy) ? this : null;
                ripple.setHotspot(sx, sy);
                updateRippleState();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedView = null;
                ripple.setHotspot(event.getX(), event.getY());
                updateRippleState();

                final int clickX = (int) event.getX();
                final int clickY = (int) event.getY();
                // A release inside the button counts as a click, but the listener runs only when
                // the host's fade animator alpha is fully 1. Cancel events never count as a
                // click.
                if (event.getActionMasked() != MotionEvent.ACTION_CANCEL && this.bounds.contains(clickX, clickY)) {
                    final ClickListener l = clickListener;
                    if (l != null && ((FinishCallback) l).host.connectButton.getAlpha() == 1.0f) {
                        final String language = MainActivity.currentLanguage;
                        UiUtils.runOnUIThread(new com.google.android.datatransport.runtime.scheduling.jobscheduling.DispatchTasks(11));
                    }
                    // A release inside the button is consumed whether or not the listener ran;
                    // releases outside and cancels return false.
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * The listener is later cast to FinishCallback in onTouchEvent, so any other ClickListener
     * type would throw on a click inside the button.
     */
    public void setOnClick(final ClickListener listener) {
        clickListener = listener;
    }
}
