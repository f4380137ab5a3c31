/*
 * Single tab cell that draws everything itself: a gradient-tinted icon, a centered label below it,
 * and an arrow under the selected tab. Its color transition is driven from onDraw.
 * TabBarView.refreshTabs restarts it by zeroing animFraction and elapsedTime, and each frame then
 * advances the animation and calls invalidate until the interpolated fraction reaches 1.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import app.core.UiUtils;
import app.theme.Theme;

import com.alrito.pro.R;

public final class RouteAdapter extends LinearLayout {

  public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  public final String label;
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Bitmap icon;
  public final Drawable arrowIcon;
  public final int index;
  /**
   * Progress from currentColor to the state color. Starting at 1 means no transition runs until a
   * caller resets it to 0.
   */
  public float animFraction = 1;
  public final int labelWidth;
  public int currentColor;
  public int[] gradientColors;
  public final Rect bounds = new Rect();
  public long lastTime;
  public long elapsedTime;
  public boolean selected;

  /**
   * scaleType is stored as index, which TabBarView matches against selectedIndex. If the image
   * cannot be decoded, icon is null and onDraw skips it.
   */
  public RouteAdapter(Context context, String title, int scaleType, int imageResId, boolean isSelected) {
    super(context);
    setOrientation(LinearLayout.VERTICAL);
    selected = isSelected;
    index = scaleType;
    // mutate() gives this view its own drawable state, so the color filter does not tint other
    // drawables loaded from the same resource.
    arrowIcon = AppCompatResources.getDrawable(context, R.drawable.ic_arrow_selected).mutate();
    arrowIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor("tab_selected_items"), PorterDuff.Mode.MULTIPLY));
    textPaint.setTextSize(UiUtils.dp(13));
    textPaint.setColor(Theme.getColor(isSelected ? "tab_selected_items" : "tabs_items"));
    textPaint.setTypeface(UiUtils.getTypeface());
    icon = BitmapFactory.decodeResource(getResources(), imageResId);
    int[] gradients = new int[2];
    if (isSelected) {
      gradients[0] = 0xFFAA00FF;
      gradients[1] = 0xFF4D9DED;
    } else {
      gradients[0] = Theme.getColor("tabs_items");
      gradients[1] = Theme.getColor("tabs_items");
    }
    gradientColors = gradients;
    label = title;
    // The reserved width comes from the fixed word "Premium", not from label, so it does not
    // depend on the title. onMeasure adds 40dp to it.
    labelWidth = (int) Math.ceil(textPaint.measureText("Premium"));
    currentColor = Theme.getColor(isSelected ? "tab_selected_items" : "tabs_items");
    setWillNotDraw(false);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    float h = textPaint.descent() - textPaint.ascent();
    int w = (int) Math.ceil(textPaint.measureText(label));
    // Icons are 26dp on screens with density below 2.8 and 24dp otherwise.
    int imgSize = UiUtils.density < 2.8f ? 26 : 24;
    int top = UiUtils.dp(18);
    int x = (getMeasuredWidth() - UiUtils.dp(imgSize)) / 2;
    int color = selected ? Theme.getColor("tab_selected_items") : Theme.getColor("tabs_items");
    // With animFraction 0.25, the label is 75% currentColor and 25% the new state color.
    textPaint.setColor(ColorUtils.blendARGB(currentColor, color, animFraction));

    if (icon != null) {
      int endX = x + UiUtils.dp(imgSize);
      int endY = top + UiUtils.dp(imgSize);
      bounds.set(x, top, endX, endY);
      int[] colors = gradientColors;
      if (icon != null) {
        int width = icon.getWidth();
        int height = icon.getHeight();
        // The icon is copied into a fresh buffer on every frame so it can be tinted without
        // changing icon itself.
        Bitmap buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(buffer);
        bitmapCanvas.drawBitmap(icon, 0, 0, null);
        Paint paint = new Paint();
        // The colors run from stop 0 to 0.9 of the width and clamp past that. The rotation of -35
        // degrees about the center makes the gradient diagonal.
        LinearGradient gradient = new LinearGradient(0, 0, width, 0, colors, new float[]{0.0f, 0.9f}, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setRotate(-35.0f, width / 2.0f, height / 2.0f);
        gradient.setLocalMatrix(matrix);
        paint.setShader(gradient);
        paint.setAntiAlias(true);
        // SRC_IN keeps the gradient only where icon pixels exist, using their alpha, which turns
        // the icon into a gradient silhouette.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        bitmapCanvas.drawRect(0, 0, width, height, paint);
        canvas.drawBitmap(buffer, null, bounds, this.paint);
        try {
          bitmapCanvas.setBitmap(null);
        } catch (Exception ex) {}
        buffer.recycle();
      }
    }
    // The baseline goes one text height below the icon's bottom edge. For example, 18dp plus a
    // 24dp icon plus a 17px text height.
    h += top + UiUtils.dp(imgSize);
    canvas.drawText(label, (getMeasuredWidth() - w) / 2.0f, h, textPaint);

    if (selected) {
      int arrowWidth = UiUtils.dp(47);
      int arrowHeight = UiUtils.dp(5);
      int arrowX = (getMeasuredWidth() - arrowWidth) / 2;
      int arrowY = getMeasuredHeight() - arrowHeight - UiUtils.dp(9);
      arrowIcon.setBounds(arrowX, arrowY, arrowX + arrowWidth, arrowY + arrowHeight);
      arrowIcon.draw(canvas);
    }

    // Once the transition is done, the start color snaps to the current state, so the next restart
    // blends from the color now shown.
    if (animFraction == 1) {
      currentColor = selected ? Theme.getColor("tab_selected_items") : Theme.getColor("tabs_items");
    } else {
      long now = System.currentTimeMillis();
      long delta = Math.abs(lastTime - now);
      // Each frame advances at most 17ms, so a long pause between frames cannot skip most of the
      // 100ms transition.
      if (delta > 17L) {
        delta = 17L;
      }
      elapsedTime += delta;
      if (elapsedTime > 100L) {
        elapsedTime = 100L;
      }
      lastTime = now;
      if (animFraction != 1) {
        // At 50ms elapsed, the fraction is the interpolator's value at 0.5.
        animFraction = UiUtils.interpolator.getInterpolation(elapsedTime / 100.0f);
      }
      invalidate();
    }
  }

  @Override
  public final void onMeasure(int widthSpec, int heightSpec) {
    // The width is forced to 40dp plus the "Premium" width, whatever the parent offers.
    int width = MeasureSpec.getSize(UiUtils.dp(40) + labelWidth);
    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY));
  }
}
