/*
 * Builds a themed text field that draws its own rounded outline and animates the outline color.
 * The owning RoutingInputField holds the shared timing state (progress, lastFrameTime,
 * elapsedTime). Focus changes, setError and the empty-text watcher reset that state to zero.
 * onDraw then advances progress toward 1 frame by frame, blending the stroke toward the error,
 * focused or idle color and invalidating until the animation ends.
 */
package app.ui3;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.snackbar.CursorColorFilters;

import app.core.UiUtils;
import app.theme.Theme;
import app.layout.AppUtils;

public final class AnimatedEditLayout extends FrameLayout {
    public final EditText editText;
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clipPath = new Path();
    /**
     * Color drawn on the last frame. Each frame blends from it, so a restarted animation starts
     * from whatever color is already on screen.
     */
    public int strokeColor;
    /**
     * When true, onDraw blends toward the fixed error color instead of the focus-dependent one; it
     * is set by setError and by the empty-text watcher.
     */
    public boolean hasError;
    public final RoutingInputField wrapper;

    public AnimatedEditLayout(RoutingInputField wrapper, Context context, boolean multiline, boolean autoError) {
        super(context);

        this.wrapper = wrapper;
        strokePaint.setColor(strokeColor = Theme.getColor("dialog_edit_stroke"));
        strokePaint.setStrokeWidth(UiUtils.dp(2f));
        strokePaint.setStyle(Paint.Style.STROKE);

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setHintTextColor(Theme.getColor("server_search_hint"));
        editText.setTextColor(Theme.getColor("main_text"));
        editText.setHighlightColor(Theme.getColor("dialog_route_apply_background"));

        // The cursor and selection-handle getters and setters exist only from API 29. Any
        // exception, such as a null drawable, stops the remaining tinting and leaves those handles
        // at their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Drawable cursor = editText.getTextCursorDrawable();
                CursorColorFilters.blendMode();
                cursor.setColorFilter(CursorColorFilters.colorFilter(Theme.getColor("dialog_route_apply_background"), BlendMode.SRC_IN));
                editText.setTextCursorDrawable(cursor);

                Drawable cursorLeft = editText.getTextSelectHandleLeft();
                CursorColorFilters.blendMode();
                cursorLeft.setColorFilter(CursorColorFilters.colorFilter(Theme.getColor("dialog_route_apply_background"), BlendMode.SRC_IN));
                editText.setTextSelectHandleLeft(cursorLeft);

                Drawable cursorCenter = editText.getTextSelectHandle();
                CursorColorFilters.blendMode();
                cursorCenter.setColorFilter(CursorColorFilters.colorFilter(Theme.getColor("dialog_route_apply_background"), BlendMode.SRC_IN));
                editText.setTextSelectHandle(cursorCenter);

                Drawable cursorRight = editText.getTextSelectHandleRight();
                CursorColorFilters.blendMode();
                cursorRight.setColorFilter(CursorColorFilters.colorFilter(Theme.getColor("dialog_route_apply_background"), BlendMode.SRC_IN));
                editText.setTextSelectHandleRight(cursorRight);
            } catch (Exception ignored) {}
        }

        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editText.setWillNotDraw(false);
        editText.setGravity(multiline ? Gravity.TOP : Gravity.CENTER);
        // Restarts the stroke animation both on gaining and on losing focus.
        editText.setOnFocusChangeListener(new FocusResetListener(this));
        // Only with autoError does an empty field get marked as an error on each edit.
        if (autoError) {
            editText.addTextChangedListener(new SearchTextWatcher(this, 0));
        }

        if (multiline) {
            editText.setPadding(UiUtils.dp(10f), UiUtils.dp(10f), UiUtils.dp(10f), 0);
        }

        addView(editText, AppUtils.createFrame(
                LayoutParams.MATCH_PARENT,
                multiline ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                multiline ? Gravity.TOP : Gravity.LEFT | Gravity.CENTER_VERTICAL
        ));

        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int height = getMeasuredHeight();

        clipPath.reset();
        // The outline uses the full view bounds, and the 2 dp stroke is centered on the clip edge,
        // so only its inner 1 dp stays visible after clipping.
        clipPath.addRoundRect(0, 0, getWidth(), height,
                UiUtils.dp(10f), UiUtils.dp(10f), Path.Direction.CW);
        clipPath.close();

        canvas.clipPath(clipPath);

        // Example: progress 0 keeps the previous frame's color, and progress 1 lands exactly on
        // the target. Focus is rechecked every frame, so the target follows the current focus
        // state.
        int strokeColor = hasError ?
                ColorUtils.blendARGB(this.strokeColor, 0xFFFF7272, wrapper.progress) :
                ColorUtils.blendARGB(this.strokeColor,
                        (editText.isFocused() ?
                                0xFF6294FF :
                                Theme.getColor("dialog_edit_stroke")),
                        wrapper.progress);

        this.strokeColor = strokeColor;
        this.strokePaint.setColor(strokeColor);
        canvas.drawPath(clipPath, strokePaint);

        if (wrapper.progress != 1f) {
            long time = System.currentTimeMillis();
            // Each frame advances the clock by at most 17 ms, so a long pause or the first frame
            // after a reset cannot skip ahead, and the full 500 ms takes at least 30 frames.
            // Capping elapsedTime at 500 keeps the interpolator input at or below 1.
            long dt = Math.abs(wrapper.lastFrameTime - time);
            if (dt > 17) dt = 17;
            wrapper.elapsedTime += dt;
            if (wrapper.elapsedTime > 500) wrapper.elapsedTime = 500;
            wrapper.lastFrameTime = time;

            if (wrapper.progress != 1f)
                wrapper.progress = UiUtils.interpolator.getInterpolation(wrapper.elapsedTime / (float) 500);
            // Redrawing continues until the interpolator returns exactly 1f.
            invalidate();
        }
    }
}
