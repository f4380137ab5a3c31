/*
 * Reacts to text edits in one of two ways, chosen by mode. Mode 0 expects an AnimatedEditLayout
 * and, after each change, flags an empty field as an error and restarts its outline animation. Any
 * other mode expects a SearchBar and filters on every change unless its focused flag asks to skip
 * one. A layout that does not match the mode fails its cast at the first edit.
 */
package app.ui3;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.FrameLayout;

import app.ui.SearchBar;

public final class SearchTextWatcher implements TextWatcher {
    public final FrameLayout layout;
    public final int mode;
    public SearchTextWatcher(FrameLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    private void handleEditable(Editable s) {}

    @Override
    public void afterTextChanged(Editable s) {
        switch (this.mode) {
            case 0 -> {
                AnimatedEditLayout l = (AnimatedEditLayout) layout;
                // Whitespace counts as content; only zero length marks an error.
                l.hasError = TextUtils.isEmpty(l.editText.getText().toString());
                l.wrapper.progress = 0;
                l.wrapper.lastFrameTime = System.currentTimeMillis();
                l.wrapper.elapsedTime = 0;
                l.invalidate();
            }
        }
    }

    private void handleAfterText(CharSequence s, int start, int count, int after) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private void handleTextChange(CharSequence s, int start, int before, int count) {}

    private void handleBeforeText(CharSequence s, int start, int before, int count) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.mode) {
            case 0 -> {
            }
            default -> {
                SearchBar bar = (SearchBar) layout;
                // a programmatic text change sets this flag to suppress one search
                if (bar.focused) {
                    bar.focused = false;
                } else {
                    bar.applyFilter(s.toString());
                }
            }
        }
    }
}
