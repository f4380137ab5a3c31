/*
 * A TextView whose touch ripple always follows its text color.
 */
package app.theme;

import android.content.Context;
import android.widget.TextView;

import app.core.UiUtils;

public final class ColoredTextView extends TextView {
    public final int type;

    public ColoredTextView(Context context, int i) {
        super(context);
        this.type = i;
    }

    /**
     * Every type takes the same path: the text color is set, then the background is replaced by a
     * ripple from UiUtils.createColoredRipple in that same color.
     */
    public final void setTextColor(int i) {
        switch (this.type) {
            case 0:
                super.setTextColor(i);
                setBackgroundDrawable(UiUtils.createColoredRipple(i));
                return;
            default:
                super.setTextColor(i);
                setBackgroundDrawable(UiUtils.createColoredRipple(i));
                return;
        }
    }
}
