/*
 * Frame that draws a 34dp icon in the space above anchorView and sizes its width to a fixed text
 * plus room for that icon. The icon sits on the left, or on the right when
 * StringLocalizer.langChanged is set.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.StringLocalizer;
import app.core.UiUtils;

public final class QuickConnectView extends FrameLayout {

    public TextView labelView;
    public TextView anchorView;

    public Drawable icon;

    @Override
    public final void onDraw(Canvas canvas) {
        int left = 0;
        if (StringLocalizer.langChanged) {
            left = getMeasuredWidth() - UiUtils.dp(34);
        }
        // The icon is centered vertically in the strip above anchorView; an anchor top of 50dp
        // gives a top of (50 - 34) / 2 = 8dp.
        int top = (anchorView.getTop() - UiUtils.dp(34)) / 2;
        int right = left + UiUtils.dp(34);
        int bottom = top + UiUtils.dp(34);

        Drawable icon = this.icon;
        icon.setBounds(left, top, right, bottom);
        icon.draw(canvas);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Width is the text's measured width plus 38dp; height is left unspecified so that the
            // children decide it.
            int width = (int) Math.ceil(labelView.getPaint().measureText("Feeling lucky?")) + UiUtils.dp(38);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable ignored) {
            int width = UiUtils.dp(UiUtils.density < 2.8f ? 155 : 140);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public QuickConnectView(Context context) {
        super(context);
    }
}
