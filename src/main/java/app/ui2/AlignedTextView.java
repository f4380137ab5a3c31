/*
 * Draws one line of text from a single-line StaticLayout, centred vertically and placed at the
 * left edge, or at the right edge when StringLocalizer.langChanged is set. setText measures the
 * text with textPaint and rebuilds textLayout at exactly that width, and onDraw then positions it.
 * textPaint must be assigned before setText is called.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import app.core.StringLocalizer;
import app.core.UiUtils;

public final class AlignedTextView extends View {
   public CharSequence text;
   public StaticLayout textLayout;
   public TextPaint textPaint;

   public AlignedTextView(Context context) {
      super(context);
   }

   public final void onDraw(Canvas canvas) {
      float offsetX = 0.0F;
      super.onDraw(canvas);
      StaticLayout layout = this.textLayout;
      if (layout != null) {
         canvas.save();
         // Integer division centres the layout vertically; for example, a height of 87 and a
         // layout of 50 give offsetY 18.
         int offsetY = (this.getMeasuredHeight() - layout.getHeight()) / 2;
         boolean langChanged = StringLocalizer.langChanged;
         if (langChanged) {
            TextPaint paint = this.textPaint;
            CharSequence currentText = this.text;
            // For right alignment, the text's rounded-up width is subtracted from the view width;
            // for example, 300 − ceil(120.4) gives an offsetX of 179.
            int textWidth = (int)Math.ceil((double)paint.measureText(currentText, 0, currentText.length()));
            textWidth = this.getMeasuredWidth() - textWidth;
            offsetX = (float)textWidth;
         }

         float translateY = (float)offsetY;
         canvas.translate(offsetX, translateY);
         this.textLayout.draw(canvas);
         canvas.restore();
      }

   }

   public final void onMeasure(int widthSpec, int heightSpec) {
      widthSpec = MeasureSpec.getSize(widthSpec);
      heightSpec = UiUtils.dp(29.0F);
      // The view can be at most 29dp tall.
      heightSpec = MeasureSpec.getSize(heightSpec);
      // The width is forced to the parent's size whatever its mode, and View's default measuring
      // gives the full AT_MOST size as the height.
      super.onMeasure(MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.AT_MOST));
   }

   public void setText(CharSequence value) {
      this.text = value;
      TextPaint paint = this.textPaint;
      int length = value.length();
      // Laying the text out at its own measured width keeps it on one line without wrapping.
      int width = (int)Math.ceil((double)paint.measureText(value, 0, length));
      CharSequence currentText = this.text;
      this.textLayout = StaticLayout.Builder.obtain(currentText, 0, currentText.length(), paint, width).setEllipsizedWidth(width).setMaxLines(1).setHyphenationFrequency(0).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
      this.invalidate();
   }
}
