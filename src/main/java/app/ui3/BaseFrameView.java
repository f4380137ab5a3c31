/*
 * Fills the whole view with a background that cross-fades between two fixed colors over 150 ms
 * whenever progress is set below 1, and Theme.dayTheme decides which color it ends on. Timing uses
 * a clamped-step scheme: at most 17 ms per frame, elapsed time capped at 150, and redraws until
 * the interpolated progress reaches 1.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;

import app.core.UiUtils;
import app.theme.Theme;

public class BaseFrameView extends FrameLayout {
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Starts at 1, so nothing animates until a caller lowers it and also resets elapsedTime and
     * lastFrameTime; with elapsedTime left at 150 the next frame jumps straight to the end.
     */
    public float progress = 1f; // for dark / white theme animation
    public long lastFrameTime;
    public long elapsedTime;

    public BaseFrameView(Context context) {
        super(context);

        backgroundPaint.setColor(Theme.getColor("background_1"));
        backgroundPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Progress 0 gives the first color of the pair and 1 the second; the other theme swaps the
        // pair so each transition ends on its own theme's color.
        final int color = Theme.dayTheme ?
                ColorUtils.blendARGB(0xFF212121, 0xFFFAFAFA, progress) :
                ColorUtils.blendARGB(0xFFFAFAFA, 0xFF212121, progress);

        backgroundPaint.setColor(color);

        canvas.drawRect(
                0, 0,
                getMeasuredWidth(), getMeasuredHeight(),
                backgroundPaint
        );

        if (progress != 1f) {
            long time = System.currentTimeMillis();
            long dt = Math.abs(lastFrameTime - time);
            if (dt > 17) dt = 17;
            elapsedTime += dt;
            if (elapsedTime > 150) elapsedTime = 150;
            lastFrameTime = time;

            if (progress != 1f)
                progress = UiUtils.interpolator.getInterpolation(elapsedTime / (float) 150);
            invalidate();
        }
    }
}
