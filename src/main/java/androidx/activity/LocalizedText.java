package androidx.activity;

import android.widget.TextView;

import app.core.StringLocalizer;

/**
 * Shared text setter of the premium screen.
 */
public abstract class LocalizedText {

    /**
     * Sets the localized string key (resId is the resource used when the key has no translation).
     */
    public static void setText(String key, int resId, TextView textView) {
        // getString2 takes the resource id first and the key second, the reverse of this method's
        // parameter order.
        textView.setText(StringLocalizer.getInstance().getString2(resId, key));
    }
}
