package androidx.activity;

import android.widget.TextView;

import app.core.StringLocalizer;

/**
 * Shared text setter of the premium screen.
 */
public abstract class c_2 {

    /**
     * Sets the localized string key (resId is the resource used when the key has no translation).
     */
    public static void a(String key, int resId, TextView textView) {
        textView.setText(StringLocalizer.getInstance().getString2(resId, key));
    }
}
