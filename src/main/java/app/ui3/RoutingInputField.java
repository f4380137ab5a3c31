/*
 * Wraps an AnimatedEditLayout and owns the timing fields its outline animation reads and writes,
 * so focus, text and error changes all restart the same animation. The accessors forward to the
 * inner EditText and return an empty string or do nothing when a piece is missing.
 */
package app.ui3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import app.layout.AppUtils;

@SuppressLint("ViewConstructor")
public final class RoutingInputField extends FrameLayout {
    public final AnimatedEditLayout editLayout;
    /**
     * Starts at 1, so nothing animates until a focus change, an edit or setError resets it to 0.
     */
    public float progress = 1f; // for input animation
    public long lastFrameTime;
    public long elapsedTime;

    public String getEditText() {
        if (editLayout == null || editLayout.editText == null || editLayout.editText.getText() == null)
            return "";
        return editLayout.editText.getText().toString();
    }


    public void setHint(final String hint) {
        if (editLayout == null) return;
        editLayout.editText.setHint(hint);
    }

    public void setEditText(final String text) {
        if (editLayout == null || editLayout.editText == null) return;
        editLayout.editText.setText(text);
    }

    /**
     * The flag is set before the reset, so the next frame already blends toward the chosen color.
     * Passing the same value again still replays the transition from the current color.
     */
    public void setError(final boolean error) {
        if (editLayout == null) return;
        editLayout.hasError = error;
        editLayout.wrapper.progress = 0;
        editLayout.wrapper.lastFrameTime = System.currentTimeMillis();
        editLayout.wrapper.elapsedTime = 0;
        editLayout.invalidate();
    }

    @SuppressLint("RtlHardcoded")
    public RoutingInputField(Context context, boolean multiline, boolean autoError) {
        super(context);

        editLayout = new AnimatedEditLayout(this, context, multiline, autoError);

        addView(editLayout, AppUtils.createFrame(
                LayoutParams.MATCH_PARENT,
                multiline ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                (multiline ? Gravity.TOP : Gravity.CENTER) | Gravity.LEFT
        ));
    }
}
