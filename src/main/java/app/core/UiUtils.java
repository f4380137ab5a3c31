/*
 * Static helpers shared across the UI. The static initializer runs setupActivity on
 * ApplicationLoader.appContext, which fills density, displayMetrics and displaySize before any
 * other member is used. dp() and the divider paints built lazily in checkDisplaySize depend on
 * that density. Typefaces are cached by asset path in typefaceCache under its own lock. Marker
 * parsers turn ** and // pairs into spans. Posting helpers route work through
 * ApplicationLoader.mainHandler.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;

import app.theme.Theme;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UiUtils {

    public static final DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public static final Paint shapePaint = new Paint(1);
    /**
     * Matches the first run of digits and minus signs, used by parseInt.
     */
    public static final Pattern numberPattern = Pattern.compile("[\\-0-9]+");
    public static final RectF rect = new RectF();
    /**
     * Maps an asset path to a loaded Typeface. Both getTypeface methods synchronize on this object
     * before reading or writing it.
     */
    public static final Hashtable typefaceCache = new Hashtable();
    public static final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    /**
     * Stays 1.0 until setupActivity reads the real display density, so dp() returns unscaled
     * values before then.
     */
    public static float density = 1.0f;
    public static int sizeCache = 0;
    public static Paint dividerPaint = null;
    public static Paint statusDividerPaint = null;
    public static Paint textDividerPaint = null;
    public static final Point displaySize = new Point();
    /**
     * Not assigned in this class. computeBottomInset subtracts it from displaySize.y when deciding
     * whether a view spans the screen.
     */
    public static int statusBarHeight = 0;
    /**
     * Bottom (navigation bar) inset of the root view, stored by layouts from computeBottomInset on
     * each layout pass.
     */
    public static int bottomInset = 0;

    static {
        new SecureRandom();
        setupActivity(ApplicationLoader.appContext);
        setupActivity(ApplicationLoader.appContext);
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null for null input.
     * OR-ing with 256 forces a three-digit hex string, and substring(1, 3) keeps two digits with
     * any leading zero. For example, byte 0x0a gives "10a", which becomes "0a".
     */
    public static String md5Hex(String string) {
        if (string == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest;
            try {
                digest = md.digest(string.getBytes("UTF-8"));
            } catch (Exception e) {
                // If the UTF-8 encoding fails, this hashes empty input instead of failing the
                // call.
                digest = md.digest(new byte[0]);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Integer.toHexString((b & 255) | 256).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Returns a at f = 0 and b at f = 1. For example, lerp(10, 20, 0.25) = 12.5. f is not clamped,
     * so values outside 0..1 extrapolate.
     */
    public static float lerp(float a, float b, float f) {
        return (b * f) + ((1.0f - f) * a);
    }

    /**
     * Removes every pending post of this runnable from the main handler. Null is ignored.
     */
    public static void cancelRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        ApplicationLoader.mainHandler.removeCallbacks(runnable);
    }

    /**
     * Any failure is swallowed. Density then keeps its previous value, 1.0 at first, and the
     * metrics and displaySize are left unchanged.
     */
    public static void setupActivity(Context context) {
        try {
            // Density is stored before the window manager is queried, so it stays updated even
            // when the display lookup below fails.
            density = context.getResources().getDisplayMetrics().density;
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();
                    if (display != null) {
                        display.getMetrics(displayMetrics);
                        display.getSize(displaySize);
                        display.getRefreshRate();
                    }
                }
            } catch (Throwable th) {
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each paint is created and colored only once, so its Theme color and dp stroke width are
     * fixed at the first call. Later theme or density changes do not reach an existing paint.
     */
    public static void checkDisplaySize() {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setStrokeWidth(1.0f);
            dividerPaint.setColor(Theme.getColor("divider"));
        }
        if (statusDividerPaint == null) {
            statusDividerPaint = new Paint();
            statusDividerPaint.setStrokeWidth(dp(2.2f));
            statusDividerPaint.setColor(Theme.getColor("divider_status"));
        }
        if (textDividerPaint == null) {
            textDividerPaint = new Paint();
            textDividerPaint.setStrokeWidth(dp(1.8f));
            textDividerPaint.setColor(Theme.getColor("text_divider"));
        }
    }

    public static RippleDrawable createSelector(int width, int color) {
        float r = 0;
        ShapeDrawable uline = new ShapeDrawable(new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null));
        uline.getPaint().setColor(0);
        ShapeDrawable maskDrawable = new ShapeDrawable(new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null));
        // The mask fades from transparent at x = 0 to opaque grey in the middle and back to
        // transparent at width. The ripple therefore shows strongest at the horizontal center.
        LinearGradient shaderRes = new LinearGradient(0.0f, 0.0f, width, 0.0f, new int[]{0, 0xff777777, 0}, null, Shader.TileMode.CLAMP);
        maskDrawable.getPaint().setShader(shaderRes);
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{StateSet.WILD_CARD},
                new int[]{color}
        );
        return new RippleDrawable(colorStateList, uline, maskDrawable);
    }

    /**
     * Type 2 uses an opaque white mask, which bounds the ripple to the view. Other types get no
     * mask, so the ripple is unbounded. Type 1 also gets a fixed 20dp radius.
     */
    public static RippleDrawable createRipple(int color, int type) {
        RippleDrawable rippleDrawable;

        ColorStateList colorStateList = new ColorStateList(
                new int[][]{StateSet.WILD_CARD},
                new int[]{color}
        );
        Drawable rippleIcon = null;
        if (type == 1) {

        } else {
            if (type == 1) {
                shapePaint.setColor(0xffffffff);
                rippleIcon = new RoundShapeDrawable(type);
            } else if (type == 2) {
                rippleIcon = new ColorDrawable(0xffffffff);
            }
        }

        rippleDrawable = new RippleDrawable(colorStateList, null, rippleIcon);
        if (type == 1) {
            rippleDrawable.setRadius(dp(20));
        }
        return rippleDrawable;
    }

    /**
     * Rounds up, so any positive fraction costs a full pixel. With density 2.0, dp(1.8) =
     * ceil(3.6) = 4. Zero short-circuits to 0.
     */
    public static int dp(float dp) {
        if (dp == 0) {
            return 0;
        }
        return (int) Math.ceil(density * dp);
    }

    /**
     * Reports only whole days, so anything under 86400 seconds yields an empty string. 90000
     * seconds gives "1 Days". The builder is empty when days is appended, so no separator is
     * added.
     */
    public static String formatDuration(int total_seconds) {
        StringBuilder sb = new StringBuilder();

        String days = null;

        if (total_seconds / 86400 != 0) {
            days = String.format(Locale.US, "%d Days", total_seconds / 86400);
        }

        if (days != null) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(days);
        }
        return sb.toString();
    }

    /**
     * Marker pairs are matched in order from the left. An unpaired final marker is removed without
     * a span. ** pairs get StyledTextSpan(monospace, false), and // pairs get
     * StyledTextSpan(false, true).
     */
    public static android.text.SpannableStringBuilder replaceTags(String text, boolean monospace) {
        StringBuilder clean = new StringBuilder(text);
        java.util.ArrayList<Integer> starRanges = new java.util.ArrayList<>();
        java.util.ArrayList<Integer> slashRanges = new java.util.ArrayList<>();
        // Collect ranges wrapped in ** and remove the markers
        int i;
        while ((i = clean.indexOf("**")) != -1) {
            // Each marker is removed before the next search, so j is already an index into the
            // shortened text. For "a**b**c", i = 1, the text becomes "ab**c", j = 2, and the range
            // [1, 2) covers "b".
            clean.replace(i, i + 2, "");
            int j = clean.indexOf("**");
            if (j >= 0) {
                clean.replace(j, j + 2, "");
                starRanges.add(i);
                starRanges.add(j);
            }
        }
        // Collect ranges wrapped in // and remove the markers
        while ((i = clean.indexOf("//")) != -1) {
            clean.replace(i, i + 2, "");
            // Removing a // marker moves later text left by 2, so the recorded ** indices are
            // shifted to match. Earlier // ranges need no shift because later markers lie at or
            // beyond them.
            shiftRanges(starRanges, i);
            int j = clean.indexOf("//");
            if (j >= 0) {
                clean.replace(j, j + 2, "");
                shiftRanges(starRanges, j);
                slashRanges.add(i);
                slashRanges.add(j);
            }
        }
        android.text.SpannableStringBuilder spanned = new android.text.SpannableStringBuilder(clean);
        for (int k = 0; k < starRanges.size() / 2; k++) {
            spanned.setSpan(new app.ui3.StyledTextSpan(monospace, false), starRanges.get(k * 2), starRanges.get(k * 2 + 1), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (int k = 0; k < slashRanges.size() / 2; k++) {
            spanned.setSpan(new app.ui3.StyledTextSpan(false, true), slashRanges.get(k * 2), slashRanges.get(k * 2 + 1), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanned;
    }

    /**
     * Moves each index past the removal point left by 2. It clamps to at, so an index inside the
     * removed marker lands at its start. For example, [5, 9] with a removal at 3 becomes [3, 7].
     */
    private static void shiftRanges(java.util.ArrayList<Integer> ranges, int at) {
        for (int k = 0; k < ranges.size(); k++) {
            int v = ranges.get(k);
            if (v > at) {
                ranges.set(k, Math.max(at, v - 2));
            }
        }
    }

    /**
     * Steps by 1024 and uses Locale.US, so the decimal separator is always a dot. For example,
     * 1536 gives "1.5 KB", and 3 * 1024 * 1024 gives "3.0 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return String.format(Locale.US, "%d Byte", bytes);
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        float mb = bytes / 1024f / 1024f;
        if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", mb);
        }
        float gb = mb / 1024f;
        return String.format(Locale.US, "%.1f GB", gb);
    }

    /**
     * This uses the same 1024 steps as formatSize, with rate labels.
     */
    public static String formatSpeed(long bytes) {
        if (bytes < 1024) {
            return String.format(Locale.US, "%d bytes", bytes);
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f kbps", bytes / 1024f);
        }
        float mb = bytes / 1024f / 1024f;
        if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1f mbps", mb);
        }
        float gb = mb / 1024f;
        return String.format(Locale.US, "%.1f gbps", gb);
    }

    /**
     * Each ** pair becomes an AnimatedTextSpan carrying the given color, the alpha flag, the
     * default medium typeface and a 14dp text size.
     */
    public static android.text.SpannableStringBuilder styledText(String text, int color, boolean monoAnim) {
        StringBuilder clean = new StringBuilder(text);
        java.util.ArrayList<Integer> starts = new java.util.ArrayList<>();
        int i;
        // This uses the same pairing as replaceTags. With one marker kind, the recorded indices
        // refer to the final text.
        while ((i = clean.indexOf("**")) != -1) {
            clean.replace(i, i + 2, "");
            int j = clean.indexOf("**");
            if (j >= 0) {
                clean.replace(j, j + 2, "");
                starts.add(i);
                starts.add(j);
            }
        }
        android.text.SpannableStringBuilder spanned = new android.text.SpannableStringBuilder(clean);
        for (int k = 0; k < starts.size() / 2; k++) {
            app.ui3.AnimatedTextSpan span = new app.ui3.AnimatedTextSpan();
            span.textColor = color;
            span.useAnimatedAlpha = monoAnim;
            span.typeface = getTypeface();
            span.textSize = dp(14f);
            spanned.setSpan(span, starts.get(k * 2), starts.get(k * 2 + 1), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanned;
    }

    public static void setLightNavigationBar(Window window, boolean value) {
        // The light navigation bar flag exists from API 26. Below that, the call does nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            View decorView = window.getDecorView();
            int vis = decorView.getSystemUiVisibility();
            if (value) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    public static void setLightStatusBar(Window window, boolean enable) {
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        if (enable) {
            // The visibility is written only when the flag actually changes. The status bar is
            // made transparent on every call regardless.
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(systemUiVisibility);
            }
        } else {
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(systemUiVisibility);
            }
        }
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Not cached, so each call builds a new Typeface from the asset.
     */
    public static Typeface loadPacificoFont() {
        Typeface typeface;
        if (Build.VERSION.SDK_INT >= 26) {
            FontLoader.prepare();
            Typeface.Builder builder = FontLoader.createPacificoBuilder(ApplicationLoader.appContext.getAssets());
            kotlin.io.path.TypefaceBuilderStyle.upright(builder);
            typeface = builder.build();
        } else {
            typeface = Typeface.createFromAsset(ApplicationLoader.appContext.getAssets(), "fonts/pacifico_regular.ttf");
        }
        return typeface;
    }

    /**
     * Returns a value from min up to but not including max when min is non-negative. For example,
     * randomInt(1, 4) gives 1, 2 or 3.
     */
    public static int randomInt(int min, int max) {
        return (int) (Math.random() * (max - min) + min);
    }

    public static int getFlagResId(Context context, String countryName) {
        if (TextUtils.isEmpty(countryName) || context == null) {
            return R.drawable.ic_earth;
        }
        // Builds the drawable name from the country name. For example, "United States" becomes
        // flag_united_states. The globe icon is the fallback for empty input, a null context or a
        // missing drawable.
        String clean = countryName.toLowerCase().replace(" ", "_");
        int visId = context.getResources().getIdentifier("flag_" + clean, "drawable", context.getPackageName());
        if (visId != 0) {
            return visId;
        }
        return R.drawable.ic_earth;
    }

    public static RippleDrawable createColoredRipple(int color) {
        ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(new float[]{20f, 20f, 20f, 20f, 20f, 20f, 20f, 20f}, null, null));
        bg.getPaint().setColor(dp(3f));

        ShapeDrawable mask = new ShapeDrawable(new RoundRectShape(new float[]{20f, 20f, 20f, 20f, 20f, 20f, 20f, 20f}, null, null));
        mask.getPaint().setColor(Color.WHITE);

        RippleDrawable rd = new RippleDrawable(new android.content.res.ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{Color.WHITE}), bg, mask);

        // The outer ripple takes the given color with its alpha forced to 0x79, so 0xff2196f3
        // becomes 0x792196f3. The inner RippleDrawable, with its rounded 20px layers, serves as
        // the mask.
        return new RippleDrawable(new android.content.res.ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{((color & 0x00FFFFFF) | (0x79 << 24))}), null, rd);
    }

    /**
     * Returns the medium font, fonts/rmedium.ttf, the app's default UI typeface. The font is
     * cached under its asset path, so it shares an entry with getTypeface(String).
     * On failure it returns null and caches nothing, so the next call retries.
     */
    public static Typeface getTypeface() {
        // Holding the cache lock across the check and the load means concurrent first calls build
        // only one typeface.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey("fonts/rmedium.ttf")) {
                try {
                    Typeface t;
                    if (Build.VERSION.SDK_INT >= 26) {
                        FontLoader.prepare();
                        Typeface.Builder builder = FontLoader.createMediumBuilder(ApplicationLoader.appContext.getAssets());
                        kotlin.io.path.TypefaceBuilderStyle.upright(builder);
                        t = builder.build();
                    } else {
                        t = Typeface.createFromAsset(ApplicationLoader.appContext.getAssets(), "fonts/rmedium.ttf");
                    }
                    typefaceCache.put("fonts/rmedium.ttf", t);
                } catch (Exception e) {
                    return null;
                }
            }
            return (Typeface) typefaceCache.get("fonts/rmedium.ttf");
        }
    }

    /**
     * On API 26 and above, paths containing "medium" are built bold and paths containing "italic"
     * are built italic. Older APIs load the file as is. A failed load returns null and caches
     * nothing, so the next call retries.
     */
    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(assetPath)) {
                try {
                    Typeface t;
                    if (Build.VERSION.SDK_INT >= 26) {
                        FontLoader.prepare();
                        Typeface.Builder builder = FontLoader.createBuilder(ApplicationLoader.appContext.getAssets(), assetPath);
                        if (assetPath.contains("medium")) {
                            kotlin.io.path.TypefaceBuilderStyle.bold(builder);
                        }
                        if (assetPath.contains("italic")) {
                            FontLoader.applyItalic(builder);
                        }
                        t = builder.build();
                    } else {
                        t = Typeface.createFromAsset(ApplicationLoader.appContext.getAssets(), assetPath);
                    }
                    typefaceCache.put(assetPath, t);
                } catch (Exception e) {
                    return null;
                }
            }
            return (Typeface) typefaceCache.get(assetPath);
        }
    }

    /**
     * Returns the bottom navigation inset in pixels, or 0 for a null view, a missing root inset
     * (for example, a detached view) or any exception. API 30 and above read navigation-bar
     * insets, while older versions use the stable bottom inset.
     */
    public static int computeBottomInset(View view) {
        if (view == null) {
            return 0;
        }
        // A view as tall as the screen, or the screen minus statusBarHeight, is taken to have no
        // bar under it, so insets are not read.
        if (view.getHeight() == displaySize.y || view.getHeight() == displaySize.y - statusBarHeight) {
            return 0;
        }
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                android.view.WindowInsets insets = view.getRootWindowInsets();
                if (insets != null) {
                    android.graphics.Insets inset = insets.getInsets(android.view.WindowInsets.Type.navigationBars());
                    return inset.bottom;
                }
            } else {
                android.view.WindowInsets insets = view.getRootWindowInsets();
                if (insets != null) {
                    return insets.getStableInsetBottom();
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Returns early when no input method is active, so nothing is hidden.
            if (!imm.isActive()) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Parses the first signed digit run in the text. "abc-12def" gives -12, and "a1b2" gives 1.
     * Null, no match, a lone "-" or an out-of-range number all give 0, so the result is never
     * null.
     */
    public static Integer parseInt(String value) {
        if (value == null) {
            return 0;
        }
        Integer result = 0;
        try {
            Matcher m = numberPattern.matcher(value);
            if (m.find()) {
                result = Integer.parseInt(m.group(0));
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs after the current
     * message rather than inline.
     */
    public static void runOnUIThread(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * The delay is in milliseconds. Zero uses a plain post.
     */
    public static void postDelayed(Runnable runnable, long delay) {
        if (delay == 0) {
            ApplicationLoader.mainHandler.post(runnable);
        } else {
            ApplicationLoader.mainHandler.postDelayed(runnable, delay);
        }
    }
}
