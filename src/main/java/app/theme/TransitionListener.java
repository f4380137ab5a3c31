/*
 * Animator listener for the 200 ms fades HostActivity runs on a first push or when closing the
 * last page. When the fade ends, either type calls finishTransition(false).
 */
package app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class TransitionListener extends AnimatorListenerAdapter {
    public final int type;
    public final HostActivity stack;

    public TransitionListener(HostActivity stack, int i) {
        this.type = i;
        this.stack = stack;
    }

    public final void onAnimationEnd(Animator animator) {
        switch (this.type) {
            case 0:
                this.stack.finishTransition(false);
                return;
            default:
                this.stack.finishTransition(false);
                return;
        }
    }

    public void onAnimationStart(Animator animator) {
        switch (this.type) {
            // Type 1, the last-page fade, restarts the 1.5 s stuck timer when the fade actually
            // starts.
            case 1:
                this.stack.startTime = System.currentTimeMillis();
                return;
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
