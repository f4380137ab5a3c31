package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.BaseFragment;
import app.ui3.CustomRecyclerView;

/**
 * One view class lays out three screens, chosen by mode. Modes 0 and 1 cast state to
 * ResultFragment and any other mode casts it to RoutingSettingsFragment, so a mode that
 * doesn't match the fragment throws ClassCastException during layout or drawing.
 */
public final class StatusLayout extends FrameLayout {
    /**
     * The fragment whose child views and flags are read during layout and drawing. Mode 0 drawing
     * also writes to it: animationProgress, elapsedTime, animationStartTime and cardRect.
     */
    public final BaseFragment state;
    /**
     * Set once in the constructor and checked by both onLayout and onDraw. Only mode 0 has custom
     * drawing; every other mode draws through the superclass.
     */
    public final int mode;

    /**
     * The fragment passed as buttonDefaults is kept as state. No children are added here, so every
     * view this class positions must already have been added before a layout pass.
     */
    public StatusLayout(BaseFragment buttonDefaults, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.state = buttonDefaults;
    }


    /**
     * Children are placed by hand rather than by FrameLayout gravity. The arguments n, n2, n3 and
     * n4 are the left, top, right and bottom edges, so n3 - n is the width and n4 - n2 is the
     * height.
     */
    @Override
    public final void onLayout(boolean b, int n, int n2, int n3, int n4) {
        switch (mode) {
            case 0: {
                // n5 saves the height before n4 is reused as a scratch coordinate.
                int n5 = n4 - n2;
                n4 = this.getMeasuredWidth();
                ResultFragment ui2 = (ResultFragment) state;
                // statusText is centred horizontally and centred vertically in a 56 dp band below
                // the status bar. For example, with a width of 1080 and a text width of 300, x is
                // 390.
                int n6 = (n4 - (ui2.statusText).getMeasuredWidth()) / 2;
                n4 = (UiUtils.dp(56.0f) - (ui2.statusText).getMeasuredHeight()) / 2 + UiUtils.statusBarHeight;
                (ui2.statusText).layout(n6, n4, n6 + (ui2.statusText).getMeasuredWidth(), n4 + (ui2.statusText).getMeasuredHeight());
                // contentLayout starts 56 dp from the top, with no status bar offset, and spans
                // the full measured width.
                n4 = UiUtils.dp(56.0f);
                (ui2.contentLayout).layout(0, n4, this.getMeasuredWidth(), n4 + (ui2.contentLayout).getMeasuredHeight());
                if (ui2.ratingPanel != null) {
                    // The rating panel is centred horizontally, with its bottom edge 90 dp above
                    // the bottom of this view.
                    n4 = n5 - (ui2.ratingPanel).getMeasuredHeight() - UiUtils.dp(90.0f);
                    n6 = (this.getMeasuredWidth() - (ui2.ratingPanel).getMeasuredWidth()) / 2;
                    (ui2.ratingPanel).layout(n6, n4, n6 + (ui2.ratingPanel).getMeasuredWidth(), n4 + (ui2.ratingPanel).getMeasuredHeight());
                    if (ui2.connectButton != null) {
                        n4 = (this.getMeasuredWidth() - (ui2.connectButton).getMeasuredWidth()) / 2;
                        n6 = (ui2.dividerView).getBottom();
                        // The connect button is centred in the gap between dividerView's bottom,
                        // taken from its last layout, and the panel's new top, then shifted down
                        // by the status bar height. For example, with a divider bottom of 500, a
                        // panel top of 1200, a button height of 100 and a status bar of 60, y is
                        // 500 + 60 + 300 = 860.
                        n6 += UiUtils.statusBarHeight + ((ui2.ratingPanel).getTop() - (ui2.dividerView).getBottom() - (ui2.connectButton).getMeasuredHeight()) / 2;
                        (ui2.connectButton).layout(n4, n6, n4 + (ui2.connectButton).getMeasuredWidth(), n6 + (ui2.connectButton).getMeasuredHeight());
                    }
                } else if (ui2.connectButton != null) {
                    n4 = (this.getMeasuredWidth() - (ui2.connectButton).getMeasuredWidth()) / 2;
                    n6 = (ui2.dividerView).getBottom();
                    // With no rating panel, the same centring uses the full height n5 as the lower
                    // bound.
                    n6 += UiUtils.statusBarHeight + (n5 - (ui2.dividerView).getBottom() - (ui2.connectButton).getMeasuredHeight()) / 2;
                    (ui2.connectButton).layout(n4, n6, n4 + (ui2.connectButton).getMeasuredWidth(), n6 + (ui2.connectButton).getMeasuredHeight());
                }
                break;
            }
            case 1: {
                // n9 is the 20 dp left inset and n5 is the 60 dp top of the first cell.
                int n9 = UiUtils.dp(20.0f);
                int n5 = UiUtils.dp(60.0f);
                ResultFragment ui3 = (ResultFragment) state;
                int y;
                // When langChanged is true, each cell sits 20 dp from the right edge; otherwise it
                // sits at n9. The vertical stacking is the same in both branches.
                if (StringLocalizer.langChanged) {
                    // cells are aligned to the right edge
                    int x = this.getMeasuredWidth() - (ui3.connectedLocationCell).getMeasuredWidth() - UiUtils.dp(20.0f);
                    (ui3.connectedLocationCell).layout(x, n5, x + (ui3.connectedLocationCell).getMeasuredWidth(), n5 + (ui3.connectedLocationCell).getMeasuredHeight());
                    x = this.getMeasuredWidth() - (ui3.serverTypeCell).getMeasuredWidth() - UiUtils.dp(20.0f);
                    // Cells stack with 10 dp gaps, so each top is the previous top plus the
                    // previous height plus 10 dp. At density 2, with n5 = 120 and a location cell
                    // 80 high, the server type cell's top is 20 + 80 + 120 = 220.
                    y = UiUtils.dp(10.0f) + (ui3.connectedLocationCell).getMeasuredHeight() + n5;
                    (ui3.serverTypeCell).layout(x, y, x + (ui3.serverTypeCell).getMeasuredWidth(), y + (ui3.serverTypeCell).getMeasuredHeight());
                    // When connected, only the footer follows the server type cell. Then the
                    // divider goes 20 dp below the footer, inset 20 dp on each side.
                    if (ui3.connected) {
                        x = this.getMeasuredWidth() - (ui3.footerCell).getMeasuredWidth() - UiUtils.dp(20.0f);
                        y += UiUtils.dp(10.0f) + (ui3.serverTypeCell).getMeasuredHeight();
                        (ui3.footerCell).layout(x, y, x + (ui3.footerCell).getMeasuredWidth(), y + (ui3.footerCell).getMeasuredHeight());
                        y += UiUtils.dp(20.0f) + (ui3.footerCell).getMeasuredHeight();
                        (ui3.dividerView).layout(UiUtils.dp(20.0f), y, n3 - n - UiUtils.dp(20.0f), (ui3.dividerView).getMeasuredHeight() + y);
                    } else {
                        // gap is the step from the last cell placed to the next one. It is
                        // replaced after each optional cell that exists, so the footer always
                        // lands 10 dp below whichever cell came last.
                        int gap = UiUtils.dp(10.0f) + (ui3.serverTypeCell).getMeasuredHeight();
                        if (ui3.totalDownloadCell != null) {
                            x = this.getMeasuredWidth() - (ui3.totalDownloadCell).getMeasuredWidth() - UiUtils.dp(20.0f);
                            y += UiUtils.dp(10.0f) + (ui3.serverTypeCell).getMeasuredHeight();
                            (ui3.totalDownloadCell).layout(x, y, x + (ui3.totalDownloadCell).getMeasuredWidth(), y + (ui3.totalDownloadCell).getMeasuredHeight());
                            gap = UiUtils.dp(10.0f) + (ui3.totalDownloadCell).getMeasuredHeight();
                        }
                        if (ui3.totalUploadCell != null) {
                            x = this.getMeasuredWidth() - (ui3.totalUploadCell).getMeasuredWidth() - UiUtils.dp(20.0f);
                            y += gap;
                            (ui3.totalUploadCell).layout(x, y, x + (ui3.totalUploadCell).getMeasuredWidth(), y + (ui3.totalUploadCell).getMeasuredHeight());
                            gap = UiUtils.dp(10.0f) + (ui3.totalUploadCell).getMeasuredHeight();
                        }
                        x = this.getMeasuredWidth() - (ui3.footerCell).getMeasuredWidth() - UiUtils.dp(20.0f);
                        y += gap;
                        (ui3.footerCell).layout(x, y, x + (ui3.footerCell).getMeasuredWidth(), y + (ui3.footerCell).getMeasuredHeight());
                    }
                } else {
                    (ui3.connectedLocationCell).layout(n9, n5, n9 + (ui3.connectedLocationCell).getMeasuredWidth(), n5 + (ui3.connectedLocationCell).getMeasuredHeight());
                    y = UiUtils.dp(10.0f) + (ui3.connectedLocationCell).getMeasuredHeight() + n5;
                    (ui3.serverTypeCell).layout(n9, y, n9 + (ui3.serverTypeCell).getMeasuredWidth(), y + (ui3.serverTypeCell).getMeasuredHeight());
                    if (ui3.connected) {
                        y += UiUtils.dp(10.0f) + (ui3.serverTypeCell).getMeasuredHeight();
                        (ui3.footerCell).layout(n9, y, n9 + (ui3.footerCell).getMeasuredWidth(), y + (ui3.footerCell).getMeasuredHeight());
                        y += UiUtils.dp(20.0f) + (ui3.footerCell).getMeasuredHeight();
                        (ui3.dividerView).layout(UiUtils.dp(20.0f), y, n3 - n - UiUtils.dp(20.0f), (ui3.dividerView).getMeasuredHeight() + y);
                    } else {
                        int gap = UiUtils.dp(10.0f) + (ui3.serverTypeCell).getMeasuredHeight();
                        // When there is no download cell, previousHeight is the server type cell's
                        // height, so the upload cell sits one 10 dp gap below that cell.
                        int previousHeight;
                        if (ui3.totalDownloadCell != null) {
                            previousHeight = (ui3.totalDownloadCell).getMeasuredHeight();
                            y += UiUtils.dp(10.0f) + (ui3.serverTypeCell).getMeasuredHeight();
                            (ui3.totalDownloadCell).layout(n9, y, n9 + (ui3.totalDownloadCell).getMeasuredWidth(), y + (ui3.totalDownloadCell).getMeasuredHeight());
                            gap = (ui3.totalDownloadCell).getMeasuredHeight() + UiUtils.dp(10.0f);
                        } else {
                            previousHeight = (ui3.serverTypeCell).getMeasuredHeight();
                        }
                        if (ui3.totalUploadCell != null) {
                            y += UiUtils.dp(10.0f) + previousHeight;
                            (ui3.totalUploadCell).layout(n9, y, n9 + (ui3.totalUploadCell).getMeasuredWidth(), y + (ui3.totalUploadCell).getMeasuredHeight());
                            gap = UiUtils.dp(10.0f) + (ui3.totalUploadCell).getMeasuredHeight();
                        }
                        // If neither optional cell exists, gap still holds the server type step,
                        // so the footer sits 10 dp below the server type cell.
                        y += gap;
                        (ui3.footerCell).layout(n9, y, n9 + (ui3.footerCell).getMeasuredWidth(), y + (ui3.footerCell).getMeasuredHeight());
                    }
                }
                // The more button is placed only while disconnected. It is pinned 20 dp above the
                // bottom edge and stretched across the width with 15 dp insets on each side.
                if (!ui3.connected) {
                    View moreButton = ui3.moreButton;
                    if (moreButton != null) {
                        y = n4 - n2 - moreButton.getMeasuredHeight() - UiUtils.dp(20.0f);
                        (ui3.moreButton).layout(UiUtils.dp(15.0f), y, n3 - n - UiUtils.dp(15.0f), (ui3.moreButton).getMeasuredHeight() + y);
                    }
                }
                break;
            }
            default: {
                int childCount = this.getChildCount();
                // n7 is the top of the list area, which is the 56 dp toolbar plus the status bar
                // height.
                int n7 = UiUtils.dp(56.0f) + UiUtils.statusBarHeight;
                for (int index = 0; index < childCount; ++index) {
                    View view = this.getChildAt(index);
                    RoutingSettingsFragment ui = (RoutingSettingsFragment) state;
                    // The title is centred in the toolbar band, then shifted by its left and top
                    // margins.
                    if (view == ui.titleText) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                        int x = (n3 - n - view.getMeasuredWidth()) / 2;
                        int y = (UiUtils.dp(56.0f) - view.getMeasuredHeight()) / 2;
                        int leftMargin = layoutParams.leftMargin;
                        view.layout(leftMargin + x, layoutParams.topMargin + y + UiUtils.statusBarHeight, view.getMeasuredWidth() + leftMargin + x, view.getMeasuredHeight() + y + UiUtils.statusBarHeight);
                        continue;
                    }
                    // The more button is right-aligned 20 dp from the edge and centred vertically
                    // in the toolbar band. Its layout margins are not applied.
                    if (view == ui.moreButton) {
                        int x = this.getMeasuredWidth() - (ui.moreButton).getMeasuredWidth() - UiUtils.dp(20.0f);
                        int y = (UiUtils.dp(56.0f) - (ui.moreButton).getMeasuredHeight()) / 2 + UiUtils.statusBarHeight;
                        view.layout(x, y, x + (ui.moreButton).getMeasuredWidth(), y + (ui.moreButton).getMeasuredHeight());
                        continue;
                    }
                    // Any child that is not the title, the more button or a CustomRecyclerView is
                    // skipped and keeps its previous bounds.
                    if (!(view instanceof CustomRecyclerView)) continue;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    int leftMargin = layoutParams.leftMargin;
                    // The list starts at n7 plus its top margin, and its measured height is passed
                    // unchanged as the bottom coordinate.
                    view.layout(leftMargin, layoutParams.topMargin + n7, view.getMeasuredWidth() + leftMargin, view.getMeasuredHeight());
                }
                break;
            }
        }
    }

    /**
     * In mode 0 an icon is drawn that moves from a centred card into the toolbar, and the method
     * keeps invalidating until animationProgress equals 1. Other modes only draw through the
     * superclass.
     */
    @Override
    public void onDraw(Canvas canvas) {
        switch (mode) {
            case 0: {
                super.onDraw(canvas);
                ResultFragment cellState2 = (ResultFragment) state;
                // f is 0 unless the animating flag is set. While disconnected, the progress is
                // forced to 1, which also stops the redraw loop below.
                float f = !cellState2.animating ? 0.0f : cellState2.animationProgress;
                if (!cellState2.connected) {
                    f = cellState2.animationProgress = 1.0f;
                }
                // n is the card side, half of the width less 25 dp, and the card is centred on
                // both axes. For example, at width 1080 and density 3, n is (1080 - 75) / 2 = 502.
                int n = (this.getMeasuredWidth() - UiUtils.dp(25.0f)) / 2;
                int n2 = UiUtils.dp(45.0f);
                int n3 = (this.getMeasuredWidth() - n) / 2;
                int n4 = (this.getMeasuredHeight() - n) / 2;
                cellState2.cardRect.set(n3, n4, n3 + n, n4 + n);
                // the icon shrinks and moves from the card to the toolbar as the animation progresses
                int size = (int) UiUtils.lerp((int) (cellState2.cardRect.width() - UiUtils.dp(24.0f)), n2, f);
                int startX = (this.getMeasuredWidth() - size) / 2;
                int startY = UiUtils.dp(35.0f) + (n - size) / 2 + UiUtils.statusBarHeight;
                // The starting y adds 40 dp when density is below 2.8 and 32.5 dp otherwise.
                startY = UiUtils.dp(UiUtils.density < 2.8f ? 40.0f : 32.5f) + startY;
                // The end position puts the 45 dp icon 20 dp from the right edge, centred in the
                // toolbar band below the status bar.
                int endX = this.getMeasuredWidth() - n2 - UiUtils.dp(20.0f);
                int endY = (UiUtils.dp(56.0f) - n2) / 2 + UiUtils.statusBarHeight;
                int x = (int) UiUtils.lerp(startX, endX, f);
                int y = (int) UiUtils.lerp(startY, endY, f);
                cellState2.iconDrawable.setBounds(x, y, x + size, size + y);
                cellState2.iconDrawable.draw(canvas);
                if (cellState2.animationProgress != 1.0f) {
                    long l = System.currentTimeMillis();
                    // The frame delta is the time since the previous frame. Math.abs guards
                    // against the clock stepping backwards, and the 17 ms cap keeps a long pause
                    // from jumping the animation forward.
                    long l2 = Math.abs(cellState2.animationStartTime - l);
                    // advance by at most 17 ms per frame
                    cellState2.elapsedTime += l2 > 17L ? 17L : l2;
                    // elapsedTime is capped at 600 ms, the full duration. Progress is the shared
                    // interpolator applied to elapsedTime / 600.
                    if (cellState2.elapsedTime > 600L) {
                        cellState2.elapsedTime = 600;
                    }
                    // The current time becomes the reference point for the next frame's delta.
                    cellState2.animationStartTime = l;
                    if (cellState2.animationProgress != 1.0f) {
                        cellState2.animationProgress = UiUtils.interpolator.getInterpolation((float) cellState2.elapsedTime / 600.0f);
                    }
                    // Each redraw schedules the next frame, so the animation advances only while
                    // this view keeps being drawn.
                    this.invalidate();
                }
                return;
            }
            default:
                super.onDraw(canvas);
        }
    }
}
