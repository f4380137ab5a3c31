/*
 * Single-line gray text row with a fixed 38dp height that takes the full width it is given. The
 * text color is reapplied from the theme each time it is attached.
 */
package app.ui2;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.theme.Theme;
import app.core.UiUtils;

public final class TextCell extends FrameLayout {

    public TextView textView;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // textView must be assigned before the view is attached to a window.
        textView.setTextColor(Theme.getColor("server_gray_text"));
    }

    @Override
    public final void onMeasure(int i, int i2) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(i), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(UiUtils.dp(38), MeasureSpec.EXACTLY));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public TextCell(Context context) {
        super(context);
    }
}
