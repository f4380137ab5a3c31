package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.core.StringLocalizer;
import com.alrito.ui.Cells.ExtendCell;

/**
 * What target must be depends on kind: 0 needs a ReferralPanel, 1 a StringLocalizer whose data is
 * a ResultFragment, and any other kind an ExtendCell. A wrong type throws ClassCastException.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {

    public final Object target;
    public final int kind;

    public AnimationEndListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        switch (kind) {
            case 0:
                ReferralPanel rp = (ReferralPanel) target;
                rp.hintView.setVisibility(View.INVISIBLE);
                // Clearing hintPending stops onResult from starting the fade a second time.
                rp.hintPending = false;
                break;
            case 1:
                StringLocalizer sl = (StringLocalizer) target;
                ResultFragment urf = (ResultFragment) sl.data;
                urf.ratingPanel.setVisibility(View.GONE);
                break;
            default:
                ExtendCell ec = (ExtendCell) target;
                // Turns the hardware layer off again once the animation finishes.
                ec.setLayerType(View.LAYER_TYPE_NONE, null);
                break;
        }
    }
}
