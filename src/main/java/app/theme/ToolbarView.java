/*
 * A title bar that centres a title TextView and, once initMenuButton runs, shows a 56-by-56 button
 * at the left holding a MenuArrowDrawable. Its height is 56 dp, plus the status bar height when
 * occupyStatusBar is set. onLayout shifts children down by half that inset so they centre in the
 * area below the status bar. animateIcon starts the drawable's morph toward progress 1 (true) or
 * back to 0 (false), and the colour setters recolour the title and the icon lines.
 */
package app.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrito.connection.core.ApplicationLoader;

import app.core.UiUtils;
import app.layout.AppUtils;

public final class ToolbarView extends FrameLayout {
	
	public final TextView titleView;
	public ImageView backButton;
	public ActionCallback menuItemListener;
	public MenuArrowDrawable menuIcon;
	public boolean occupyStatusBar = true;
	
	public ToolbarView(Context context) {
		super(context);
		this.titleView = new TextView(context);
		
		Typeface typeface = Typeface.createFromAsset(ApplicationLoader.appContext.getAssets(), "fonts/rmedium.ttf");
		titleView.setTypeface(typeface);
		// Screens with density below 2.8 get a 20 dp title, and denser ones get 19 dp.
		float textSize = UiUtils.density < 2.8F ? 20.0F : 19.0F;
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		titleView.setTextColor(Theme.getColor("actionbar_title"));
		titleView.setGravity(Gravity.CENTER);
		addView(titleView, AppUtils.createFrame(-1, -1, Gravity.CENTER));
	}
	
	/**
	 * lastFrameTime ends up as the current time, so the drawable's next draw measures its delta
	 * from this call. Creating the drawable here keeps the call usable before initMenuButton.
	 */
	public final void animateIcon(boolean withBack) {
		if (this.menuIcon == null) {
			this.menuIcon = new MenuArrowDrawable();
		}
		MenuArrowDrawable menuArrowDrawable = this.menuIcon;
		// Butt caps are used while heading to progress 1, and round caps when returning to 0.
		Paint.Cap cap = withBack ? Paint.Cap.BUTT : Paint.Cap.ROUND;
		Paint paint = menuArrowDrawable.linePaint;
		if (paint != null) {
			paint.setStrokeCap(cap);
		}
		MenuArrowDrawable menuArrowDrawable2 = this.menuIcon;
		
		float targetProgress = 1.0f;
		if (!withBack) {
			targetProgress = 0.0f;
		}
		menuArrowDrawable2.lastFrameTime = 0L;
		float progress = menuArrowDrawable2.progress;
		// The rotation direction changes only at the end points: leaving 1 turns through -180
		// degrees, and leaving 0 through +180. A morph reversed midway keeps its current
		// direction.
		if (progress == 1.0f) {
			menuArrowDrawable2.reversed = true;
		} else if (progress == 0.0f) {
			menuArrowDrawable2.reversed = false;
		}
		menuArrowDrawable2.lastFrameTime = 0L;
		// animationTime is pre-charged with the part already covered. For example, going from 0.25
		// up to 1 starts at 50 of the drawable's 300 ms span, and going down from 0.75 also starts
		// at 50.
		menuArrowDrawable2.animationTime = progress < targetProgress ? (int) (progress * 200.0F) : (int) ((1.0F - progress) * 200.0F);
		menuArrowDrawable2.lastFrameTime = SystemClock.elapsedRealtime();
		menuArrowDrawable2.targetProgress = targetProgress;
		menuArrowDrawable2.invalidateSelf();
	}
	
	public ImageView getBackButton() {
		return this.backButton;
	}
	
	public ImageView getMenuDrawable() {
		return this.backButton;
	}
	
	public TextView getTitle() {
		return this.titleView;
	}
	
	/**
	 * The button and a fresh drawable are created only on the first call. Later calls reuse them
	 * and just reset rotation, image, ripple background and click listener.
	 */
	public final void initMenuButton() {
		if (this.backButton == null) {
			this.menuIcon = new MenuArrowDrawable();
			this.backButton = new ImageView(this.getContext());
			this.backButton.setScaleType(ImageView.ScaleType.CENTER);
			addView(this.backButton, AppUtils.createFrame(56, 56, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		}
		this.backButton.setRotation(0.0F);
		this.backButton.setImageDrawable(this.menuIcon);
		this.backButton.setBackgroundDrawable(UiUtils.createRipple(251658240, 1));
		this.backButton.setOnClickListener(new androidx.navigation.ViewClickListeners(this, 5));
	}
	
	public final void setColors(int titleColor, int iconColor) {
		this.titleView.setTextColor(titleColor);
		MenuArrowDrawable drawable = this.menuIcon;
		if (drawable != null) {
			drawable.linePaint.setColor(iconColor);
			drawable.invalidateSelf();
		}
	}
	
	@Override
	public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
		canvas.save();
		// Children are clipped to the bar's width and bottom, while the top edge moves against
		// translationY. For example, translationY -20 hides the top 20 pixels that slid above the
		// parent.
		canvas.clipRect(0.0F, -this.getTranslationY(), (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight());
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return result;
	}
	
	@Override
	public final void onLayout(boolean bl, int n, int n2, int n3, int n4) {
		if (this.titleView != null) {
			int left = (this.getMeasuredWidth() - this.titleView.getMeasuredWidth()) / 2;
			// The top offset is (height - title height + status inset) / 2, which centres the
			// title between the status bar and the bottom edge.
			int top = (this.getMeasuredHeight() - this.titleView.getMeasuredHeight() + (this.occupyStatusBar ? UiUtils.statusBarHeight : 0)) / 2;
			TextView textView = this.titleView;
			textView.layout(left, top, left + textView.getMeasuredWidth(), top + this.titleView.getMeasuredHeight());
		}
		if (this.backButton != null) {
			int top = (this.getMeasuredHeight() - this.backButton.getMeasuredHeight() + (this.occupyStatusBar ? UiUtils.statusBarHeight : 0)) / 2;
			ImageView imageView = this.backButton;
			imageView.layout(0, top, imageView.getMeasuredWidth(), top + this.backButton.getMeasuredHeight());
		}
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int available = MeasureSpec.getSize(widthMeasureSpec);
		// The bar's own size ignores the height spec: the width is the offered size, and the
		// height is 56 dp plus the optional status inset.
		int toolbarHeight = UiUtils.dp(56.0F) + (this.occupyStatusBar ? UiUtils.statusBarHeight : 0);
		this.setMeasuredDimension(available, toolbarHeight);
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View child = this.getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;
			int nextMeasureSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight() + UiUtils.statusBarHeight, MeasureSpec.EXACTLY);
			this.measureChildWithMargins(child, widthMeasureSpec, 0, nextMeasureSpec, 0);
		}
	}
	
	/**
	 * Takes effect on the next measure and layout; this setter does not request one.
	 */
	public void setOccupyStatusBar(boolean value) {
		this.occupyStatusBar = value;
	}
	
	public void setOnMenuItemClickListener(ActionCallback listener) {
		this.menuItemListener = listener;
	}
	
	public void setTitle(String text) {
		this.titleView.setText(text);
	}
	
	/**
	 * Unlike setColors, one colour is applied to both the title and the icon lines.
	 */
	public void setTitleColor(int color) {
		this.titleView.setTextColor(color);
		MenuArrowDrawable drawable = this.menuIcon;
		if (drawable != null) {
			drawable.linePaint.setColor(color);
			drawable.invalidateSelf();
		}
	}
}
