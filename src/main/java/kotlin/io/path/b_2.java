package kotlin.io.path;

import android.graphics.Typeface;

/**
 * Typeface.Builder settings of the app's fonts, kept apart from the callers for API 26.
 */
public abstract class b_2 {

    /**
     * The app's own fonts (the default medium face and the title face) are built upright.
     */
    public static Typeface.Builder q(Typeface.Builder builder) {
        return builder.setItalic(false);
    }

    /**
     * A font asset whose path names it medium is built with the bold weight, 700.
     */
    public static Typeface.Builder w(Typeface.Builder builder) {
        return builder.setWeight(700);
    }
}
