/*
 * Eases an animation fraction along a cubic Bézier curve from (0,0) to (1,1) with two control
 * points. The input is taken as an x on the curve, Newton's method finds the curve parameter that
 * gives that x, and the curve's y at that parameter is returned. The coefficient fields are
 * overwritten on every call and serve as scratch space.
 */
package app.ui3;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public final class CubicBezierInterpolator implements Interpolator {
    public final PointF startPoint;
    public final PointF endPoint;
    public final PointF coefficientA;
    public final PointF coefficientB;
    public final PointF coefficientC;

    public CubicBezierInterpolator(double startX, double startY, double endX, double endY) {
        this((float) startX, (float) startY, (float) endX, (float) endY);
    }

    public CubicBezierInterpolator(float startX, float startY, float endX, float endY) {
        PointF startPoint = new PointF(startX, startY);
        PointF endPoint = new PointF(endX, endY);
        coefficientA = new PointF();
        coefficientB = new PointF();
        coefficientC = new PointF();
        // Only the x values are checked; y may leave [0, 1], which gives overshoot.
        if (startPoint.x < 0 || startPoint.x > 1)
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        if (endPoint.x < 0 || endPoint.x > 1)
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public final float getInterpolation(float t) {
        // t = x
        // Starting guess
        float newt = t;
        // At most 13 Newton steps, ending early once x is within 1e-3 of the input.
        for (int i = 1; i < 14; i++) {
            // Polynomial coefficients of the x curve
            coefficientC.x = startPoint.x * 3.0f;
            coefficientB.x = (endPoint.x - startPoint.x) * 3.0f - coefficientC.x;
            coefficientA.x = 1.0f - coefficientC.x - coefficientB.x;
            float value = evaluateCubic(coefficientA.x, coefficientB.x, coefficientC.x, newt) - t;
            if (Math.abs(value) < 1e-3) {
                break;
            }
            // Newton step
            newt -= value / evaluateCubicDerivative(coefficientA.x, coefficientB.x, coefficientC.x, newt);
        }
        // Evaluate y at the solved parameter
        coefficientC.y = startPoint.y * 3.0f;
        coefficientB.y = (endPoint.y - startPoint.y) * 3.0f - coefficientC.y;
        coefficientA.y = 1.0f - coefficientC.y - coefficientB.y;
        return evaluateCubic(coefficientA.y, coefficientB.y, coefficientC.y, newt);
    }
    private final float evaluateCubic(float a, float b, float c, float d) {
        // Horner form without a constant term, so the curve starts at the origin.
        return (((a * d + b) * d + c) * d);
    }
    private final float evaluateCubicDerivative(float a, float b, float c, float d) {
        return ((3.0f * a * d + 2.0f * b) * d + c);
    }
	public static final CubicBezierInterpolator DEFAULT = new CubicBezierInterpolator(0, 0, 0.58, 1.0);
	public static final CubicBezierInterpolator INTERPOLATOR = new CubicBezierInterpolator(0.23, 1.0, 0.32, 1.0);

	public static final CubicBezierInterpolator EASE_IN_OUT = new CubicBezierInterpolator(0.42, 0, 0.58, 1.0);
}
