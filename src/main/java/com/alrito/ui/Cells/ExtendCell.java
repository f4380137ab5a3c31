/*
 * Draws an expandable list row: an icon, a title layout, an optional subtitle below it and an
 * optional bottom divider, with an arrow view pinned top-right that shows the expanded state.
 * Callers assign titleLayout and subtitleLayout; the cell only positions and draws them.
 * trySetExpanded flips expanded and rotates the arrow through setArrowState. The row's height
 * comes from layoutY through setLayoutY and onMeasure.
 */
package com.alrito.ui.Cells;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.Theme;

import app.ui3.CubicBezierInterpolator;
import app.layout.AppUtils;

import app.core.UiUtils;

public class ExtendCell extends FrameLayout {
    public static final int INITIAL_STATE = 0;
    public boolean showDivider, expanded;
    public Drawable iconDrawable;
    public TextPaint titlePaint, subtitlePaint;

    public StaticLayout subtitleLayout, titleLayout;

    public ImageView arrowView;

    /**
     * Target height in pixels; setLayoutY changes it and triggers a relayout.
     */
    public int layoutY;

    public AnimatorSet arrowAnimator;
    /**
     * Fraction from 0 to 1 that setLayoutY scales to the subtitle alpha; it has no effect until
     * setLayoutY runs.
     */
    public float textAlpha = 0;

    public ExtendCell(Context context) {
        super(context);

        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Theme.getColor("server_text"));
        titlePaint.setTextSize(UiUtils.dp(17));

        subtitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        subtitlePaint.setColor(Theme.getColor("intro_privacy"));
        subtitlePaint.setAlpha(255);
        subtitlePaint.setTextSize(UiUtils.dp(15));

        // mutate() gives this cell its own drawable state, so the color filter does not tint other
        // users of the same resource.
        iconDrawable = AppCompatResources.getDrawable(context, 2131231132).mutate();
        iconDrawable.setColorFilter(new PorterDuffColorFilter(0xff8572ff, PorterDuff.Mode.MULTIPLY));

        arrowView = new ImageView(context);
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        arrowView.setImageResource(2131231186);
        addView(arrowView, AppUtils.createMarginParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 0, 15, 15, 0));
        // expanded is still false here, so the arrow starts unrotated at 0 degrees.
        setArrowState(false);

        // FrameLayout skips onDraw by default; without this, no icon, text or divider would be
        // drawn.
        setWillNotDraw(false);
    }

    private void setArrowState(boolean animation) {
        float targetRotation = 0;
        if (expanded) targetRotation = 180;
        // Animated changes rotate over 220 ms; the instant path cancels any running rotation first
        // so it cannot overwrite the value set next.
        if (animation) {
            arrowView.animate().rotation(targetRotation).setDuration(220).setInterpolator(CubicBezierInterpolator.EASE_IN_OUT).start();
        } else {
            arrowView.animate().cancel();
            arrowView.setRotation(targetRotation);
        }
    }

    /**
     * The request is refused and false returned while the list's item animator or this cell's
     * arrowAnimator is running. In that case expanded and the arrow stay unchanged.
     */
    public boolean trySetExpanded(boolean expand, boolean animate, RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator().isRunning()) {
            return false;
        }
        if (arrowAnimator != null && arrowAnimator.isRunning()) {
            return false;
        }
        // A null recyclerView skips the item-animator check, so only arrowAnimator can block the
        // change.
        this.expanded = expand;
        setArrowState(animate);
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Colors are reapplied on each attach so a recycled cell picks up the current theme.
        titlePaint.setColor(Theme.getColor("server_text"));
        arrowView.setColorFilter(new PorterDuffColorFilter(0xff616060, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int h = UiUtils.dp(30);
        int widthOffset = UiUtils.dp(15);

        // With a title, the icon is centered within the title height plus dp(30). Example at
        // density 1: title 40 px gives h = 70; a 24 px icon gets top = 23 and spans x 15 to 39, so
        // text starts at 18 + 39 = 57.
        if (iconDrawable != null) {
            if (titleLayout != null) {
                int padding = UiUtils.dp(30);
                h = titleLayout.getHeight() + padding;
            }
            int top = (h - iconDrawable.getIntrinsicHeight()) / 2;
            iconDrawable.setBounds(widthOffset, top, widthOffset + iconDrawable.getIntrinsicWidth(), top + iconDrawable.getIntrinsicHeight());
            iconDrawable.draw(canvas);
            widthOffset = iconDrawable.getBounds().right;
        }

        // Without an icon, h stays dp(30) and the title is centered in that band.
        if (titleLayout != null) {
            canvas.save();
            canvas.translate(UiUtils.dp(18) + widthOffset, (h - titleLayout.getHeight()) / 2f);
            titleLayout.draw(canvas);
            canvas.restore();
        }

        if (subtitleLayout != null) {
            canvas.save();
            // The subtitle starts at y = h, directly below the title band.
            canvas.translate(UiUtils.dp(18) + widthOffset, h);
            subtitleLayout.draw(canvas);
            canvas.restore();
        }

        if (showDivider) {
            canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, UiUtils.dividerPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows layoutY, which is driven by setLayoutY
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(layoutY), MeasureSpec.EXACTLY));
    }

    @Keep
    public void setLayoutY(int y) {
        // Returning on an unchanged value avoids a needless redraw and layout pass.
        if (layoutY == y) return;
        layoutY = y;
        // Example: a textAlpha of 0.5 gives an alpha of 127.
        subtitlePaint.setAlpha((int) (textAlpha * 255));
        invalidate();
        requestLayout();
    }
}
