/*
 * Draws a rounded row with a gradient outline, a title on the left, a value text centred in the
 * middle, and a localized Invite pill with a gradient fill on the trailing side. While the row is
 * enabled it redraws every frame to sweep a shimmer across the pill. onDraw computes buttonBounds,
 * which onTouchEvent then uses to hit-test presses. A press drives the ripple through pressedOwner
 * and updateRippleState, and a release inside the pill shares the referral link held by the
 * listener's panel. Touches that arrive before the first draw are tested against an empty
 * rectangle.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alrito.pro.R;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.Theme;
import app.ui.ReferralPanel;
import app.ui3.ShimmerState;

public final class InviteButton extends FrameLayout {
    public final Paint fillPaint = new Paint(1);
    public final TextPaint textPaint = new TextPaint(1);
    public final TextPaint subtitlePaint = new TextPaint(1);
    public final Paint strokePaint = new Paint(1);
    public final RectF buttonBounds = new RectF();
    public final RectF labelBounds = new RectF();
    public final Path outlinePath = new Path();

    /**
     * The shimmer's progress and last frame time persist across draws, which keeps the sweep
     * continuous.
     */
    public final ShimmerState animator;

    public final int width;

    public LinearGradient gradient;
    public boolean enabled;
    /**
     * Set to this view while a press is in progress; it is cleared on release, on cancel, and when
     * the pointer moves out of the pill.
     */
    public InviteButton pressedOwner;
    public OnInviteClickListener clickListener;
    public RippleDrawable rippleDrawable;
    public StaticLayout titleLayout;
    public StaticLayout valueLayout;

    public InviteButton (Context context, int width) {

        super(context);

        int radius = UiUtils.dp(20);

        this.width = width;
        // The day and night themes pick different stroke gradients, each spanning the given width.
        Shader shader;;
        Paint.Style fillIdk;
        if (Theme.dayTheme) {
            shader = new LinearGradient(0.0F, 0.0F, (float)width, 0.0F, new int[]{-11181058, -5635841}, new float[]{0.0F, 0.7F}, Shader.TileMode.CLAMP);
            fillIdk = Paint.Style.FILL;
        }else {
            shader = new LinearGradient(0.0F, 0.0F, (float)width, 0.0F, new int[]{-4507167, -10268187, -11746837}, null, Shader.TileMode.CLAMP);
            fillIdk = Paint.Style.STROKE;
        }

        this.strokePaint.setStyle(fillIdk);
        this.rippleDrawable = createRippleDrawable(radius, Theme.getColor("button_pressed2"));
        this.rippleDrawable.setCallback(this);
        Matrix matrix = new Matrix();
        // Rotating the stroke gradient by −35 degrees makes its colours run diagonally.
        matrix.setRotate(-35.0F);
        shader.setLocalMatrix(matrix);
        this.strokePaint.setStrokeWidth((float)UiUtils.dp(2.5F));
        this.strokePaint.setShader(shader);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.animator = new ShimmerState();
        // Progress advances by 1 every 1800ms and the shimmer is drawn only up to 1.0. A cycle
        // length of 1.1 therefore gives a 1.8s sweep followed by about 180ms with no shimmer
        // before the cycle restarts.
        this.animator.cycleLength = 1.1F;
        float textSize;
        // Screens below density 2.8 get 1dp larger text in both paints: 17 and 16 instead of 16
        // and 15.
        if (UiUtils.density < 2.8F) {
            textSize = 17.0F;
        } else {
            textSize = 16.0F;
        }

        this.textPaint.setTextSize((float)UiUtils.dp(textSize));
        this.textPaint.setColor(-1);
        this.textPaint.setTypeface(UiUtils.getTypeface());
        if (UiUtils.density < 2.8F) {
            textSize = 16.0F;
        } else {
            textSize = 15.0F;
        }

        this.subtitlePaint.setTextSize((float)UiUtils.dp(textSize));
        this.subtitlePaint.setColor(Theme.getColor("actionbar_title"));
        this.setTag(1);
        this.setWillNotDraw(false);
    }

    public static RippleDrawable createRippleDrawable(int radius, int color) {
        // Eight values give each of the four corners the same x and y radius. The transparent
        // background keeps the shape itself invisible, and the mask of the same shape limits the
        // ripple to the rounded rectangle.
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[]{(float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius}, null, null));
        background.getPaint().setColor(Color.TRANSPARENT);
        ShapeDrawable mask = new ShapeDrawable(new RoundRectShape(new float[]{(float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius}, null, null));
        // A single wildcard state maps every state to the one ripple colour.
        return new RippleDrawable(new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{color}), background, mask);
    }

    private int[] getDrawableStateForSelector() {
        // Requesting one spare slot lets the extra state value go into the last entry without
        // overwriting the view's own states.
        int[] state = this.onCreateDrawableState(1);
        state[state.length - 1] = 16842919;
        return state;
    }

    public final void setLabels(SpannableStringBuilder title, SpannableStringBuilder subtitle, boolean isActive) {
        int length;
        this.enabled = isActive;
        TextPaint paint = this.subtitlePaint;
        int value2 = (int)Math.ceil((double)paint.measureText(subtitle, 0, subtitle.length()));
        // Both layouts use the subtitle paint. The value layout is as wide as its own text,
        // centred, and uses a 0.6 line-spacing multiplier.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(subtitle, 0, subtitle.length(), paint, value2).setEllipsizedWidth(value2).setLineSpacing(0.0F, 0.6F).setHyphenationFrequency(0);
        Layout.Alignment aigment = Layout.Alignment.ALIGN_CENTER;
        this.valueLayout = builder.setAlignment(aigment).build();
        length = (int)Math.ceil((double)paint.measureText(title, 0, title.length()));
        value2 = UiUtils.dp(16.0F);
        // The title layout gets 16dp more than its measured width and is limited to one line. For
        // example, ceil(100.2) = 101 plus 48px at density 3 gives 149.
        value2 = length + value2;
        this.titleLayout = StaticLayout.Builder.obtain(title, 0, title.length(), paint, value2).setEllipsizedWidth(value2).setMaxLines(1).setHyphenationFrequency(0).setAlignment(aigment).build();
        float alpha;
        // Disabled rows are drawn at 40% opacity; setActiveCell applies the same rule.
        if (!this.enabled) {
            alpha = 0.4F;
        } else {
            alpha = 1.0F;
        }

        this.setAlpha(alpha);
        this.invalidate();
    }

    public final void updateRippleState() {
        RippleDrawable drawable = this.rippleDrawable;
        if (drawable != null && drawable.isStateful()) {
            // The ripple shows its pressed state only while pressedOwner is set; otherwise its
            // state is cleared.
            if (this.pressedOwner != null) {
                this.rippleDrawable.setState(this.getDrawableStateForSelector());
                this.invalidateDrawable(this.rippleDrawable);
            } else {
                this.rippleDrawable.setState(StateSet.NOTHING);
            }

        }
    }

    public final void invalidateDrawable(Drawable drawable) {
        if (drawable == this.rippleDrawable) {
            // Ripple redraws invalidate only the ripple's bounds rather than the whole row.
            this.invalidate(drawable.getBounds());
        } else {
            super.invalidateDrawable(drawable);
        }

    }

    public final void onDraw(Canvas canvas) {
        int radius = UiUtils.dp(20.0F);
        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        int halfWidth = measuredWidth / 2;
        // The corner radius is capped at half the width so that the two top arcs never overlap.
        if (radius > halfWidth) {
            radius = halfWidth;
        }

        int diameter = radius * 2;
        // For example, a 600×120 view with a 60px radius gives a diameter of 120, a straight width
        // of 480 and a straight height of 0, so the sides collapse into the arcs.
        float straightWidth = (float)(measuredWidth - diameter);
        float straightHeight = (float)(measuredHeight - diameter);
        Path path = this.outlinePath;
        path.reset();
        float outerRight = (float)measuredWidth;
        float outerRadius = (float)radius;
        // The outline starts on the right edge and runs counter-clockwise through four 90-degree
        // arcs, joined by straight runs.
        path.moveTo(outerRight, outerRadius);
        float corner = (float)diameter;
        path.arcTo(straightWidth, 0.0F, outerRight, corner, 0.0F, -90.0F, false);
        path.rLineTo(-straightWidth, 0.0F);
        path.arcTo(0.0F, 0.0F, corner, corner, 270.0F, -90.0F, false);
        path.rLineTo(0.0F, straightHeight);
        float outerBottom = (float)measuredHeight;
        path.arcTo(0.0F, straightHeight, corner, outerBottom, 180.0F, -90.0F, false);
        path.rLineTo(straightWidth, 0.0F);
        path.arcTo(straightWidth, straightHeight, outerRight, outerBottom, 90.0F, -90.0F, false);
        path.rLineTo(0.0F, -straightHeight);
        canvas.save();
        // Clipping to the path before stroking hides the outer half of the stroke, so the visible
        // line stays inside the row.
        canvas.clipPath(path);
        Paint stroke = this.strokePaint;
        stroke.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, stroke);
        path.close();
        canvas.restore();
        if (this.titleLayout != null) {
            canvas.save();
            float titleX = (float)UiUtils.dp(16.0F);
            float titleY = (float)(this.getMeasuredHeight() - this.titleLayout.getHeight()) / 2.0F;
            titleY -= (float)UiUtils.dp(1.0F);
            canvas.translate(titleX, titleY);
            this.titleLayout.draw(canvas);
            canvas.restore();
        }

        String label = StringLocalizer.getInstance().getString2(R.string.Invite, "Invite");
        Paint labelPaint = this.textPaint;
        int labelWidth = (int)Math.ceil((double)labelPaint.measureText(label));
        // The pill runs from the right edge back by the label width plus 80dp, at full height,
        // leaving 40dp on each side of the centred label. For example, a width of 1080, a label of
        // 150 and 240px for 80dp give a left edge of 690 and a right edge of 1080.
        int buttonLeft = this.getMeasuredWidth() - labelWidth - UiUtils.dp(80.0F);
        RectF bounds = this.buttonBounds;
        bounds.set((float)buttonLeft, 0.0F, (float)(UiUtils.dp(80.0F) + (buttonLeft + labelWidth)), (float)this.getMeasuredHeight());
        Paint fill = this.fillPaint;
        // The fill gradient is built once, from the pill's bounds at the first draw, and kept
        // afterwards. It ends 30dp above the top, so its colours run diagonally.
        if (this.gradient == null) {
            float gradientLeft = bounds.left;
            this.gradient = new LinearGradient(gradientLeft, 0.0F, bounds.width() + gradientLeft, -UiUtils.dp(30.0F), new int[]{-11820563, -5635841}, null, Shader.TileMode.CLAMP);
            fill.setShader(this.gradient);
        }

        path.reset();
        float buttonRight = bounds.right;
        float buttonWidth = buttonRight - bounds.left;
        float buttonBottom = bounds.bottom;
        float buttonTop = bounds.top;
        float buttonHeight = buttonBottom - buttonTop;
        float halfButtonWidth = buttonWidth / 2.0F;
        // The pill reuses the row's corner radius, capped at half the pill's width when the pill
        // is narrower.
        if (outerRadius > halfButtonWidth) {
            radius = (int)halfButtonWidth;
        }

        float buttonCorner = (float)(radius * 2);
        float innerWidth = buttonWidth - buttonCorner;
        float innerHeight = buttonHeight - buttonCorner;
        path.moveTo(buttonRight, buttonTop + (float)radius);
        path.arcTo(bounds.right - buttonCorner, bounds.top, bounds.right, bounds.top + buttonCorner, 0.0F, -90.0F, false);
        path.rLineTo(-innerWidth, 0.0F);
        path.arcTo(bounds.left, bounds.top, bounds.left + buttonCorner, bounds.top + buttonCorner, 270.0F, -90.0F, false);
        path.rLineTo(0.0F, innerHeight);
        path.arcTo(bounds.left, bounds.bottom - buttonCorner, bounds.left + buttonCorner, bounds.bottom, 180.0F, -90.0F, false);
        path.rLineTo(innerWidth, 0.0F);
        path.arcTo(bounds.right - buttonCorner, bounds.bottom - buttonCorner, bounds.right, bounds.bottom, 90.0F, -90.0F, false);
        canvas.save();
        canvas.clipPath(path);
        canvas.drawPath(path, fill);
        if (this.enabled) {
            // Advance the shimmer sweep across the button
            int shimmerEnd = (int)(bounds.width() + bounds.left);
            ShimmerState shimmer = this.animator;
            shimmer.gradientWidth = shimmerEnd;
            long now = System.currentTimeMillis();
            long lastFrameTime = shimmer.lastFrameTime;
            // The first frame only records the time. Later frames advance progress when more than
            // 10ms have passed, and wrap it back to 0 once it passes cycleLength.
            if (lastFrameTime != 0L) {
                long elapsed = now - lastFrameTime;
                if (elapsed > 10L) {
                    shimmer.progress = (float)elapsed / 1800.0F + shimmer.progress;
                    if (shimmer.progress > shimmer.cycleLength) {
                        shimmer.progress = 0.0F;
                    }
                    shimmer.lastFrameTime = now;
                }
            } else {
                shimmer.lastFrameTime = now;
            }

            float progress = shimmer.progress;
            // Progress values above 1.0 are the pause at the end of a cycle, when no shimmer is
            // drawn.
            if (!(progress > 1.0F)) {
                int travel = shimmer.gradientWidth;
                int barWidth = shimmer.width;
                Matrix shimmerMatrix = shimmer.matrix;
                // The bar travels from one bar width left of 0 to one bar width past travel. For
                // example, a bar of 100 and a travel of 1080 give −100 at progress 0 and 1180 at
                // progress 1.
                shimmerMatrix.setTranslate((float)(barWidth * 2 + travel) * progress - (float)barWidth, 0.0F);
                shimmerMatrix.postRotate(35.0F);
                shimmer.gradient.setLocalMatrix(shimmerMatrix);
                Paint shimmerPaint = shimmer.shimmerPaint;
                shimmerPaint.setAlpha((int)(255.0F));
                canvas.drawRect(bounds, shimmerPaint);
            }
        }

        path.close();
        canvas.restore();
        // Half the text height minus the descent places the baseline so the glyphs are centred on
        // the row's middle; for example, an ascent of −40 and a descent of 10 give 15.
        float baselineOffset = (labelPaint.descent() - labelPaint.ascent()) / 2.0F - labelPaint.descent();
        float labelLeft = bounds.left;
        canvas.drawText(label, (bounds.width() - (float)labelWidth) / 2.0F + labelLeft, (float)this.getMeasuredHeight() / 2.0F + baselineOffset, labelPaint);
        if (this.titleLayout != null && this.valueLayout != null) {
            RectF valueBounds = this.labelBounds;
            // The value text is centred horizontally in the gap between the title layout's right
            // edge and the pill's left edge, and centred vertically in the row.
            valueBounds.set(this.titleLayout.getLineLeft(0) + (float)this.titleLayout.getWidth(), 0.0F, (float)this.getMeasuredWidth() - bounds.width(), (float)this.getMeasuredHeight());
            int offset = (int)((valueBounds.width() - (float)this.valueLayout.getWidth()) / 2.0F);
            canvas.save();
            float valueY = (float)(this.getMeasuredHeight() - this.valueLayout.getHeight()) / 2.0F;
            canvas.translate(valueBounds.left + (float)offset, valueY);
            this.valueLayout.draw(canvas);
            canvas.restore();
        }

        RippleDrawable ripple = this.rippleDrawable;
        float rippleLeft = bounds.left;
        int rippleTop = (int)bounds.top;
        int rippleRight = (int)(bounds.width() + rippleLeft);
        float top = bounds.top;
        // The ripple covers exactly the pill rectangle.
        ripple.setBounds((int)rippleLeft, rippleTop, rippleRight, (int)(bounds.height() + top));
        this.rippleDrawable.draw(canvas);
        if (this.enabled) {
            // Invalidating from onDraw keeps frames coming for as long as the row is enabled,
            // which is what drives the shimmer.
            this.invalidate();
        }

    }

    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean active = this.enabled;
        RectF bounds = this.buttonBounds;
        // A press starts only when enabled, inside the
        // button, and no press is active.
        if (active && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && this.pressedOwner == null) {
            // The coordinates are truncated to whole pixels before the hit test.
            if (bounds.contains((float)((int)event.getX()), (float)((int)event.getY()))) {
                this.pressedOwner = this;
                this.rippleDrawable.setHotspot(event.getX(), event.getY());
                this.updateRippleState();
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            // Any release or cancel ends the press, even one outside the pill.
            this.pressedOwner = null;
            this.rippleDrawable.setHotspot(event.getX(), event.getY());
            this.updateRippleState();
            if (active && action != MotionEvent.ACTION_CANCEL && bounds.contains((float)((int)event.getX()), (float)((int)event.getY()))) {
                OnInviteClickListener clickListener = this.clickListener;
                if (clickListener != null) {
                    // The listener is cast to ScreenListeners and its c and d_3 fields are read as
                    // the panel and the context, so any other listener type throws a
                    // ClassCastException on click.
                    androidx.navigation.ui.ScreenListeners listener = (androidx.navigation.ui.ScreenListeners)clickListener;
                    ReferralPanel panel = (ReferralPanel)listener.c;
                    Context context = (Context)listener.d_3;
                    if (context != null) {
                        // Share the referral link through the system share sheet
                        if (!TextUtils.isEmpty(panel.referralLink) && !ReferralPanel.isEmulator() && !panel.hintPending) {
                            Intent intent = new Intent();
                            String text = "looking for a secure and fast VPN? get the Acme Shield for free from Google Play now : " + panel.referralLink;
                            intent.setAction("android.intent.action.SEND");
                            intent.putExtra("android.intent.extra.TEXT", text);
                            intent.setType("text/plain");
                            context.startActivity(intent);
                        }
                    }

                }

                // A release inside the pill is consumed even when no listener is set.
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_HOVER_MOVE) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            float hotspotX = (float)x;
            float hotspotY = (float)y;
            // During a move the press follows the pointer, whether or not the row is enabled:
            // leaving the pill clears it and coming back sets it again.
            if (!bounds.contains(hotspotX, hotspotY)) {
                this.pressedOwner = null;
            } else {
                this.pressedOwner = this;
            }

            this.rippleDrawable.setHotspot(hotspotX, hotspotY);
            this.updateRippleState();
            return true;
        }

        // Returning false for a down press outside the pill, or while the row is disabled, means
        // the rest of that gesture is not delivered to this view.
        return false;
    }

    public void setTextSize(int size) {

    }

    public void setActiveCell(boolean enabled) {
        // Changes the opacity and the shimmer state without rebuilding the text layouts.
        this.enabled = enabled;

        setAlpha(enabled ? 1.0F : 0.4F);

        invalidate();
    }

    public void setOnClick(OnInviteClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
