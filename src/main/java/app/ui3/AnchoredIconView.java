/*
 * Draws one 34 dp icon at 30 dp from the top, beside a title view the caller supplies;
 * iconDrawable and titleView must be set before the first draw.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.StringLocalizer;
import app.core.UiUtils;

public final class AnchoredIconView extends FrameLayout {

    public Drawable iconDrawable;
    public TextView titleView;
    public Delegate delegate;

    public AnchoredIconView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // With the flag set, the icon starts 8 dp past the title's right edge. Otherwise it starts
        // 38 dp before the title's left edge, so the 34 dp icon ends 4 dp short of the title.
        int x = StringLocalizer.langChanged ? titleView.getRight() + UiUtils.dp(8) : titleView.getLeft() - UiUtils.dp(38);
        final int y = UiUtils.dp(30);
        iconDrawable.setBounds(x, y, x + UiUtils.dp(34), y + UiUtils.dp(34));
        iconDrawable.draw(canvas);
    }


    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

}
