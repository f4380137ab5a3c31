package app.core;

import android.view.ViewTreeObserver;

/**
 * Recomputes the keyboard height on every global layout pass.
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final KeyboardHeightWatcher owner;

    public KeyboardLayoutListener(KeyboardHeightWatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        this.owner.updateKeyboardHeight();
    }
}
