/*
 * Layout that pins every TextView child to the lower-left corner. Every other child goes at its
 * left and top margins, at its measured size.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.UiUtils;
import app.theme.BaseMenuLayout;

/** Раскладка: TextView внизу слева, остальные виды по своим отступам */
public final class BottomTextLayout extends BaseMenuLayout {

    public BottomTextLayout(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child instanceof TextView) {
                // TextView — отступ 19dp слева и 10dp от нижнего края
                int left = UiUtils.dp(19.0F);
                // Bottom inset example: a 300px-tall layout, a 60px text view and dp(10) = 30px
                // give top = 300 - 60 - 30 = 210.
                int top = getMeasuredHeight() - child.getMeasuredHeight() - UiUtils.dp(10.0F);
                child.layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
            } else {
                // Остальные виды — по их заданным margin
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                // Non-TextView children need FrameLayout.LayoutParams or the cast throws. Right
                // and bottom margins and gravity play no part here.
                int vLeft   = lp.leftMargin;
                int vTop    = lp.topMargin;
                int vRight  = vLeft + child.getMeasuredWidth();
                int vBottom = vTop  + child.getMeasuredHeight();
                child.layout(vLeft, vTop, vRight, vBottom);
            }
        }
    }
}
