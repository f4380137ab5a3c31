package com.google.android.material.snackbar;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;

/**
 * Color filters of the edit field's cursor and handles, kept apart from the callers for API 29.
 */
public abstract class CursorColorFilters {

    /**
     * The blend mode the handles are tinted with: the color replaces theirs where they are drawn.
     */
    public static BlendMode blendMode() {
        return BlendMode.SRC_IN;
    }

    /**
     * BlendModeColorFilter exists from API 29; callers must check the level before calling either
     * method.
     */
    public static ColorFilter colorFilter(int color, BlendMode mode) {
        return new BlendModeColorFilter(color, mode);
    }
}
