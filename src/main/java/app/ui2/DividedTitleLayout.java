/*
 * A fixed 50dp-tall row with a title and a subtitle. It can draw a full-width divider at its top
 * edge, its bottom edge, or both, chosen by the two flags that onDraw reads.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.UiUtils;

import app.theme.Theme;

public final class DividedTitleLayout extends FrameLayout {
   public boolean showTopDivider;
   public boolean showBottomDivider;
   public TextView titleView;
   public TextView subtitleView;

   public DividedTitleLayout(Context context) {
      super(context);
   }

   public final void setTitle(String title) {
      this.titleView.setText(title);
      // Setting a title switches the row to a bottom divider only.
      this.showTopDivider = false;
      this.showBottomDivider = true;
      this.setWillNotDraw(true);
   }

   public final void onDraw(Canvas canvas) {
      UiUtils.dividerPaint.setColor(Theme.getColor("text_divider"));
      float startX;
      float lineY;
      // The top line sits at y = 1 and the bottom line at the measured height − 1, so both stay
      // inside the view's bounds.
      if (this.showTopDivider) {
         startX = 0.0F;
         lineY = 1.0F;
         float width = (float)this.getMeasuredWidth();
         canvas.drawLine(startX, lineY, width, 1.0F, UiUtils.dividerPaint);
      }

      if (this.showBottomDivider) {
         startX = 0.0F;
         lineY = (float)(this.getMeasuredHeight() - 1);
         float width = (float)this.getMeasuredWidth();
         canvas.drawLine(startX, lineY, width, lineY, UiUtils.dividerPaint);
      }

   }

   public final void onMeasure(int widthSpec, int heightSpec) {
      widthSpec = MeasureSpec.getSize(widthSpec);
      heightSpec = UiUtils.dp(50.0F);
      // The width follows the parent's size and the height is fixed at 50dp; both incoming spec
      // modes are ignored.
      super.onMeasure(MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY));
   }
}
