/*
 * A ColorDrawable with a fixed colour that redraws the SpinnerDialog it belongs to whenever its
 * alpha changes. Fading this drawable through setAlpha therefore repaints the dialog at each step.
 */
package app.theme;

import android.graphics.drawable.ColorDrawable;

public final class InvalidateColorDrawable extends ColorDrawable {

    public final SpinnerDialog fragment;

    public InvalidateColorDrawable(SpinnerDialog spinnerDialog) {
        super(-16777216);
        this.fragment = spinnerDialog;
    }

    @Override // android.graphics.drawable.ColorDrawable, android.graphics.drawable.Drawable
    public final void setAlpha(int i) {
        super.setAlpha(i);
        // The dialog is invalidated after the super call, so the next draw uses the new alpha.
        this.fragment.invalidate();
    }
}
