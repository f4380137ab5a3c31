/*
 * A LinearLayout that paints its own rounded background using the Path, Paint, bounds and corner
 * radii owned by its SpinnerDialog. Every layout drawn for that dialog resets and reuses those
 * shared objects. Style 22 gets only a fill in the about-background colour. Any other style gets
 * the dialog background colour plus an outline in the stroke colour.
 */
package app.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.LinearLayout;

import app.ui3.CubicBezierInterpolator;

public final class RoundedBackgroundLayout extends LinearLayout {
	
	public final SpinnerDialog dialog;
	public final int style;
	
	public RoundedBackgroundLayout(SpinnerDialog dialog, Context context, int style) {
		super(context);
		this.dialog = dialog;
		this.style = style;
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		SpinnerDialog spinnerDialog = this.dialog;
		Path path = spinnerDialog.path;
		path.reset();
		canvas.save();
		Paint paint = spinnerDialog.paint;
		Paint.Style style = Paint.Style.FILL;
		paint.setStyle(style);
		Paint paint2 = spinnerDialog.paint;
		CubicBezierInterpolator interpolator = SpinnerDialog.CUBIC_BEZIER;
		int style2 = this.style;
		String str;
		if (style2 == 22) {
			str = "dialog_about_background";
		}
		else {
			str = "dialog_background";
		}
		paint2.setColor(Theme.getColor(str));
		RectF rectF = spinnerDialog.bounds;
		float measuredWidth = (float) this.getMeasuredWidth();
		float measuredHeight = (float) this.getMeasuredHeight();
		rectF.set(0.0f, 0.0f, measuredWidth, measuredHeight);
		Path path2 = spinnerDialog.path;
		RectF rectF2 = spinnerDialog.bounds;
		float[] radii = spinnerDialog.cornerRadii;
		Path.Direction direction = Path.Direction.CCW;
		path2.addRoundRect(rectF2, radii, direction);
		canvas.clipPath(spinnerDialog.path);
		canvas.drawPath(spinnerDialog.path, spinnerDialog.paint);
		// The outline contour is added to the same path that was used as the clip, so the stroke
		// traces the same rounded rectangle and its outer half falls outside the clip.
		if (style2 != 22) {
			spinnerDialog.paint.setStyle(Paint.Style.STROKE);
			spinnerDialog.paint.setColor(Theme.getColor("dialog_stroke"));
			spinnerDialog.path.addRoundRect(spinnerDialog.bounds, spinnerDialog.cornerRadii, direction);
			canvas.drawPath(spinnerDialog.path, spinnerDialog.paint);
		}
		spinnerDialog.path.close();
		canvas.save();
	}
}
