package app.ui2;

import android.animation.ValueAnimator;

import com.alrito.ui.Cells.ExtendCell;

/**
 * Copies the animated float into the cell's textAlpha on each frame.
 */
public final class CellAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final ExtendCell cell;

    public CellAnimatorListener(ExtendCell cell) {
        this.cell = cell;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ExtendCell animatedView = cell;
        animatedView.textAlpha = (Float) animation.getAnimatedValue();
    }
}
