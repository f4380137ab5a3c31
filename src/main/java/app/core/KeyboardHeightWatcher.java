/*
 * Tracks the keyboard height for an anchor view and slides a SpinnerDialog's container up when the
 * keyboard would cover it. Two KeyboardLayoutListener instances call updateKeyboardHeight on each
 * global layout and each layout change. They are registered at construction if the view is already
 * attached, and AttachStateListener keeps them in step with attach and detach.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;

import app.theme.ActionRunnable;
import app.theme.SpinnerDialog;

public final class KeyboardHeightWatcher {
    public final View anchorView;
    public final ActionRunnable callback;
    public View contentView;
    public int keyboardHeight;
    public int lastHeight;
    public final KeyboardLayoutListener layoutListener;
    public final KeyboardLayoutListener globalLayoutListener;
    public final Rect visibleFrame = new Rect();

    public KeyboardHeightWatcher(View anchorView, ActionRunnable callback) {
        this.anchorView = anchorView;
        this.callback = callback;
        this.contentView = anchorView;
        this.layoutListener = new KeyboardLayoutListener(this);
        this.globalLayoutListener = new KeyboardLayoutListener(this);
        if (anchorView.isAttachedToWindow()) {
            View view = this.anchorView;
            view.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
            view.addOnLayoutChangeListener(this.layoutListener);
        }
        this.anchorView.addOnAttachStateChangeListener(new AttachStateListener(this, this.anchorView));
    }

    public final void updateKeyboardHeight() {
        View view = this.anchorView;
        Rect rect = this.visibleFrame;
        view.getWindowVisibleDisplayFrame(rect);
        View view2 = this.contentView;
        if (view2 == null) {
            view2 = view;
        }
        // This is the height hidden below the visible frame: a 2000 px content view with the
        // visible bottom at 1200 gives 800.
        int height = view2.getHeight() - rect.bottom;
        this.keyboardHeight = height;
        boolean changed = this.lastHeight != height;
        this.lastHeight = height;
        // Only a change in height moves the dialog, so repeated passes with the same value do
        // nothing.
        if (changed && this.callback != null) {
            SpinnerDialog spinnerDialog = this.callback.fragment;
            if (spinnerDialog.container != null) {
                boolean keyboardOpen = spinnerDialog.dismissHelper.keyboardHeight > UiUtils.statusBarHeight + UiUtils.dp(20.0f);
                int spaceBelow = UiUtils.displaySize.y - spinnerDialog.container.getBottom();
                float translation;
                // With the keyboard open and taller than the space under the container, the
                // current translation is saved in scale and the container rises by the overlap
                // plus 8 dp. For example, height 800, space 300 and 8 dp at 24 px give -524.
                // Otherwise the container returns to the saved translation.
                if (keyboardOpen && spaceBelow < height) {
                    spinnerDialog.scale = spinnerDialog.container.getTranslationY();
                    translation = -(UiUtils.dp(8.0f) + (height - spaceBelow));
                } else {
                    translation = spinnerDialog.scale;
                }
                spinnerDialog.container.animate().translationY(translation).setDuration(250).setInterpolator(SpinnerDialog.CUBIC_BEZIER).start();
            }
        }
    }
}
