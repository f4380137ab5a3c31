/*
 * Lays out the children of several different screens by hand. Each mode casts host to a specific
 * screen type: app manager, main screen, intro, language, loading, referral or settings. The
 * branch then reads that screen's view fields to adjust margins in onMeasure and to compute exact
 * child rectangles in onLayout. Most branches place content under a title bar whose bottom is the
 * status bar height plus 56dp. Modes 1 and 4 also refresh the shared UiUtils.bottomInset during
 * layout. host must have the type its mode casts to, or measuring or laying out in that mode
 * throws ClassCastException.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.UiUtils;
import app.ui3.BaseFrameView;
import app.ui3.CustomRecyclerView;

import com.alrito.ui.AppManagerActivity;
import com.alrito.ui.IntroActivity;
import com.alrito.ui.LoadingActivity;

// Root layout shared by several screens; mode selects which host's views are measured and placed.
public final class ScreenLayout extends BaseFrameView {

    /**
     * The screen whose view fields are read; its runtime type must match the case chosen by mode.
     */
    public final Object host;
    /**
     * Values 0 to 5 select a specific screen. Any other value is laid out as the settings screen
     * and measured by an unchanged super.onMeasure.
     */
    public final int mode;

    /**
     * Fields are assigned right after super(context), before the layout has any children, so any
     * measure or layout pass already sees mode and host.
     */
    public ScreenLayout(Context context, int mode, Object host) {
        super(context);
        this.mode = mode;
        this.host = host;
    }

    /**
     * Adjusts the horizontal margins of a few known children around the normal measure pass; modes
     * 3 and above measure without changes.
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        switch (mode) {
            case 0:
                AppManagerActivity apps = (AppManagerActivity) host;
                // The margins are set before super.onMeasure, so this same pass measures the
                // search view 25dp narrower on each side. The null checks cover a view that does
                // not exist yet or has no layout params yet.
                if (apps.searchView != null) {
                    if (apps.searchView.getLayoutParams() != null) {
                        ((ViewGroup.MarginLayoutParams) apps.searchView.getLayoutParams()).leftMargin = UiUtils.dp(25);
                        ((ViewGroup.MarginLayoutParams) apps.searchView.getLayoutParams()).rightMargin = UiUtils.dp(25);
                    }
                }

                super.onMeasure(widthSpec, heightSpec);

                if (apps.searchView != null) {
                    if (apps.searchView.getLayoutParams() != null) {
                        ((ViewGroup.MarginLayoutParams) apps.searchView.getLayoutParams()).leftMargin = UiUtils.dp(25);
                        ((ViewGroup.MarginLayoutParams) apps.searchView.getLayoutParams()).rightMargin = UiUtils.dp(25);
                    }
                }
                return;
            case 1:
                // Here the margins are written after super.onMeasure, so they only affect the next
                // measure pass, not the sizes just computed.
                super.onMeasure(widthSpec, heightSpec);

                MainScreen main = (MainScreen) host;

                // The cast requires tabBar's layout params to be MarginLayoutParams.
                if (main.tabBar != null) {
                    ((ViewGroup.MarginLayoutParams) main.tabBar.getLayoutParams()).rightMargin = UiUtils.dp(17);
                    ((ViewGroup.MarginLayoutParams) main.tabBar.getLayoutParams()).leftMargin = UiUtils.dp(17);
                }
                return;
            case 2:
                super.onMeasure(widthSpec, heightSpec);

                IntroActivity intro = (IntroActivity) host;

                for (int i = 0; i < intro.pageViews.length; i++) {
                    // Each non-null page view gets a 25dp right margin; null slots in the array
                    // are skipped here.
                    if (intro.pageViews[i] != null) {
                        ((ViewGroup.MarginLayoutParams) intro.pageViews[i].getLayoutParams()).rightMargin = UiUtils.dp(25);
                    }
                }
                return;
        }
        // Modes 3 and above, plus any value outside 0 to 5, reach this plain measure with no
        // margin changes.
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Places the children for each mode. Locals such as width, height, x, y and i are reused
     * across cases with different meanings, so read each case on its own.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width;
        switch (mode) {
            case 0:
                int count = getChildCount();
                // titleHeight is the bottom edge of the title bar: status bar plus 56dp. For
                // example, with a 72px status bar and dp(56) = 168 it is 240.
                int titleHeight = UiUtils.statusBarHeight + UiUtils.dp(56);

                AppManagerActivity apps = (AppManagerActivity) host;
                // Only the title, the search view and CustomRecyclerView children are positioned
                // in this mode; other children are not laid out here.
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    // The title is centered across the full width and vertically within the 56dp
                    // bar below the status bar, then shifted by its left and top margins. For
                    // example, width 1080 and title width 300 give x = 390 before margins.
                    if (child == apps.titleView) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

                        width = (right - left - child.getMeasuredWidth()) / 2;
                        int height = (UiUtils.dp(56) - child.getMeasuredHeight()) / 2;
                        child.layout(width + params.leftMargin, height + params.topMargin + UiUtils.statusBarHeight, width + params.leftMargin + child.getMeasuredWidth(), height + child.getMeasuredHeight() + UiUtils.statusBarHeight);
                    } else if (child == apps.searchView) {
                        // The search view's bottom lands 14dp below the title bar, and its left
                        // edge is 25dp from the side. Here x holds the top coordinate and y the
                        // left one. For example, titleHeight 240, search height 120 and dp(14) =
                        // 42 give a top of 162.
                        int x = titleHeight - child.getMeasuredHeight() + UiUtils.dp(14);
                        int y = UiUtils.dp(25);
                        child.layout(y, x, child.getMeasuredWidth() + y, x + child.getMeasuredHeight());
                    } else if (child instanceof CustomRecyclerView) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
                        // The list starts below the title bar plus its own top margin. When a
                        // search view exists, it also starts below the search view's height plus a
                        // 20dp gap.
                        int y = titleHeight + params.topMargin;
                        if (apps.searchView != null) {
                            y += apps.searchView.getMeasuredHeight() + UiUtils.dp(20);
                        }
                        child.layout(params.leftMargin, y, params.leftMargin + child.getMeasuredWidth(), child.getMeasuredHeight());
                    }
                }
                return;
            case 1:
                width = right - left;
                int height = bottom - top;

                // Recomputed on every layout and stored in the shared UiUtils field, so any reader
                // of bottomInset gets the value from this view's most recent layout.
                UiUtils.bottomInset = UiUtils.computeBottomInset(getRootView());

                MainScreen main = (MainScreen) host;
                int x;
                // Without a bottom inset the tab bar sits 20dp above the bottom edge; with one,
                // only 10dp. For example, height 2000, a tab bar 180 high and dp(20) = 60 give a
                // top of 1760.
                if (UiUtils.bottomInset == 0) {
                    x = (height - main.tabBar.getMeasuredHeight()) - UiUtils.dp(20);
                } else {
                    x = (height - main.tabBar.getMeasuredHeight()) - UiUtils.dp(10);
                }

                // The tab bar is centered horizontally. It is placed before the loop and excluded
                // inside it, so the gravity rules below cannot move it.
                int y = (width - main.tabBar.getMeasuredWidth()) / 2;
                main.tabBar.layout(y, x, y + main.tabBar.getMeasuredWidth(), x + main.tabBar.getMeasuredHeight());

                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);

                    if (child.getVisibility() == GONE) {
                        continue;
                    }

                    // The six views named here are not positioned by this loop. Every other
                    // visible child is placed the way FrameLayout does it, from its gravity and
                    // margins, and GONE children are skipped.
                    if (child != main.ringView && child != main.titleText && child != main.themeToggle && child != main.noticeBar && child != main.tabBar && child != main.addTimeButton) {
                        int startX;

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

                        int childWidth = child.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();

                        int gravity = params.gravity;

                        // A gravity of -1 means none was given, and falls back to top-left like
                        // FrameLayout's default.
                        if (gravity == -1)
                            gravity = Gravity.TOP | Gravity.LEFT;

                        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                        int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

                        // Centered children are offset by leftMargin minus rightMargin. For
                        // example, width 1080, child width 200 and margins 10 and 0 give startX =
                        // 450.
                        switch (horizontalGravity) {
                            case Gravity.CENTER_HORIZONTAL:
                                startX = (width - childWidth) / 2 + params.leftMargin - params.rightMargin;
                                break;
                            case Gravity.RIGHT:
                                startX = width - childWidth - params.rightMargin;
                                break;
                            default:
                                startX = params.leftMargin;
                                break;
                        }

                        // y, left over from placing the tab bar, is reused as the child's top;
                        // vertical placement mirrors the horizontal rules.
                        switch (verticalGravity) {
                            case Gravity.CENTER_VERTICAL:
                                y = (height - childHeight) / 2 + params.topMargin - params.bottomMargin;
                                break;
                            case Gravity.BOTTOM:
                                y = (bottom - top) - childHeight - params.bottomMargin;
                                break;
                            default:
                                y = params.topMargin;
                                break;
                        }

                        child.layout(startX, y, startX + childWidth, y + childHeight);
                    }
                }
                return;
            case 2:
                width = right - left;
                int i;

                height = bottom - top;

                IntroActivity intro = (IntroActivity) host;

                // The theme icon sits 18dp in from the right edge, centered vertically in the 56dp
                // bar below the status bar.
                y = getMeasuredWidth() - intro.themeIcon.getMeasuredWidth() - UiUtils.dp(18);
                i = (UiUtils.dp(56) - intro.themeIcon.getMeasuredHeight()) / 2 + UiUtils.statusBarHeight;
                intro.themeIcon.layout(y, i, y + intro.themeIcon.getMeasuredWidth(), i + intro.themeIcon.getMeasuredHeight());

                y = (width - intro.logoView.getMeasuredWidth()) / 2;
                // The logo is centered horizontally, 40dp below the status bar.
                i = UiUtils.statusBarHeight + UiUtils.dp(40);
                intro.logoView.layout(y, i, y + intro.logoView.getMeasuredWidth(), i + intro.logoView.getMeasuredHeight());

                y = (width - intro.welcomeText.getMeasuredWidth()) / 2;
                // logoView.getBottom() is only up to date because logoView.layout ran just above;
                // reordering these steps would place the text from a stale position.
                i = intro.logoView.getBottom() + UiUtils.dp(20);
                intro.welcomeText.layout(y, i, y + intro.welcomeText.getMeasuredWidth(), i + intro.welcomeText.getMeasuredHeight());

                int pageX = UiUtils.dp(30);

                // Pages share a fixed 30dp left edge. The first starts 60dp under the welcome text
                // and each later one 10dp under the previous page's bottom, so every slot must be
                // filled and laid out in order. For example, with welcome bottom 600 and dp(10) =
                // 30, page 0 starts at 780; if it is 150 tall, page 1 starts at 960.
                for (i = 0; i < intro.pageViews.length; i++) {
                    int pageY;
                    if (i == 0) {
                        pageY = intro.welcomeText.getBottom() + UiUtils.dp(60);
                    } else {
                        pageY = intro.pageViews[i - 1].getBottom() + UiUtils.dp(10);
                    }
                    intro.pageViews[i].layout(pageX, pageY, pageX + intro.pageViews[i].getMeasuredWidth(), pageY + intro.pageViews[i].getMeasuredHeight());
                }

                y = (width - intro.startButton.getMeasuredWidth()) / 2;
                // The start button is centered horizontally, with its bottom 40dp above the
                // layout's bottom.
                i = height - intro.startButton.getMeasuredHeight() - UiUtils.dp(40);
                intro.startButton.layout(y, i, y + intro.startButton.getMeasuredWidth(), i + intro.startButton.getMeasuredHeight());
                return;
            case 3:
                count = getChildCount();
                // Same title bar scheme as the app manager screen but without a search view: the
                // title is centered in the bar and lists sit directly below it, and other children
                // are not positioned.
                titleHeight = UiUtils.statusBarHeight + UiUtils.dp(56);

                LanguageFragment language = (LanguageFragment) host;

                for (i = 0; i < count; i++) {
                    View child = getChildAt(i);

                    if (child == language.titleView) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

                        // Here height and x hold the horizontal and vertical centering offsets of
                        // the title.
                        height = (right - left - child.getMeasuredWidth()) / 2;
                        x = (UiUtils.dp(56) - child.getMeasuredHeight()) / 2;

                        child.layout(params.leftMargin + height, UiUtils.statusBarHeight + x + params.topMargin, height + params.leftMargin + child.getMeasuredWidth(), UiUtils.statusBarHeight + x + child.getMeasuredHeight());
                    } else if (child instanceof CustomRecyclerView) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

                        child.layout(params.leftMargin, titleHeight + params.topMargin, child.getMeasuredWidth() + params.leftMargin, child.getMeasuredHeight());
                    }
                }
                return;
            case 4:
                width = right - left;
                height = bottom - top;

                // Refreshes the shared bottom inset as in mode 1, although this branch does not
                // read it.
                UiUtils.bottomInset = UiUtils.computeBottomInset(getRootView());

                LoadingActivity loadingActivity = (LoadingActivity) host;

                int x1 = (width - loadingActivity.contentLayout.getMeasuredWidth()) / 2;
                // The content block is centered horizontally and raised one full content height
                // above vertical center, then pushed down 20dp. For example, height 2000, content
                // height 400 and dp(20) = 60 give a top of 800 - 400 + 60 = 460.
                int y1 = (height - loadingActivity.contentLayout.getMeasuredHeight()) / 2 - loadingActivity.contentLayout.getMeasuredHeight();

                loadingActivity.contentLayout.layout(x1, y1 + UiUtils.dp(20), x1 + loadingActivity.contentLayout.getMeasuredWidth(), y1 + UiUtils.dp(20) + loadingActivity.contentLayout.getMeasuredHeight());

                int textX = (width - loadingActivity.progressView.getMeasuredWidth()) / 2;
                // The progress view's top is two of its own heights plus 30dp above the bottom.
                // For example, height 2000, progress height 50 and dp(30) = 90 give 1810.
                int textY = (height - loadingActivity.progressView.getMeasuredHeight()) - loadingActivity.progressView.getMeasuredHeight() - UiUtils.dp(30);

                loadingActivity.progressView.layout(textX, textY, textX + loadingActivity.progressView.getMeasuredWidth(), textY + loadingActivity.progressView.getMeasuredHeight());

                return;
            case 5:
                count = getChildCount();
                titleHeight = UiUtils.statusBarHeight + UiUtils.dp(56);

                ReferralPanel referral = (ReferralPanel) host;

                float density = UiUtils.density;

                for (i = 0; i < count; i++) {
                    View child = getChildAt(i);

                    // The title is left-aligned 20dp in from the edge and centered vertically in
                    // the 56dp bar.
                    if (child == referral.titleText) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

                        x = UiUtils.dp(20);
                        y = (UiUtils.dp(56) - child.getMeasuredHeight()) / 2;

                        child.layout(params.leftMargin + x, UiUtils.statusBarHeight + y + params.topMargin, x + params.leftMargin + child.getMeasuredWidth(), UiUtils.statusBarHeight + y + child.getMeasuredHeight());
                    } else if (child == referral.totalInvitesText) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

                        // The invite count is right-aligned with a 20dp gap and sits 5dp below the
                        // bar's vertical center.
                        int regWidth = ((right - left - child.getMeasuredWidth()) - UiUtils.dp(20));

                        y = (UiUtils.dp(56) - child.getMeasuredHeight()) / 2 + UiUtils.dp(5);

                        child.layout(regWidth + params.leftMargin, UiUtils.statusBarHeight + y + params.topMargin, regWidth + params.leftMargin + child.getMeasuredWidth(), UiUtils.statusBarHeight + y + child.getMeasuredHeight());
                    } else if (child == referral.scrollView) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

                        // The scroll view starts 61dp below the status bar, 5dp past the bar's
                        // bottom, plus its own top margin.
                        int regY = UiUtils.dp(61) + UiUtils.statusBarHeight;
                        child.layout(params.leftMargin, regY + params.topMargin, params.leftMargin + child.getMeasuredWidth(), child.getMeasuredHeight());
                    } else {
                        // Any other child is placed from its gravity and margins as in mode 1,
                        // measured against right - left and bottom - top directly.
                        int xx;

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

                        int childWidth = child.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();

                        int yy;
                        int gravity = params.gravity;

                        if (gravity == -1)
                            gravity = Gravity.TOP | Gravity.LEFT;

                        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                        int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

                        switch (horizontalGravity) {
                            case Gravity.CENTER_HORIZONTAL:
                                xx = (right - left - childWidth) / 2 + params.leftMargin - params.rightMargin;
                                break;
                            case Gravity.RIGHT:
                                xx = (right - left) - childWidth - params.rightMargin;
                                break;
                            default:
                                xx = params.leftMargin;
                                break;
                        }

                        switch (verticalGravity) {
                            case Gravity.CENTER_VERTICAL:
                                yy = (bottom - top - childHeight) / 2 + params.topMargin - params.bottomMargin;
                                break;
                            case Gravity.BOTTOM:
                                yy = (bottom - top) - childHeight - params.bottomMargin;
                                break;
                            default:
                                yy = params.topMargin;
                                break;
                        }

                        child.layout(xx, yy, xx + childWidth, yy + childHeight);
                    }

                }
                return;
            default:
                count = getChildCount();
                titleHeight = UiUtils.statusBarHeight + UiUtils.dp(56);

                // Settings screen: the title is centered in the bar and each CustomRecyclerView
                // sits directly below it, as in mode 3 but without the divider drawn in onDraw.
                SettingsFragment settings = (SettingsFragment) host;

                for (i = 0; i < count; i++) {
                    View child = getChildAt(i);

                    if (child == settings.titleView) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

                        width = (right - left - child.getMeasuredWidth()) / 2;
                        height = (UiUtils.dp(56) - child.getMeasuredHeight()) / 2;
                        child.layout(width + params.leftMargin, height + params.topMargin + UiUtils.statusBarHeight, width + params.leftMargin + child.getMeasuredWidth(), height + child.getMeasuredHeight() + UiUtils.statusBarHeight);
                    } else if (child instanceof CustomRecyclerView) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

                        child.layout(params.leftMargin, titleHeight + params.topMargin, child.getMeasuredWidth() + params.leftMargin, child.getMeasuredHeight());
                    }
                }
                break;
        }
    }

    /**
     * Only mode 3 draws extra: a divider at the bottom of the title bar, at status bar height plus
     * 56dp. It is drawn after the default drawing, using the shared UiUtils.dividerPaint.
     */
    @Override
    public void onDraw(Canvas canvas) {
        switch (mode) {
            default:
                super.onDraw(canvas);
                break;
            case 3:
                super.onDraw(canvas);
                int height = UiUtils.dp(56) + UiUtils.statusBarHeight;
                canvas.drawLine(0, height, getMeasuredWidth(), height, UiUtils.dividerPaint);
                break;
        }
    }
}
