/*
 * Keeps a KeyboardHeightWatcher's two layout listeners registered on its anchor view only while
 * that view is attached to a window: both are added on attach and removed on detach.
 */
package app.core;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final KeyboardHeightWatcher owner;
    public final boolean rootOnly;
    public final View view;

    public AttachStateListener(KeyboardHeightWatcher owner, View anchorView) {
        this.owner = owner;
        this.rootOnly = false;
        this.view = anchorView;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        if (this.rootOnly) {
            this.owner.contentView = view.getRootView();
        }
        View view2 = this.view;
        // Registers on the stored anchor view, not on the view passed in.
        view2.getViewTreeObserver().addOnGlobalLayoutListener(this.owner.globalLayoutListener);
        view2.addOnLayoutChangeListener(this.owner.layoutListener);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        View view2 = this.view;
        view2.getViewTreeObserver().removeOnGlobalLayoutListener(this.owner.globalLayoutListener);
        view2.removeOnLayoutChangeListener(this.owner.layoutListener);
    }
}
