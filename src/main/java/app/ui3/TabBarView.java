/*
 * Rounded background bar that owns a list of RouteAdapter tabs and drives their selection.
 * refreshTabs marks the tab whose index equals selectedIndex as selected, gives each tab its
 * gradient, and restarts every tab's color transition. bounds, paint and tabs are not created here
 * and must be set before drawing or selection calls.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.core.UiUtils;
import app.theme.Theme;

public final class TabBarView extends FrameLayout {

  public RectF bounds;
  public Paint paint;
  public ArrayList tabs;
  public OnTabSelectedListener listener;
  public int selectedIndex;
  public long lastUpdateTime;

  @Override
  public final void onDraw(Canvas canvas) {
    // The view switches itself to a software layer on first draw, and later draws keep it.
    if (getLayerType() != LAYER_TYPE_SOFTWARE) {
      setLayerType(LAYER_TYPE_SOFTWARE, paint);
    }
    // The rounded rect is inset 20dp horizontally and 9dp vertically, with a 14dp corner radius.
    bounds.set(UiUtils.dp(20.0f), UiUtils.dp(9.0f), getMeasuredWidth() - UiUtils.dp(20.0f), getMeasuredHeight() - UiUtils.dp(9.0f));
    canvas.drawRoundRect(bounds, UiUtils.dp(14), UiUtils.dp(14), paint);
    super.onDraw(canvas);
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The height is always 85dp, and the width takes the parent's size.
    super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(UiUtils.dp(85.0f), MeasureSpec.EXACTLY));
  }

  public final void updateSelection() {
    for (int i = 0; i < tabs.size(); i++) {
      RouteAdapter tabItem = (RouteAdapter) tabs.get(i);
      // Each pass sets selectedIndex to 1 and calls refreshTabs. refreshTabs then overwrites
      // selected from index, so a tab whose index is 1 ends up selected whatever its position.
      selectedIndex = 1;

      tabItem.selected = i == 1;

      refreshTabs();

    }
  }

  public final void refreshTabs() {
    for (int i = 0; i < tabs.size(); i++) {
      RouteAdapter tabItem = (RouteAdapter) tabs.get(i);
      tabItem.selected = tabItem.index == selectedIndex;
      // Zeroing fraction and elapsed time and stamping now makes each tab's onDraw animate from
      // its currentColor again.
      tabItem.animFraction = 0;
      tabItem.lastTime = System.currentTimeMillis();
      tabItem.elapsedTime = 0;
      if (tabItem.selected) {
        tabItem.gradientColors = new int[]{0xFFAA00FF, 0xFF4D9DED};
      } else {
        tabItem.gradientColors = new int[]{Theme.getColor("tabs_items"), Theme.getColor("tabs_items")};
      }
      tabItem.invalidate();
    }
  }

  public void setOnItemTabSelected(OnTabSelectedListener listener) {
    this.listener = listener;
  }

  public TabBarView(Context context) {
    super(context);
  }
}
