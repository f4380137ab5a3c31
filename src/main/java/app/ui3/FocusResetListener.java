/*
 * Restarts the owning field's 500 ms outline animation whenever the edit text gains or loses
 * focus, so the stroke eases toward the new state's color.
 */
package app.ui3;

import android.view.View;

public final class FocusResetListener implements View.OnFocusChangeListener {
    public final AnimatedEditLayout editor;
    public FocusResetListener(AnimatedEditLayout editor) {
        this.editor = editor;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.editor.wrapper.progress = 0;
        this.editor.wrapper.lastFrameTime = System.currentTimeMillis();
        this.editor.wrapper.elapsedTime = 0;
        this.editor.invalidate();
    }
}
