package app.core;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Recomputes the keyboard height on every global layout pass and on every layout change of the
 * watched view.
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener, View.OnLayoutChangeListener {
    public final KeyboardHeightWatcher owner;

    public KeyboardLayoutListener(KeyboardHeightWatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        this.owner.updateKeyboardHeight();
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.owner.updateKeyboardHeight();
    }
}
