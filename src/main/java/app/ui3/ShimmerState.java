/*
 * Holds the paint, matrix and timing fields for a shimmer effect. The paint's shader is a 60 dp
 * horizontal band fading from transparent to translucent white and back, and nothing here moves
 * it.
 */
package app.ui3;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

import app.core.UiUtils;

public final class ShimmerState {
    public final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix matrix = new Matrix();
    public final int width;

    public float cycleLength = 1.2f;
    public float progress;
    public long lastFrameTime;
    public LinearGradient gradient;
    public int gradientWidth;

    public ShimmerState() {
        width = UiUtils.dp(60f);

        // With CLAMP, everything outside 0 to width takes the transparent end colors, so only the
        // band paints.
        gradient = new LinearGradient(
                0,0,width,0,
                new int[]{Color.TRANSPARENT,
                        ColorUtils.setAlphaComponent(Color.WHITE,120),
                        Color.TRANSPARENT},
                null, Shader.TileMode.CLAMP);
        shimmerPaint.setShader(gradient);
    }
}
