/*
 * Renders a timer bar with four parts: a gradient outline around the whole view, the remaining
 * time at the left, a centered UntilDisconnect hint, and a gradient pill at the right holding
 * timerIcon and the caller's text. updateTime derives the remaining time from two native clock
 * readings. It also resets AppConfig try counters when the time reaches zero and the first time
 * under an hour remains. onDraw fills ringBounds, which onTouchEvent uses as the pill's hit area
 * and rippleDrawable uses as its bounds; a release inside it calls clickListener.onFinished().
 * tickRunnable is posted 500 ms after attach and cancelled on detach.
 */
package app.ui3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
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
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.appcompat.content.res.AppCompatResources;

import app.core.AppConfig;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.Theme;
import app.util.StateTask;

import com.alrito.pro.R;
import com.alrito.vpn.ConnectionsManager;

import java.util.Locale;

public final class TimerView extends FrameLayout {
    /**
     * The outline gradient spans 0..width horizontally, while onDraw lays everything out by
     * getMeasuredWidth.
     */
    public final int width;
    public final StateTask tickRunnable = new StateTask(this, 6);
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Single-line hint layout that onDraw centers between the time text and the pill.
     */
    public final StaticLayout timeLayout;
    /**
     * Reused for both the outline and the pill, and reset before each is built.
     */
    public final Path ringPath;
    public final Paint strokePaint;
    public final Paint fillPaint;
    /**
     * The right-hand pill, recomputed in each onDraw that has text. It stays empty until then, so
     * touches before the first such draw never hit.
     */
    public final RectF ringBounds;
    /**
     * Space between the end of the time text and the pill, where the hint is centered.
     */
    public final RectF textBounds;
    public final Drawable timerIcon;
    public String text;
    public String timeText = "00:00:00";
    /**
     * True only after updateTime saw a nonzero sub-day time; onAttachedToWindow skips its setup
     * while attached and ticking.
     */
    public boolean ticking;
    public boolean attached;
    public RippleDrawable rippleDrawable;
    public ActionCallback clickListener;
    /**
     * Set once per view so the under-one-hour counter reset runs a single time.
     */
    public boolean expiryWarned;
    /**
     * Pill fill shader, created on the first draw with text and then kept, so it stays anchored to
     * the first pill position.
     */
    public LinearGradient gradient;
    /**
     * Non-null while a press inside the pill is active; it drives the ripple's pressed state.
     */
    public TimerView pressedView;

    public TimerView(Context context, int width) {
        super(context);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringBounds = new RectF();
        textBounds = new RectF();
        TextPaint hintTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        ringPath = new Path();
        // mutate() gives this view its own drawable state, so the color filter does not reach
        // other users of the same resource.
        timerIcon = AppCompatResources.getDrawable(context, R.drawable.ic_add_time).mutate();
        timerIcon.setColorFilter(new PorterDuffColorFilter(-1, PorterDuff.Mode.MULTIPLY));

        int r_15 = UiUtils.dp(15);
        this.width = width;
        Shader shader;
        // The day theme uses two colors, the second reached at 70% of the width and clamped
        // beyond. The night theme spreads three colors evenly (null positions).
        if (Theme.dayTheme) {
            shader = new LinearGradient(
                    0,
                    0,
                    width,
                    0,
                    new int[]{0xffaa00ff, 0xff5563fe},
                    new float[]{0, 0.700f},
                    Shader.TileMode.CLAMP
            );
        } else {
            shader = new LinearGradient(
                    0,
                    0,
                    width,
                    0,
                    new int[]{0xffbb39e1, 0xff6351e5, 0xff4cc1eb},
                    null,
                    Shader.TileMode.CLAMP
            );
        }
        // onDraw sets STROKE before each outline draw, so this style holds only until the first
        // draw.
        strokePaint.setStyle(Theme.dayTheme ? Paint.Style.FILL : Paint.Style.STROKE);
        rippleDrawable = createRippleDrawable(r_15, Theme.getColor("button_pressed2"));

        rippleDrawable.setCallback(this);

        final Matrix matrix = new Matrix();
        // The -35 degree local rotation tilts the gradient across the outline instead of running
        // purely left to right.
        matrix.setRotate(-35);
        shader.setLocalMatrix(matrix);
        strokePaint.setStrokeWidth(UiUtils.dp(2.6f));
        strokePaint.setShader(shader);

        fillPaint.setStyle(Paint.Style.FILL);

        // Uses the smaller 14 dp pill text on screens with density 2.8 or higher.
        textPaint.setTextSize(UiUtils.dp(UiUtils.density < 2.8f ? 16 : 14));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTypeface(UiUtils.getTypeface());

        hintTextPaint.setTextSize(UiUtils.dp(13));
        hintTextPaint.setColor(0xffa6a6a6);

        timePaint.setColor(Theme.getColor("timer"));
        timePaint.setFakeBoldText(true);
        timePaint.setTextSize(UiUtils.dp(21));

        String text1 = StringLocalizer.getInstance().getString2(R.string.UntilDisconnect, "UntilDisconnect");
        int width1 = (int) Math.ceil(hintTextPaint.measureText(text1));
        // The layout width equals the measured text width, so the hint stays on one line.
        timeLayout = StaticLayout.Builder.obtain(text1, 0, text1.length(), hintTextPaint, width1)
                .setEllipsizedWidth(width1)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();


        setTag(1);
        setWillNotDraw(false);
    }

    /**
     * Builds a rounded ripple. The content is a transparent rounded rect, and the mask, with the
     * same eight radii (x and y per corner), limits the ripple to that shape. The single WILD_CARD
     * state applies color in every state.
     */
    public static RippleDrawable createRippleDrawable(int rad, int color) {
        float rad1 = (float) rad;
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{rad1, rad1, rad1, rad1, rad1, rad1, rad1, rad1}, (RectF) null, (float[]) null));
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(0);
        ShapeDrawable maskDrawable = new ShapeDrawable(new RoundRectShape(new float[]{rad1, rad1, rad1, rad1, rad1, rad1, rad1, rad1}, (RectF) null, (float[]) null));
        int[][] states = {StateSet.WILD_CARD};
        int[] colors = new int[1];
        colors[0] = color;
        return new RippleDrawable(new ColorStateList(states, colors), shapeDrawable, maskDrawable);
    }

    private int[] getDrawableStateForSelector() {
        // onCreateDrawableState(1) leaves one extra slot at the end, which is filled with
        // state_pressed to add it to the view's current states.
        int[] currentState = onCreateDrawableState(1);
        currentState[currentState.length - 1] = android.R.attr.state_pressed;
        return currentState;
    }

    /**
     * Sets the pressed state while pressedView is set and clears it otherwise; does nothing if the
     * ripple is not stateful.
     */
    public void updatePressedState() {
        if (rippleDrawable != null && rippleDrawable.isStateful()) {
            if (pressedView != null) {
                rippleDrawable.setState(getDrawableStateForSelector());
                invalidateDrawable(rippleDrawable);
            } else {
                rippleDrawable.setState(StateSet.NOTHING);
            }
        }
    }

    /**
     * ticking is cleared first and set again only for a nonzero sub-day time, so a zero or
     * day-plus result leaves it false and skips invalidate.
     */
    public void updateTime() {
        ticking = false;
        final StringBuilder builder = new StringBuilder();

        long currentTime = ConnectionsManager.native_getCurrentTime(false);
        long sessionTime = ConnectionsManager.native_getCurrentTime(true);

        // Remaining time is the false reading minus the true reading, clamped at zero; the
        // arithmetic below treats it as seconds.
        long diff = currentTime - sessionTime;
        if (diff < 0) diff = 0;

        if ((int) diff / 86400 > 0) {
            builder.append(UiUtils.formatDuration((int) (diff)));
        } else if (diff == 0l) {
            timeText = "00:00:00";

            AppConfig.additionTime = 0;
            AppConfig.triesCounter = 0;
        } else {
            int sec = (int) (diff % 60);
            diff /= 60;
            int min = (int) (diff % 60);
            int hours = (int) (diff / 60);
            // Fires the first time this view sees less than one hour remaining (diff 3599 shows
            // 00:59:59); the cleared counters are saved through saveResetCounters.
            if (!expiryWarned) {
                if (hours < 1 && min < 60) {
                    expiryWarned = true;
                    AppConfig.triesCounter = 0;
                    AppConfig.additionTime = 0;
                    AppConfig.nextResetTriesCounter = 0;
                    AppConfig.saveResetCounters();
                }
            }

            builder.append(String.format(Locale.ENGLISH, "%02d", hours));
            builder.append(String.format(Locale.ENGLISH, ":%02d", min));
            builder.append(String.format(Locale.ENGLISH, ":%02d", sec));
            // With diff above zero at least one field is nonzero, so this sub-day branch always
            // sets ticking.
            if (sec != 0 || min != 0 || hours != 0) {
                ticking = true;
            }
        }

        timeText = builder.toString();
        if (TextUtils.isEmpty(timeText)) {
            timeText = "00:00:00";
            AppConfig.additionTime = 0;
            AppConfig.triesCounter = 0;
        }
        if (ticking) {
            invalidate();
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Ripple changes redraw only the ripple's bounds, which onDraw keeps equal to ringBounds.
        if (who == rippleDrawable) {
            invalidate(who.getBounds());
        } else {
            super.invalidateDrawable(who);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Runs unless the view is already attached and ticking. updateTime fills timeText before
        // the first draw, and the tick follows 500 ms later.
        if (!attached || !ticking) {
            attached = true;
            updateTime();
            super.onAttachedToWindow();
            UiUtils.postDelayed(tickRunnable, 500);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
        // Clearing ticking makes the next attach redo the setup.
        ticking = false;
        UiUtils.cancelRunnable(tickRunnable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int r_15 = UiUtils.dp(15);
        int width = getMeasuredWidth();
        int h = getMeasuredHeight();
        // The corner radius is 15 dp but at most half the width.
        r_15 = r_15 > width / 2 ? width / 2 : r_15;

        int doubleRad = r_15 * 2;

        float s1_offsX = width - doubleRad;
        float s1_offsY = h - doubleRad;

        // The outline runs counterclockwise from the top right: each arc turns one corner and each
        // rLineTo spans to the next arc. With r = 30 px on a 300 x 100 view, s1_offsX is 240 and
        // s1_offsY is 40, so the top edge runs from x 270 back to 30.
        Path p = ringPath;
        p.reset();

        //Top right
        p.moveTo(width, r_15);
        p.arcTo(s1_offsX, 0, width, doubleRad, 0f, -90f, false);
        p.rLineTo(-s1_offsX, 0);
        //Top left
        p.arcTo(0, 0, doubleRad, doubleRad, 270f, -90f, false);
        p.rLineTo(0, s1_offsY);
        //Bot left
        p.arcTo(0, s1_offsY, doubleRad, h, 180f, -90f, false);
        p.rLineTo(s1_offsX, 0);
        //Bot right
        p.arcTo(s1_offsX, s1_offsY, width, h, 90f, -90f, false);
        p.rLineTo(0, -s1_offsY);

        canvas.save();
        // The stroke is centered on the path, and clipping to the path keeps only its inner half,
        // so the outline stays inside the view.
        canvas.clipPath(p);
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(p, strokePaint);
        p.close();
        canvas.restore();

        if (timeText != null) {
            // Adding half the text height minus descent to the vertical center places the baseline
            // so the glyph box is vertically centered.
            float yTime = (timePaint.descent() - timePaint.ascent()) / 2 - timePaint.descent();
            canvas.drawText(timeText, UiUtils.dp(13), getMeasuredHeight() / 2f + yTime, timePaint);
        }

        if (text != null) {
            int w_text = (int) Math.ceil(textPaint.measureText(text));
            // The pill is the text width plus 45 dp, flush with the right edge and full height.
            int x = getMeasuredWidth() - w_text - UiUtils.dp(45f);
            ringBounds.set(x, 0, x + w_text + UiUtils.dp(45), getMeasuredHeight());
            {
                if (gradient == null) {
                    gradient = new LinearGradient(ringBounds.left, 0, ringBounds.left + ringBounds.width(), -UiUtils.dp(30),
                            new int[]{0xff4ba1ed, 0xffaa00ff}, null, Shader.TileMode.CLAMP);
                    Paint paint = fillPaint;
                    paint.setShader(gradient);
                }

                p.reset();
                float ringWidth = ringBounds.width();
                float ringHeight = ringBounds.height();
                // Same corner radius as the outline, clamped to half the pill width.
                float radius = r_15 > ringWidth / 2 ? (int) (ringWidth / 2) : r_15;

                float s1_offsX2 = ringWidth - radius * 2;
                float s1_offsY2 = ringHeight - radius * 2;

                //Top right
                p.moveTo(ringBounds.right, ringBounds.top + radius);
                p.arcTo(ringBounds.right - radius * 2, ringBounds.top, ringBounds.right, ringBounds.top + radius * 2, 0f, -90f, false);
                p.rLineTo(-s1_offsX2, 0);
                //Top left
                p.arcTo(ringBounds.left, ringBounds.top, ringBounds.left + radius * 2, ringBounds.top + radius * 2, 270f, -90f, false);
                p.rLineTo(0, s1_offsY2);
                //Bot left
                p.arcTo(ringBounds.left, ringBounds.bottom - radius * 2, ringBounds.left + radius * 2, ringBounds.bottom, 180f, -90f, false);
                p.rLineTo(s1_offsX2, 0);
                //Bot right
                p.arcTo(ringBounds.right - radius * 2, ringBounds.bottom - radius * 2, ringBounds.right, ringBounds.bottom, 90f, -90f, false);

                canvas.save();
                canvas.clipPath(p);
                // Filling treats the open contour as closed, so the missing last edge is still
                // filled.
                canvas.drawPath(p, fillPaint);
                p.close();
                canvas.restore();
            }

            canvas.save();
            int r_24 = UiUtils.dp(24);
            int r_5 = UiUtils.dp(5);
            int totalWidth = r_24 + w_text + r_5;
            // Centers the icon, the 5 dp gap and the text as one group. The pill adds 45 dp around
            // the text and the group adds 29 dp, leaving 8 dp on each side.
            x = (int) (ringBounds.left + (ringBounds.width() - totalWidth) / 2f);
            canvas.translate(x, 0);

            // The 24 dp square icon is vertically centered.
            int translate = (getMeasuredHeight() - r_24) / 2;

            timerIcon.setBounds(0, translate, r_24, translate + r_24);
            timerIcon.draw(canvas);

            translate = r_24 + r_5;
            float yText = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
            canvas.drawText(text, translate, getMeasuredHeight() / 2f + yText, textPaint);

            canvas.restore();
        }

        int textWidth = (int) Math.ceil(timePaint.measureText(timeText));
        int offset = UiUtils.dp(13);
        // Starts where the time text ends (13 dp inset plus its width) and stops at the pill's
        // left edge. Before any pill is drawn, ringBounds is empty and the area reaches the right
        // edge.
        textBounds.set(textWidth + offset, 0, getMeasuredWidth() - ringBounds.width(), getMeasuredHeight());
        if (timeLayout != null) {
            StaticLayout layout = timeLayout;
            int xOff = (int) (textBounds.width() - layout.getWidth()) / 2;
            canvas.save();
            canvas.translate(textBounds.left + xOff, (getMeasuredHeight() - layout.getHeight()) / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
        // The ripple is drawn last, over the pill.
        rippleDrawable.setBounds((int) ringBounds.left, (int) ringBounds.top, (int) (ringBounds.left + ringBounds.width()), (int) (ringBounds.top + ringBounds.height()));
        rippleDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        RectF rect1 = ringBounds;
        // A first down outside the pill returns false, so Android delivers no further events from
        // that gesture.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && pressedView == null) {
            if (rect1.contains((int) event.getX(), (int) event.getY())) {
                pressedView = this;
                rippleDrawable.setHotspot(event.getX(), event.getY());
                updatePressedState();
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            pressedView = null;
            rippleDrawable.setHotspot(event.getX(), event.getY());
            updatePressedState();
            // A cancel over the pill clears the press like up, but does not fire the click.
            if (rect1.contains((int) event.getX(), (int) event.getY())) {
                if (clickListener != null && action != MotionEvent.ACTION_CANCEL) {
                    clickListener.onFinished();
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_HOVER_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (!rect1.contains(x, y)) {
                pressedView = null;
            } else {
                pressedView = this;
            }
            rippleDrawable.setHotspot(x, y);
            updatePressedState();
            return true;
        }
        return false;
    }

    public void setOnClick(ActionCallback onClickListener) {
        clickListener = onClickListener;
    }

    /**
     * Also resets the pill text color to white.
     */
    public void setText(String text) {
        this.text = text;
        if (textPaint != null) {
            textPaint.setColor(0xFFFFFFFF);
        }
        invalidate();
    }

    /**
     * Does not invalidate, so the new size shows on the next draw, and the pill width follows it.
     */
    public void setTextSize(int size) {
        this.textPaint.setTextSize(UiUtils.dp((float) size));
    }
}
