/*
 * Draws optional full-width divider lines at the top and bottom edges of a title and subtitle
 * container, in the theme's divider colour. It has no measuring rules of its own, so FrameLayout's
 * normal sizing applies.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.UiUtils;

import app.theme.Theme;

public final class DividerFrameLayout extends FrameLayout {
   public boolean showBottomDivider;
   public boolean showTopDivider;
   public TextView subtitleView;
   public TextView titleView;
   
   public DividerFrameLayout(Context context) {
      super(context);
   }

   public final void onDraw(Canvas canvas) {
      // The paint is shared with the other divider layouts, so it is recoloured on each draw.
      UiUtils.dividerPaint.setColor(Theme.getColor("text_divider"));
      float startX;
      if (this.showTopDivider) {
         startX = 0.0F;
         float lineY = 1.0F;
         float width = (float)this.getMeasuredWidth();
         canvas.drawLine(startX, lineY, width, 1.0F, UiUtils.dividerPaint);
      }

      if (this.showBottomDivider) {
         startX = 0.0F;
         float lineY = (float)(this.getMeasuredHeight() - 1);
         float width = (float)this.getMeasuredWidth();
         canvas.drawLine(startX, lineY, width, lineY, UiUtils.dividerPaint);
      }

   }

}
