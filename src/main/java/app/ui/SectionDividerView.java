/*
 * Helper header row for the app manager list: a FrameLayout holding helperText that is always 80dp
 * tall and draws a divider line along its top and bottom edges.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.UiUtils;
import app.theme.Theme;

public final class SectionDividerView extends FrameLayout {
    public TextView helperText;

    public SectionDividerView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The shared dividerPaint is recolored on every draw so it follows the current theme, and
        // the lines sit 1px inside the top and bottom edges.
        UiUtils.dividerPaint.setColor(Theme.getColor("text_divider"));
        canvas.drawLine(0, 1, getMeasuredWidth(), 1, UiUtils.dividerPaint);
        canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, UiUtils.dividerPaint);
    }

    /**
     * Keeps the parent's width as an exact size and fixes the height at 80dp, so the helper text
     * cannot make the row taller.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(UiUtils.dp(80), View.MeasureSpec.EXACTLY)
        );
    }
}
