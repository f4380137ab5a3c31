/*
 * A fixed 80dp-tall container that shows text in its label child and draws divider lines along its
 * top and bottom edges in the theme's divider colour.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.UiUtils;

import app.theme.Theme;

public final class DividedTextLayout extends FrameLayout {
   public TextView label;

   public DividedTextLayout(Context context) {
      super(context);
   }

   public final void onDraw(Canvas canvas) {
      // The divider paint is shared with the other divider layouts, so it is recoloured on every
      // draw.
      UiUtils.dividerPaint.setColor(Theme.getColor("text_divider"));
      float width = (float)this.getMeasuredWidth();
      canvas.drawLine(0.0F, 1.0F, width, 1.0F, UiUtils.dividerPaint);
      float bottomY = (float)(this.getMeasuredHeight() - 1);
      canvas.drawLine(0.0F, bottomY, (float)this.getMeasuredWidth(), bottomY, UiUtils.dividerPaint);
   }

   public final void onMeasure(int widthSpec, int heightSpec) {
      widthSpec = android.view.View.MeasureSpec.getSize(widthSpec);
      heightSpec = UiUtils.dp(80.0F);
      // The parent's height request is ignored and the
      // height is always 80dp.
      super.onMeasure(android.view.View.MeasureSpec.makeMeasureSpec(widthSpec, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(heightSpec, android.view.View.MeasureSpec.EXACTLY));
   }

   public void setText(String text) {
      this.label.setText(text);
      // FrameLayout skips onDraw by default, so the dividers only appear after setText has enabled
      // drawing.
      this.setWillNotDraw(false);
   }
}
