/*
 * Fills a shape in the drawable's bounds with the shared UiUtils.shapePaint, chosen by the shape
 * code: 7 gives a rounded rectangle, 1 and 6 a circle of fixed radius, 3 a circle spanning the
 * longer side, and any other code a circle reaching the corners.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class RoundShapeDrawable extends Drawable {
    public final int shape;
    public RectF roundRect;

    public RoundShapeDrawable(int shape) {
        this.shape = shape;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        if (shape == 7) {
            // The rect is created once and reused on later draws, so drawing allocates nothing
            // after the first call.
            if (roundRect == null) {
                roundRect = new RectF();
            }
            roundRect.set(bounds);
            canvas.drawRoundRect(roundRect, UiUtils.dp(6.0F), UiUtils.dp(6.0F), UiUtils.shapePaint);
            return;
        }

        int radius;
        if (shape == 1 || shape == 6) {
            radius = UiUtils.dp(20.0F);
        } else if (shape == 3) {
            int width = bounds.width();
            int height = bounds.height();
            radius = Math.max(width, height) / 2;
        } else {
            // distance from the center to a corner
            int dx = bounds.left - bounds.centerX();
            int dy = bounds.top - bounds.centerY();
            // For 100x60 bounds, dx is -50 and dy is -30, so the radius is ceil(sqrt(3400)) = 59,
            // which covers the whole rectangle; shape 3 would give 50.
            radius = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy));
        }

        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, UiUtils.shapePaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
