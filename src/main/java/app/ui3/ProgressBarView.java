/*
 * Draws a 6 dp tall rounded bar along the bottom whose width is progress times the view width, and
 * animates progress over duration ms while animating is set. barPath, barPaint, cornerRadii and
 * duration must be set before drawing.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;

import app.core.UiUtils;

public final class ProgressBarView extends FrameLayout {

    public Path barPath;
    public Paint barPaint;
    public float[] cornerRadii;
    public float progress;
    public int duration;
    public boolean animating;
    public long lastFrameTime;
    public long elapsed;

    public ProgressBarView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final int y = this.getMeasuredHeight() - UiUtils.dp(6);
        this.barPath.reset();
        this.barPath.addRoundRect(0.0f, (float) y, this.progress * (float) this.getMeasuredWidth(), (float) (y + UiUtils.dp(6)), this.cornerRadii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(this.barPath);
        canvas.drawPath(this.barPath, this.barPaint);
        canvas.restore();

        if (this.progress != 1.0f && this.animating) {
            long time = System.currentTimeMillis();
            long delay = Math.abs(this.lastFrameTime - time);
            // Frame gaps are capped at 17 ms, so with duration 500 a 100 ms stall adds only 17 to
            // elapsed.
            this.elapsed += delay <= 17L ? delay : 17L;
            if (this.elapsed > duration) {
                this.elapsed = duration;
            }
            this.lastFrameTime = time;

            if (this.progress != 1.0f) {
                // Progress is recomputed from elapsed/duration, so any value set before animating
                // is replaced on the first animated frame. For example, elapsed 250 of 500 feeds
                // 0.5 to the interpolator.
                this.progress = UiUtils.interpolator.getInterpolation((float) this.elapsed / (float) this.duration);
            }
            this.invalidate();
        }
    }

}
