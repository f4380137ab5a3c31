/*
 * Panel showing a download or upload title with a gradient-tinted icon beside it, plus current and
 * total traffic lines below. Callers switch the icon's look with setActiveGradient and
 * resetToIdle, and both trigger a redraw. Layout has two modes chosen by
 * StringLocalizer.langChanged. In that mode the block is centered around the title, the icon sits
 * to its right, and the lines are right-aligned. Otherwise the first layout centers on the current
 * text's width, places the icon left of the title, and left-aligns the lines. Drawing copies the
 * icon into a buffer and masks a rotated gradient into it on each frame.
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
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.layout.AppUtils;
import app.theme.Theme;

import com.alrito.pro.R;

public final class TrafficStatsView extends FrameLayout {

  public final TextView titleView;
  public final TextView currentView;
  public final TextView totalView;
  /**
   * Both stops use the same theme color, so the icon starts in a flat idle tint.
   */
  public int[] gradientColors = {Theme.getColor("tabs_items"), Theme.getColor("tabs_items")};
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final RectF iconBounds = new RectF();
  /**
   * The same icon resource is used for both download and upload. isDownload only changes the
   * title.
   */
  public final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_up_dm);
  public boolean laidOut;

  public TrafficStatsView(Context context, boolean isDownload) {
    super(context);

    titleView = new TextView(context);
    titleView.setGravity(Gravity.LEFT);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
    titleView.setTypeface(UiUtils.getTypeface());
    titleView.setTextColor(Theme.getColor("state_text_header"));
    titleView.setText(isDownload ? StringLocalizer.getInstance().getString2(R.string.Download, "Download") : StringLocalizer.getInstance().getString2(R.string.Upload, "Upload"));
    addView(titleView, AppUtils.createFrameSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    currentView = new TextView(context);
    currentView.setText(String.format(StringLocalizer.getInstance().getString2(R.string.CurrentState, "CurrentState"), "0 bytes"));
    currentView.setTextColor(Theme.getColor("state_text"));
    currentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
    // Outside langChanged mode the lines span the parent width. In that mode they wrap their
    // content so they can be right-aligned.
    addView(currentView, AppUtils.createFrameSize(StringLocalizer.langChanged ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    totalView = new TextView(context);
    totalView.setText(String.format(StringLocalizer.getInstance().getString2(R.string.TotalState, "TotalState"), "0 byte"));
    totalView.setTextColor(Theme.getColor("state_text"));
    totalView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
    addView(totalView, AppUtils.createFrameSize(!StringLocalizer.langChanged ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    setWillNotDraw(false);
  }

  /**
   * The total line is left unchanged. Only the current line goes back to the zero text.
   */
  public final void resetToIdle() {
    gradientColors = new int[]{Theme.getColor("tabs_items"), Theme.getColor("tabs_items")};
    if (currentView != null) {
      currentView.setText(String.format(StringLocalizer.getInstance().getString2(R.string.CurrentState, "CurrentState"), "0 bytes"));
    }
    invalidate();
  }

  /**
   * These are the two fixed colors of a selected tab, in reverse order.
   */
  public final void setActiveGradient() {
    int[] gradientColors = new int[2];
    gradientColors[0] = 0xFF4D9DED;
    gradientColors[1] = 0xFFAA00FF;
    this.gradientColors = gradientColors;
    invalidate();
  }

  public final void refreshTextColors() {
    if (titleView != null) {
      titleView.setTextColor(Theme.getColor("state_text_header"));
    }
    if (currentView != null) {
      currentView.setTextColor(Theme.getColor("state_text"));
    }
    if (totalView != null) {
      totalView.setTextColor(Theme.getColor("state_text"));
    }
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (icon == null) {
      return;
    }
    // By default a 26dp icon ends 4dp before the title's left edge. In langChanged mode it starts
    // 2dp after the title's right edge.
    int left = titleView.getLeft() - UiUtils.dp(30);
    if (StringLocalizer.langChanged) {
      left = titleView.getRight() + UiUtils.dp(2);
    }

    int top = titleView.getTop() - UiUtils.dp(2);
    iconBounds.set(left, top, left + UiUtils.dp(26), top + UiUtils.dp(26));

    int[] colors = gradientColors;
    if (icon != null) {
      int width = icon.getWidth();
      int height = icon.getHeight();
      // A fresh buffer is created and recycled on every draw. The gradient uses stops at 0 and
      // 0.9, a -35 degree rotation and SRC_IN, so it appears only inside the icon's pixels.
      Bitmap buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas bitmapCanvas = new Canvas(buffer);
      bitmapCanvas.drawBitmap(icon, 0, 0, null);
      Paint paint = new Paint();
      LinearGradient gradient = new LinearGradient(0, 0, width, 0, colors, new float[]{0.0f, 0.9f}, Shader.TileMode.CLAMP);
      Matrix matrix = new Matrix();
      matrix.setRotate(-35.0f, width / 2.0f, height / 2.0f);
      gradient.setLocalMatrix(matrix);
      paint.setShader(gradient);
      paint.setAntiAlias(true);
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      bitmapCanvas.drawRect(0, 0, width, height, paint);
      canvas.drawBitmap(buffer, null, iconBounds, this.paint);
      try {
        bitmapCanvas.setBitmap(null);
      } catch (Exception ignored) {
      }
      buffer.recycle();
    }
  }

  @Override
  public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int width = right - left;
    int height = bottom - top;

    if (StringLocalizer.langChanged) {
      // The title plus 28dp of icon room is centered horizontally.
      int x = (width - titleView.getMeasuredWidth() - UiUtils.dp(28)) / 2;
      int y0 = height - (UiUtils.dp(4) + titleView.getMeasuredHeight()) - currentView.getMeasuredHeight();
      // Taking dp(n) as n px, with height 100, title 20, current 15 and total 15, this gives y0 =
      // 61 and y1 = 21. The title then spans 25–45, current 47–62 and total 63–78.
      int y1 = (y0 - (totalView.getMeasuredHeight() + UiUtils.dp(3))) / 2;
      titleView.layout(x, UiUtils.dp(4) + y1, titleView.getMeasuredWidth() + x, UiUtils.dp(4) + y1 + titleView.getMeasuredHeight());
      int y2 = UiUtils.dp(4) + titleView.getMeasuredHeight() + y1;
      // The current line's right edge sits 26dp past the title's right edge, and the total line is
      // right-aligned to the current line.
      int x2 = titleView.getRight() - this.currentView.getMeasuredWidth();
      currentView.layout(x2 + UiUtils.dp(26), UiUtils.dp(2) + y2, this.currentView.getMeasuredWidth() + x2 + UiUtils.dp(26), y2 + UiUtils.dp(2) + this.currentView.getMeasuredHeight());
      int y3 = y2 + currentView.getMeasuredHeight();
      int x3 = currentView.getRight() - totalView.getMeasuredWidth();
      totalView.layout(x3, UiUtils.dp(3) + y3, x3 + totalView.getMeasuredWidth(), y3 + UiUtils.dp(3) + totalView.getMeasuredHeight());
      return;
    }
    // This runs only on the first layout. Later passes outside langChanged mode leave the children
    // where they were.
    if (!laidOut) {
      CharSequence text = currentView.getText();
      // x centers the current text's measured width. For example, width 300 and a 120px text give
      // x = 90, with the title at 118 after its 28dp icon offset.
      int x = (width - ((int) Math.ceil(currentView.getPaint().measureText(text, 0, text.length())))) / 2;
      int y0 = height - (UiUtils.dp(4) + titleView.getMeasuredHeight()) - currentView.getMeasuredHeight();
      int y1 = (y0 - (totalView.getMeasuredHeight() + UiUtils.dp(3))) / 2;
      titleView.layout(x + UiUtils.dp(28), UiUtils.dp(4) + y1, x + UiUtils.dp(28) + titleView.getMeasuredWidth(), UiUtils.dp(4) + y1 + titleView.getMeasuredHeight());
      int y2 = UiUtils.dp(4) + titleView.getMeasuredHeight() + y1;
      currentView.layout(x, UiUtils.dp(2) + y2, currentView.getMeasuredWidth() + x, y2 + UiUtils.dp(2) + currentView.getMeasuredHeight());
      int y3 = y2 + currentView.getMeasuredHeight();
      totalView.layout(x, y3 + UiUtils.dp(3), x + totalView.getMeasuredWidth(), y3 + UiUtils.dp(3) + totalView.getMeasuredHeight());
    }
    laidOut = true;
  }
}
