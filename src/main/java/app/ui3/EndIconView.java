/*
 * Draws a 34 dp icon at the left edge, or at the right edge when the language flag is set,
 * vertically centered in the space above anchorView; anchorView and iconDrawable must be set
 * before drawing.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.StringLocalizer;
import app.core.UiUtils;

public final class EndIconView extends FrameLayout {

    public TextView primaryText, anchorView;
    public Drawable iconDrawable;

    public EndIconView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int x = StringLocalizer.langChanged ? getMeasuredWidth() - UiUtils.dp(34) : 0;
        int y = (anchorView.getTop() - UiUtils.dp(34)) / 2;
        this.iconDrawable.setBounds(x, y, x + UiUtils.dp(34), y + UiUtils.dp(34));
        this.iconDrawable.draw(canvas);
    }

}
