/*
 * Static helpers that create Typeface.Builder objects reading font files from the app's assets;
 * the caller configures each builder, for example with applyItalic, and then builds it. prepare
 * has an empty body.
 */
package app.core;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public abstract class FontLoader {
    public FontLoader() {
    }

    public static void applyItalic(Typeface.Builder builder) {
        builder.setItalic(true);
    }

    public static Typeface.Builder createBuilder(AssetManager assetManager, String source) {
        return new Typeface.Builder(assetManager, source);
    }

    public static Typeface.Builder createMediumBuilder(AssetManager assetManager) {
        return new Typeface.Builder(assetManager, "fonts/rmedium.ttf");
    }
    public static Typeface.Builder createPacificoBuilder(AssetManager assetManager) {
        return new Typeface.Builder(assetManager, "fonts/pacifico_regular.ttf");
    }

    public static void prepare() {

    }
}
