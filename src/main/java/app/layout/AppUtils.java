package app.layout;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alrito.vpn.ConnectionsManager;

import app.core.UiUtils;

/**
 * Layout parameter factories for views built in code. Sizes and margins are given in dp and
 * converted with UiUtils.dp; the sizes MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through
 * unchanged. The frame variants are for FrameLayout parents and the linear variants for
 * LinearLayout parents, whose gravity they carry. resetState serves the loading screen's import
 * retry.
 */
public final class AppUtils {

    /**
     * MATCH_PARENT and WRAP_CONTENT are kept; every other size is dp.
     */
    private static int getSize(float size) {
        // Only exactly -1 and -2 pass through. Every other value, including other negatives, goes
        // to UiUtils.dp.
        if (size == ViewGroup.LayoutParams.MATCH_PARENT || size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return (int) size;
        }
        return UiUtils.dp(size);
    }

    /**
     * Frame parameters without gravity, so the child sits at the top left.
     */
    public static FrameLayout.LayoutParams createFrameSize(int width, float height) {
        // The int width widens to float for getSize, so -1 and -2 still match there.
        return new FrameLayout.LayoutParams(getSize(width), getSize(height));
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
    }

    /**
     * Frame parameters with gravity and the four margins, in the order left, top, right, bottom.
     */
    public static FrameLayout.LayoutParams createMarginParams(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
        // Margins skip getSize and always go through UiUtils.dp, so a margin of -1 means -1 dp,
        // not MATCH_PARENT.
        layoutParams.setMargins(UiUtils.dp(leftMargin), UiUtils.dp(topMargin), UiUtils.dp(rightMargin), UiUtils.dp(bottomMargin));
        return layoutParams;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return new LinearLayout.LayoutParams(getSize(width), getSize(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getSize(width), getSize(height));
        // This is the child's layout gravity inside the LinearLayout, not the gravity of its own
        // content.
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    /**
     * Linear parameters with gravity and the four margins, in the order left, top, right, bottom.
     */
    public static LinearLayout.LayoutParams createLinearWithMargins(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getSize(width), getSize(height));
        layoutParams.setMargins(UiUtils.dp(leftMargin), UiUtils.dp(topMargin), UiUtils.dp(rightMargin), UiUtils.dp(bottomMargin));
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    /**
     * Like createLinearWithMargins with the bottom margin left at 0.
     */
    public static LinearLayout.LayoutParams createLinearWithoutBottom(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getSize(width), getSize(height));
        // The bottom margin of 0 is passed unconverted; 0 is the same in pixels and dp.
        layoutParams.setMargins(UiUtils.dp(leftMargin), UiUtils.dp(topMargin), UiUtils.dp(rightMargin), 0);
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    /**
     * Fills the parent's width; the height wraps the content.
     */
    public static LinearLayout.LayoutParams createFillParams() {
        // The raw constants are passed without getSize, which gives the same result as
        // createLinear(-1, -2).
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Forgets the version of the last accepted server list, so the list the import retry asks for
     * is taken even when it carries the same version as one seen before.
     */
    public static void resetState() {
        ConnectionsManager.lastLoadVersion = 0;
    }
}
