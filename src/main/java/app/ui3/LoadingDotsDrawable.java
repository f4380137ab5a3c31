/*
 * Draws a 20 dp icon centered in its bounds with three small dots that drop and fade out, looping
 * every 2500 ms for as long as it is drawn. draw advances its own timing and calls invalidateSelf
 * every time, so it keeps redrawing while a callback is attached. dotPaint and icon must be
 * assigned before the first draw.
 */
package app.ui3;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import app.core.UiUtils;

public final class LoadingDotsDrawable extends Drawable {

    public Paint dotPaint;
    public Drawable icon;

    public float progress;
    public long lastFrameTime;
    public long elapsedTime;

    @Override
    public void draw(Canvas canvas) {
        int s = UiUtils.dp(20f);
        int left = (getBounds().width() - s) / 2;
        int top = (getBounds().height() - s) / 2;


        icon.setBounds(left, top, left + s, top + s);
        icon.draw(canvas);

        int pl = left + UiUtils.dp(3f);

        // Alpha falls linearly with progress: 0 gives 255, 0.5 gives 127 and 1 gives 0.
        dotPaint.setAlpha((int) (255 * (1 - progress)));

        // Each dot's y runs from -5 dp to its own end height in canvas coordinates, without the
        // top offset used for the icon.
        canvas.drawCircle(pl,
                UiUtils.lerp(-UiUtils.dp(5f), UiUtils.dp(10f), progress), UiUtils.dp(2f), dotPaint);
        canvas.drawCircle(pl + UiUtils.dp(8f),
                UiUtils.lerp(-UiUtils.dp(5f), UiUtils.dp(14f), progress), UiUtils.dp(2f), dotPaint);
        canvas.drawCircle(left + s - UiUtils.dp(2f),
                UiUtils.lerp(-UiUtils.dp(5f), UiUtils.dp(12f), progress), UiUtils.dp(2f), dotPaint);

        if (progress != 1f) {
            long time = System.currentTimeMillis();
            long dt = Math.abs(lastFrameTime - time);
            if (dt > 17) dt = 17;
            elapsedTime += dt;
            if (elapsedTime > 2500) elapsedTime = 2500;
            lastFrameTime = time;

            if (progress != 1f)
                progress = UiUtils.interpolator.getInterpolation(elapsedTime / (float) 2500);
        } else {
            // animation finished: restart it from the beginning
            progress = 0f;
            lastFrameTime = System.currentTimeMillis();
            elapsedTime = 0;
        }

        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        // Reported as transparent whatever is drawn; setAlpha and setColorFilter have no effect.
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return UiUtils.dp(38f);
    }

    @Override
    public int getIntrinsicHeight() {
        return UiUtils.dp(38f);
    }
}
