/*
 * Extends RecyclerView with a ripple selector drawn over the touched row and with horizontal edge
 * fades applied after the children are drawn. TouchInterceptor and GestureHandler write the shared
 * press fields here (pressedView, pressedPosition, touchConsumed and the pending runnables) and
 * call updateSelector, endPress and refreshSelectorState. dispatchDraw then paints the ripple
 * wherever selectorBounds is non-empty and selectorHidden is false. setAdapter and detaching reset
 * selectedPosition to -1 and empty the bounds.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.StateSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.UiUtils;
import app.theme.Theme;

public final class CustomRecyclerView extends RecyclerView {
    public GestureDetector gestureDetector;
    public View pressedView;
    /**
     * Adapter position of pressedView, reset to -1 on each down until the interceptor resolves it.
     */
    public int pressedPosition;
    /**
     * Last position given to updateSelector other than -1; a different position makes the ripple
     * restart.
     */
    public int selectedPosition;
    /**
     * Row rectangle in list coordinates where the ripple is drawn; empty means no selector is
     * drawn.
     */
    public final Rect selectorBounds = new Rect();
    public boolean selectorHidden = false;
    /**
     * Set when the pressed row's own onTouchEvent accepted the down, which skips gesture detection
     * and the selector for that touch.
     */
    public boolean touchConsumed;
    public RippleDrawable selectorDrawable;
    /**
     * Posted by a single tap to reset the pressed look later; cancelled when a child disallows
     * interception.
     */
    public Runnable pendingPressRunnable;
    public Runnable pendingLongPressRunnable;
    public final Paint leftFadePaint;
    public final Paint rightFadePaint;
    public OnItemActionListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    public CustomRecyclerView(Context context) {
        super(context);
        RippleDrawable rippleDrawable = UiUtils.createRipple(Theme.getColor("button_pressed"), 2);
        this.selectorDrawable = rippleDrawable;
        // The callback lets the ripple's animation frames reach invalidateDrawable below, which
        // repaints only its bounds.
        rippleDrawable.setCallback(this);
        this.leftFadePaint = new Paint();
        Point screenSize = UiUtils.displaySize;
        float f = screenSize.x;
        int[] iArr = {-1, 0};
        float[] fArr = {0.0f, 1.0f};
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        // Both gradients span the full display width, not the view width, and DST_OUT makes them
        // erase already-drawn pixels in proportion to the gradient's alpha.
        this.leftFadePaint.setShader(new LinearGradient(0.0f, 0.0f, f, 0.0f, iArr, fArr, tileMode));
        PorterDuff.Mode mode = PorterDuff.Mode.DST_OUT;
        this.leftFadePaint.setXfermode(new PorterDuffXfermode(mode));
        this.rightFadePaint = new Paint();
        this.rightFadePaint.setShader(new LinearGradient(0.0f, 0.0f, screenSize.x, 0.0f, new int[]{0, -1}, new float[]{0.0f, 1.0f}, tileMode));
        this.rightFadePaint.setXfermode(new PorterDuffXfermode(mode));
        super.setOnScrollListener(new WidgetScrollListener(this));
        // The interceptor creates gestureDetector and stores it on this view, so the detector
        // exists as soon as construction finishes.
        addOnItemTouchListener(new TouchInterceptor(this, context));
    }

    private int[] getDrawableStateForSelector() {
        // Asking for one extra slot leaves a free last entry, which is overwritten with
        // state_pressed so the ripple shows its pressed look.
        int[] onCreateDrawableState = onCreateDrawableState(1);
        onCreateDrawableState[onCreateDrawableState.length - 1] = android.R.attr.state_pressed;
        return onCreateDrawableState;
    }

    public final void updateSelector(int i, View view) {
        boolean z;
        if (this.selectorDrawable != null) {
            // Example: selectedPosition 3 and i 5 give z true, and selectedPosition becomes 5; i
            // -1 also gives z true but keeps 3.
            if (i != this.selectedPosition) {
                z = true;
            } else {
                z = false;
            }
            if (i != -1) {
                this.selectedPosition = i;
            }
            this.selectorBounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.isEnabled();
            // On a position change the ripple is hidden and reset before being moved, then shown
            // again only if this list is visible, so it restarts at the new row instead of
            // carrying over.
            if (z) {
                this.selectorDrawable.setVisible(false, false);
                this.selectorDrawable.setState(StateSet.NOTHING);
            }
            this.selectorDrawable.setBounds(this.selectorBounds);
            if (z && getVisibility() == View.VISIBLE) {
                this.selectorDrawable.setVisible(true, false);
            }
        }
    }

    public final void endPress(View view, MotionEvent motionEvent) {
        // Nothing happens without a view or when the selector is already cleared, since there is
        // no ripple to finish.
        if (view != null && !this.selectorBounds.isEmpty()) {
            if (view.isEnabled()) {
                updateSelector(this.pressedPosition, view);
                Drawable drawable = this.selectorDrawable;
                if (drawable != null) {
                    Drawable current = drawable.getCurrent();
                    if (current instanceof TransitionDrawable) {
                        ((TransitionDrawable) current).resetTransition();
                    }
                    if (motionEvent != null) {
                        this.selectorDrawable.setHotspot(motionEvent.getX(), motionEvent.getY());
                    }
                }
            } else {
                // A disabled row gets no ripple: clearing the bounds stops dispatchDraw from
                // painting one.
                this.selectorBounds.setEmpty();
            }
            refreshSelectorState();
        }
    }

    public final void refreshSelectorState() {
        RippleDrawable rippleDrawable = this.selectorDrawable;
        if (rippleDrawable != null && rippleDrawable.isStateful()) {
            // Callers clear pressedView before endPress, so this branch normally sets the empty
            // state and lets the ripple play its exit.
            if (this.pressedView != null) {
                this.selectorDrawable.setState(getDrawableStateForSelector());
                invalidateDrawable(this.selectorDrawable);
                return;
            }
            this.selectorDrawable.setState(StateSet.NOTHING);
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing into an offscreen layer keeps the DST_OUT fades confined to the list's own
        // pixels rather than the window behind it.
        int saveLayerAlpha = canvas.saveLayerAlpha(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight(), 255, 31);
        if (!this.selectorHidden && !this.selectorBounds.isEmpty()) {
            this.selectorDrawable.setBounds(this.selectorBounds);
            this.selectorDrawable.draw(canvas);
        }
        // Fade out the left and right halves with the gradient paints
        canvas.drawRect(0.0f, 0.0f, getMeasuredWidth() / 2.0f, getMeasuredHeight(), this.leftFadePaint);
        int measuredWidth = (int) (getMeasuredWidth() / 2.0f);
        // Example: a width of 1080 gives a left rect of 0..540 and a right rect of 540..1620,
        // while both shaders still lay their gradient over the display width.
        canvas.drawRect(measuredWidth, 0.0f, getMeasuredWidth() + measuredWidth, getMeasuredHeight(), this.rightFadePaint);
        canvas.restoreToCount(saveLayerAlpha);
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        if (drawable == this.selectorDrawable) {
            // Only the ripple's rectangle is redrawn for its own animation frames.
            invalidate(drawable.getBounds());
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the selection on detach and on adapter change keeps a stale ripple from being
        // drawn over rows that no longer match it.
        this.selectedPosition = -1;
        this.selectorBounds.setEmpty();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.selectedPosition = -1;
        this.selectorBounds.setEmpty();
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemActionListener onItemActionListener) {
        this.itemClickListener = onItemActionListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.itemLongClickListener = onItemLongClickListener;
    }
}
