/*
 * Advances HostActivity's progress by the clamped time since the previous step and turns it into
 * scale and alpha values for both layers. It then either posts the next step through
 * startAnimation or ends the run with finishTransition. All its state lives on the host, and
 * startAnimation resets it at the start of a run.
 */
package app.theme;

// One frame of the page transition; reschedules itself until the progress reaches 1.
public final class TransitionStep implements Runnable {
    public final boolean animated;
    public final boolean fadeOnly;
    public final boolean hasOverlay;
    public final HostActivity stack;

    public TransitionStep(HostActivity stack, boolean z, boolean z2, boolean z3) {
        this.stack = stack;
        this.animated = z;
        this.hasOverlay = z2;
        this.fadeOnly = z3;
    }

    public final void run() {
        if (this.stack.pendingStep == this) {
            this.stack.pendingStep = null;
            // The first step of a run refreshes the stuck timer.
            if (this.animated) {
                this.stack.startTime = System.currentTimeMillis();
            }
            long currentTimeMillis = System.nanoTime() / 1000000;
            long j = currentTimeMillis - this.stack.lastFrameTime;
            // Capping each step at 18 ms keeps a stall from skipping the animation. Progress grows
            // by at most 18 / 230 ≈ 0.078 per step, so a run takes at least 13 steps.
            if (j > 18) {
                j = 18;
            }
            this.stack.lastFrameTime = currentTimeMillis;
            HostActivity host = this.stack;
            host.progress = ((float) j) / 230.0f + host.progress;
            if (this.stack.progress > 1.0f) {
                this.stack.progress = 1.0f;
            }
            float f = this.stack.decelerate.getInterpolation(this.stack.progress);
            // hasOverlay (a push) shrinks the back layer from 1.0 to 0.8 and fades it out while
            // the front layer settles from 1.2 to 1.0.
            if (this.hasOverlay) {
                this.stack.backLayer.setAlpha(1.0f - f);
                float frontScale = HostActivity.lerp(this.stack, 1.2f, 1.0f, f);
                float lerp = HostActivity.lerp(this.stack, 1.0f, 0.8f, f);
                this.stack.backLayer.setScaleX(lerp);
                this.stack.backLayer.setScaleY(lerp);
                this.stack.frontLayer.setScaleX(frontScale);
                this.stack.frontLayer.setScaleY(frontScale);
            } else {
                // For a pop, fadeOnly (more than two pages) only fades the back layer. Otherwise
                // the front layer fades in and the back layer grows from 1.0 to 1.2.
                if (this.fadeOnly) {
                    this.stack.backLayer.setAlpha(1.0f - f);
                } else {
                    this.stack.frontLayer.setAlpha(f);
                    float lerp = HostActivity.lerp(this.stack, 1.0f, 1.2f, f);
                    this.stack.backLayer.setScaleX(lerp);
                    this.stack.backLayer.setScaleY(lerp);
                }
                float frontScale = HostActivity.lerp(this.stack, 1.2f, 1.0f, f);
                this.stack.frontLayer.setScaleX(frontScale);
                this.stack.frontLayer.setScaleY(frontScale);
            }
            if (this.stack.progress < 1.0f) {
                this.stack.startAnimation(this.hasOverlay, false, false, this.stack.pages.size() > 2);
            } else {
                this.stack.finishTransition(false);
            }
        }
    }
}
