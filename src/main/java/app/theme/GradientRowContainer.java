/*
 * A menu cell that builds one CellContainer row of height 53 that matches the parent's width. The
 * row has a divider paint shaded by a horizontal gradient, a pressed-state selector, and text in
 * the main text colour at 17 dp. After each measure it passes the measured width to setWidth on
 * the owning menu's cell at this cell's index.
 */
package app.theme;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import app.ui.BottomTextLayout;
import app.ui2.BaseCell;
import app.ui2.CellContainer;
import app.core.UiUtils;
import app.layout.AppUtils;

public final class GradientRowContainer extends BaseCell {
    
    public final BaseMenuLayout container;
    public final int index;
    
    /**
     * The gradient and the selector are both sized from the width this view reports at
     * construction time, and the divider and gradient flags start off.
     */
    public GradientRowContainer(BottomTextLayout container, Context context, int index) {
        super(context);
        this.container = container;
        this.index = index;
        int baseWidth = this.getWidth();
        CellContainer wrapper = new CellContainer(context);
        wrapper.dividerPaint = new Paint(1);
        wrapper.bounds = new RectF();
        TextPaint textPaint = new TextPaint(1);
        wrapper.textPaint = textPaint;
        wrapper.showDivider = false;
        wrapper.gradientEnabled = false;
        wrapper.width = baseWidth;
        // The colours run transparent, then divider colour, then transparent across the width.
        // CLAMP keeps points beyond either end at the transparent edge colour.
        int[] colors = new int[]{0, Theme.getColor("divider_view"), 0};
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        LinearGradient gradient = new LinearGradient(0.0f, 0.0f, (float) baseWidth, 0.0f, colors, (float[]) null, tileMode);
        wrapper.dividerPaint.setShader(gradient);
        (wrapper.ripple = UiUtils.createSelector(baseWidth, Theme.getColor("button_pressed"))).setCallback(wrapper);
        Paint paint = wrapper.dividerPaint;
        Paint.Style style = Paint.Style.FILL;
        paint.setStyle(style);
        int colorValue = Theme.getColor("main_text");
        textPaint.setColor(colorValue);
        float textSize = UiUtils.dp(17.0f);
        textPaint.setTextSize(textSize);
        boolean willNotDraw = false;
        wrapper.setWillNotDraw(willNotDraw);
        this.cell = wrapper;
        float height = 53.0F;
        // -1 is the MATCH_PARENT value, so the row fills the cell's width.
        int width = -1;
        addView(wrapper, AppUtils.createFrameSize(width, height));
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The container's cells array must already be assigned and have a slot at index, or this
        // throws during measuring.
        this.container.cells[this.index].setWidth(MeasureSpec.getSize(widthMeasureSpec));
    }
}
