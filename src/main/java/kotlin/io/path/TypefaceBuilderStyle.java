package kotlin.io.path;

import android.graphics.Typeface;

/**
 * Typeface.Builder settings of the app's fonts, kept apart from the callers for API 26.
 */
public abstract class TypefaceBuilderStyle {

    /**
     * The app's own fonts (the default medium face and the title face) are built upright.
     */
    public static Typeface.Builder upright(Typeface.Builder builder) {
        return builder.setItalic(false);
    }

    /**
     * A font asset whose path names it medium is built with the bold weight, 700.
     */
    public static Typeface.Builder bold(Typeface.Builder builder) {
        // Weights run from 1 to 1000. 400 is regular and 700 is bold.
        return builder.setWeight(700);
    }
}
