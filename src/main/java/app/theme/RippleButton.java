/*
 * A hand-drawn rounded button. onDraw clips to a 6 dp rounded rectangle, fills it, centres the
 * text and paints a ripple selector on top. Touch handling records the press in pressedView,
 * updates the selector's state and hotspot, and runs the ClickCallback when a press is released
 * inside the bounds. A selector must be installed with setSelectorDrawable or setSelectorDrawable2
 * before the first draw or touch, because both paths use it without a null check. Height is always
 * 36 dp, while width follows the parent's size.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextPaint;
import android.util.StateSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;

import app.core.UiUtils;
import com.alrito.ui.MainActivity;

public final class RippleButton extends FrameLayout {
	
	public final Paint fillPaint = new Paint(1);
	public final Path clipPath = new Path();
	public final RectF bounds = new RectF();
	/**
	 * Eight values, an x and y radius for each of the four corners, all 6 dp.
	 */
	public final float[] radii;
	public final TextPaint textPaint = new TextPaint(1);
	public String text = "";
	public RippleDrawable selector;
	public ClickCallback clickListener;
	public RippleButton pressedView;
	
	public RippleButton(Context context) {
		super(context);
		float dp = UiUtils.dp(6.0f);
		this.radii = new float[]{dp, dp, dp, dp, dp, dp, dp, dp};
		fillPaint.setStrokeWidth(UiUtils.dp(1.0f));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Theme.getColor("dialog_button_background"));
		textPaint.setTextSize(UiUtils.dp(17.0f));
		setWillNotDraw(false);
	}
	
	/**
	 * Builds a ripple over a rounded-rect content drawable, with a mask of the same shape so the
	 * ripple stays inside the rounded corners. The single wildcard state makes rippleColor apply
	 * in every state.
	 */
	public static RippleDrawable createRippleDrawable(int borderRadius, int backgroundColor, int rippleColor) {
		ShapeDrawable content = new ShapeDrawable(new RoundRectShape(new float[]{(float) borderRadius, (float) borderRadius, (float) borderRadius, (float) borderRadius, (float) borderRadius, (float) borderRadius, (float) borderRadius, (float) borderRadius}, (RectF) null, (float[]) null));
		content.getPaint().setColor(backgroundColor);
		ShapeDrawable mask = new ShapeDrawable(new RoundRectShape(new float[]{(float) borderRadius, (float) borderRadius, (float) borderRadius, (float) borderRadius, (float) borderRadius, (float) borderRadius, (float) borderRadius, (float) borderRadius}, (RectF) null, (float[]) null));
		mask.getPaint().setColor(-1493172225);
		return new RippleDrawable(new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{rippleColor}), content, mask);
	}
	
	/**
	 * Asks for one extra state slot and fills it with state_pressed, giving the view's current
	 * states plus pressed.
	 */
	private int[] getDrawableStateForSelector() {
		int[] defaultState = onCreateDrawableState(1);
		defaultState[defaultState.length - 1] = android.R.attr.state_pressed;
		return defaultState;
	}
	
	/**
	 * A non-null pressedView means pressed: the selector gets the pressed state and its bounds are
	 * redrawn. Otherwise the selector is reset to no state. A missing or non-stateful selector is
	 * left untouched.
	 */
	public final void updateSelectorState() {
		Drawable current = this.selector;
		if (current != null && current.isStateful()) {
			if (pressedView != null) {
				current.setState(getDrawableStateForSelector());
				invalidateDrawable(this.selector);
			} else {
				current.setState(StateSet.NOTHING);
			}
		}
	}
	
	@Override
	public final void invalidateDrawable(Drawable drawable) {
		// Redraws for the selector are limited to its bounds; any other drawable takes the default
		// path.
		if (drawable == this.selector) {
			invalidate(drawable.getBounds());
		} else {
			super.invalidateDrawable(drawable);
		}
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path path = this.clipPath;
		path.reset();
		canvas.save();
		RectF rectF = this.bounds;
		// bounds is refreshed on every draw and is also what onTouchEvent tests touch points
		// against, so touches are judged against the last drawn size.
		rectF.set(0.0f, 0.0f, (float) getMeasuredWidth(), (float) getMeasuredHeight());
		path.addRoundRect(rectF, this.radii, Path.Direction.CCW);
		canvas.clipPath(path);
		canvas.drawPath(path, this.fillPaint);
		
		// Text is centred horizontally and vertically around its baseline
		TextPaint textPaint = this.textPaint;
		float textWidth = textPaint.measureText(this.text);
		int ceilTextWidth = (int) Math.ceil(textWidth);
		// Half the text height minus the descent places the glyphs' vertical centre on the
		// midline. For example, ascent -16 and descent 4 give (4 + 16) / 2 - 4 = 6, so y = height
		// / 2 + 6.
		float baseline = (textPaint.descent() - textPaint.ascent()) / 2.0f - textPaint.descent();
		float x = ((float) (getMeasuredWidth() - ceilTextWidth)) / 2.0f;
		float y = ((float) getMeasuredHeight()) / 2.0f + baseline;
		canvas.drawText(this.text, x, y, textPaint);
		
		Drawable drawable = this.selector;
		drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
		drawable.draw(canvas);
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The parent's height spec is ignored and height is forced to exactly 36 dp; the offered
		// width is taken as exact.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(UiUtils.dp(36.0f), MeasureSpec.EXACTLY));
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int actionMasked = event.getActionMasked();
		
		// A new press is only started while no press is being tracked
		if ((actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) && pressedView == null) {
			pressedView = this;
			selector.setHotspot(event.getX(), event.getY());
			this.updateSelectorState();
			return true;
		} else {
			RectF rectF = this.bounds;
			if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_POINTER_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
				// Leaving the bounds drops the
				// pressed look, and coming back restores it.
				if (actionMasked == MotionEvent.ACTION_MOVE || actionMasked == MotionEvent.ACTION_HOVER_MOVE) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					float x2 = (float) x;
					float y2 = (float) y;
					if (!rectF.contains(x2, y2)) {
						pressedView = null;
					} else {
						pressedView = this;
					}
					selector.setHotspot(x2, y2);
					this.updateSelectorState();
					return true;
				}
			} else {
				// A release or cancel always clears the press first. A release inside the bounds
				// then fires the callback, if set, and consumes the event; a cancel or a release
				// outside returns false.
				pressedView = null;
				selector.setHotspot(event.getX(), event.getY());
				this.updateSelectorState();
				int x3 = (int) event.getX();
				int y3 = (int) event.getY();
				if (actionMasked != MotionEvent.ACTION_CANCEL && rectF.contains((float) x3, (float) y3)) {
					ClickCallback clickListener = this.clickListener;
					if (clickListener != null) {
						String language = MainActivity.currentLanguage;
						clickListener.onClick();
					}
					return true;
				} else {
					return false;
				}
			}
		}
		// Other actions, and a down that arrives while a press is already tracked, are not
		// consumed.
		return false;
	}
	
	@Override
	public void setBackgroundColor(int color) {
		// Changes the fill drawn under the text, not the view's background drawable.
		fillPaint.setColor(color);
		invalidate();
	}
	
	public void setOnClick(ClickCallback listener) {
		this.clickListener = listener;
	}
	
	/**
	 * This gives transparent content with a coloured ripple, while setSelectorDrawable2 gives a
	 * coloured base with a zero ripple colour. Both register this view as the callback, so ripple
	 * frames reach invalidateDrawable.
	 */
	public void setSelectorDrawable(@ColorInt int rippleColor) {
		selector = createRippleDrawable(UiUtils.dp(6.0f), 0, rippleColor);
		selector.setCallback(this);
	}
	
	public void setSelectorDrawable2(@ColorInt int backgroundColor) {
		selector = createRippleDrawable(UiUtils.dp(6.0f), backgroundColor, 0);
		selector.setCallback(this);
	}
	
	public void setText(String text) {
		this.text = text;
		invalidate();
	}
	
	public void setTextColor(int color) {
		// There is no invalidate here, so the new colour shows on the next redraw.
		textPaint.setColor(color);
	}
	
	public void setTextSize(int size) {
		// size is in dp and is converted to pixels.
		textPaint.setTextSize(UiUtils.dp((float) size));
	}
}
