/*
 * A fixed 60dp row for a title and a subtitle. When showDivider is set, it draws a bottom divider
 * that starts 20dp from the left edge.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.UiUtils;

public final class OptionalDividerLayout extends FrameLayout {
   public boolean showDivider;
   public TextView subtitleView;
   public TextView titleView;
   
   public OptionalDividerLayout(Context context) {
      super(context);
   }
   
   public final void onDraw(Canvas canvas) {
      if (this.showDivider) {
         float startX = (float)UiUtils.dp(20.0F);
         float bottomY = (float)(this.getMeasuredHeight() - 1);
         // Unlike the other divider layouts, this one sets no colour, so the line takes whatever
         // colour the shared paint last received.
         canvas.drawLine(startX, bottomY, (float)this.getMeasuredWidth(), bottomY, UiUtils.dividerPaint);
      }

   }
   
   public final void onMeasure(int widthSpec, int heightSpec) {
      widthSpec = android.view.View.MeasureSpec.getSize(widthSpec);
      // showDivider must be set before measuring for the extra pixel to be added.
      heightSpec = UiUtils.dp(60.0F);
      // One extra pixel leaves room for the divider line
      super.onMeasure(android.view.View.MeasureSpec.makeMeasureSpec(widthSpec, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(heightSpec + (this.showDivider ? 1 : 0), android.view.View.MeasureSpec.EXACTLY));
   }
}
