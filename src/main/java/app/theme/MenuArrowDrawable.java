/*
 * A 24 dp icon that draws three gradient-stroked lines and morphs them by a progress value from 0
 * to 1. At 0 it shows three parallel lines. At 1 the middle line is invisible, the outer lines
 * meet near one end, and the whole icon is turned 180 degrees, or -180 when reversed. The owner
 * sets targetProgress, animationTime and lastFrameTime and then invalidates. Each draw then
 * advances progress over a 300 ms span and invalidates itself again until progress equals the
 * target.
 */
package app.theme;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import app.core.UiUtils;

public final class MenuArrowDrawable extends Drawable {
	
	public final Paint linePaint = new Paint(1);
	public final DecelerateInterpolator interpolator = new DecelerateInterpolator();
	public float targetProgress;
	public float progress;
	public boolean reversed;
	public long lastFrameTime;
	public int animationTime;
	
	public MenuArrowDrawable() {
		linePaint.setColor(0);
		// The gradient spans 24 dp horizontally and is rotated -35 degrees about the icon centre
		// (12, 12 dp), so its colours run diagonally across the strokes.
		LinearGradient gradient = new LinearGradient(0.0f, 0.0f, (float) UiUtils.dp(24.0f), 0.0f, new int[]{-5635841, -11690515}, new float[]{0.0f, 0.9f}, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setRotate(-35.0f, (float) UiUtils.dp(12.0f), (float) UiUtils.dp(12.0f));
		gradient.setLocalMatrix(matrix);
		linePaint.setShader(gradient);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth((float) UiUtils.dp(2.0f));
	}
	
	@Override
	public final void draw(Canvas canvas) {
		// Advance the 300 ms transition towards the target progress
		if (progress != targetProgress) {
			long currentTime = SystemClock.elapsedRealtime();
			long deltaTime = currentTime - lastFrameTime;
			// A zero lastFrameTime marks the first frame, which only records the clock, so the
			// first delta is not measured from zero.
			if (lastFrameTime!= 0) {
				float interp;
				animationTime += deltaTime;
				// Once 300 ms have accumulated, progress snaps exactly to the target, which stops
				// the chain of invalidations.
				if (animationTime >= 300) {
					interp = targetProgress;
				} else {
					interp = interpolator.getInterpolation((float) animationTime / 300);
					if (progress >= targetProgress) {
						interp = 1.0f - interp;
					} else {
						interp = interp * targetProgress;
					}
				}
				progress = interp;
			}
			lastFrameTime = currentTime;
			invalidateSelf();
		}
		
		canvas.save();
		// The origin is moved to the icon centre so the rotation turns about the midpoint.
		canvas.translate((float) (UiUtils.dp(24.0f) / 2), (float) (UiUtils.dp(24.0f) / 2));
		float rotateDegree = progress * (reversed ? -180 : 180);
		canvas.rotate(rotateDegree);
		float movementFactor = (float) UiUtils.dp(7.0f);
		float progressFactor = Math.abs(progress);
		float interpolatedProgress1 = (1.0f - progressFactor) * movementFactor;
		float offsetX1 = (float) UiUtils.dp(0.5f);
		float mass = Math.abs(progress);
		// Worked example at progress 0: the lines run from x = -11 dp to 11 dp, with outer lines
		// at y = ±7 dp. At progress 1: x runs from -3.5 dp to 8.5 dp, and the outer lines go from
		// y = ±9 dp to ∓0.5 dp, crossing near the right end.
		float offset1 = interpolatedProgress1 - (mass * offsetX1);
		
		float dampingFactor = (float) UiUtils.dp(7.0f) + (float) UiUtils.dp(2.0f) * Math.abs(progress);
		float stiffnessFactor = (float) UiUtils.dp(11.0f) - (float) UiUtils.dp(2.5f) * Math.abs(progress);
		float bump = -UiUtils.dp(11.0f);
		float momentumFactor = (float) UiUtils.dp(7.5f) * Math.abs(progress);
		float drag = bump + momentumFactor;
		
		
		// The middle line fades out as progress approaches 1. Alpha is then restored to full for
		// the two outer lines.
		linePaint.setAlpha((int) (255.0f * (1.0f - progress)));
		canvas.drawLine(drag, 0.0f, stiffnessFactor, 0.0f, linePaint);
		linePaint.setAlpha(255);
		canvas.drawLine(drag, -dampingFactor, stiffnessFactor, -offset1, linePaint);
		canvas.drawLine(drag, dampingFactor, stiffnessFactor, offset1, linePaint);
		canvas.restore();
	}
	
	@Override
	public final int getIntrinsicHeight() {
		return UiUtils.dp(24.0f);
	}
	
	@Override
	public final int getIntrinsicWidth() {
		return UiUtils.dp(24.0f);
	}
	
	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public final void setAlpha(int alpha) {
	}
	
	@Override
	public final void setColorFilter(ColorFilter colorFilter) {
	}
	
	
}
