/*
 * Measures and lays out parts of MainScreen in a frame whose behaviour is fixed by mode. Mode 1
 * places the theme toggle, title, ring, connect button, stats panel and add-time button at
 * positions computed from the status bar height and fixed dp offsets. It then places every other
 * visible child by gravity and margins, and its measure step sizes the ring from the width spec
 * and takes its own size from the specs. Other modes set a 100dp bottom margin on one panel around
 * the superclass measure and use the superclass layout.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.UiUtils;

public final class ConnectionPanelLayout extends EmptyStateFrame {
    public final MainScreen host;
    /**
     * Fixed at construction. A value of 1 selects the custom layout and measure below, 0 adjusts
     * premiumPanel around the superclass measure, and any other value does the same for
     * serverList.
     */
    public final int mode;

    public ConnectionPanelLayout(MainScreen screen, Context context, int mode) {
        super(context, 0);
        this.mode = mode;
        this.host = screen;
    }

    @Override
    public void onLayout(boolean z, int i, int i2, int i3, int i4) {
        switch (this.mode) {
            case 1:
                // Parent-relative width and height of this view, used for centring and for end
                // and bottom gravity further down.
                int i5 = i3 - i;
                int i6 = i4 - i2;
                // bottomInset is recomputed from the root view on every mode-1 layout pass and
                // stored in a static field of UiUtils.
                UiUtils.bottomInset = UiUtils.computeBottomInset(getRootView());
                int measuredWidth = getMeasuredWidth();
                MainScreen screen = this.host;
                // The theme toggle sits 18dp from this view's right edge and is vertically centred
                // in a 56dp bar that starts below the status bar.
                int measuredWidth2 = (measuredWidth - screen.themeToggle.getMeasuredWidth()) - UiUtils.dp(18.0F);
                int dp = ((UiUtils.dp(56.0F) - screen.themeToggle.getMeasuredHeight()) / 2) + UiUtils.statusBarHeight;
                View view = screen.themeToggle;
                view.layout(measuredWidth2, dp, view.getMeasuredWidth() + measuredWidth2, screen.themeToggle.getMeasuredHeight() + dp);
                // The title is centred horizontally and shares the toggle's 56dp bar.
                int measuredWidth3 = (getMeasuredWidth() - screen.titleText.getMeasuredWidth()) / 2;
                int dp2 = ((UiUtils.dp(56.0F) - screen.titleText.getMeasuredHeight()) / 2) + UiUtils.statusBarHeight;
                View view2 = screen.titleText;
                view2.layout(measuredWidth3, dp2, view2.getMeasuredWidth() + measuredWidth3, screen.titleText.getMeasuredHeight() + dp2);
                // The ring starts 35dp below the status bar, plus the density-based offset below.
                int measuredWidth4 = (i5 - screen.ringView.getMeasuredWidth()) / 2;
                int dp3 = UiUtils.dp(35.0F) + UiUtils.statusBarHeight;
                // Screens with a density below 2.8 get 40dp extra top offset for the ring,
                // denser ones 32.5dp; with a 24dp status bar and 35dp base the ring starts at 99dp
                // or 91.5dp.
                if (UiUtils.density < 2.8f) {
                    dp3 += UiUtils.dp(40.0F);
                } else {
                    dp3 += UiUtils.dp(32.5f);
                }
                View view3 = screen.ringView;
                view3.layout(measuredWidth4, dp3, view3.getMeasuredWidth() + measuredWidth4, screen.ringView.getMeasuredHeight() + dp3);
                // The connect button is centred horizontally, 10dp under the ring's bottom edge.
                int measuredWidth5 = (i5 - screen.connectButton.getMeasuredWidth()) / 2;
                int measuredHeight = screen.ringView.getMeasuredHeight() + dp3 + UiUtils.dp(10.0F);
                View view4 = screen.connectButton;
                int connectBottom = screen.connectButton.getMeasuredHeight() + measuredHeight;
                view4.layout(measuredWidth5, measuredHeight, view4.getMeasuredWidth() + measuredWidth5, connectBottom);
                // The stats panel's top is the height minus its own height, minus 85dp and 23dp.
                // If the height is 2000px, the panel is 300px, dp(85) is 255 and dp(23) is 69, the
                // top is 2000 - 555 - 69 = 1376.
                int dp4 = (i6 - (screen.statsPanel.getMeasuredHeight() + UiUtils.dp(85.0F))) - UiUtils.dp(23.0F);
                int measuredWidth6 = (i5 - screen.statsPanel.getMeasuredWidth()) / 2;
                View view5 = screen.statsPanel;
                view5.layout(measuredWidth6, dp4, view5.getMeasuredWidth() + measuredWidth6, screen.statsPanel.getMeasuredHeight() + dp4);
                // centered in the gap between the connect button and the stats panel
                int dp5 = (((dp4 - connectBottom) - screen.addTimeButton.getMeasuredHeight()) / 2) + connectBottom;
                // The button is then lifted 7dp. With the connect button ending at 900, the panel
                // starting at 1376 and a 100px button, the centre gives (1376 - 900 - 100) / 2 +
                // 900 = 1088, and the top is 1088 minus dp(7).
                int dp6 = dp5 - UiUtils.dp(7.0F);
                int measuredWidth7 = (i5 - screen.addTimeButton.getMeasuredWidth()) / 2;
                View view6 = screen.addTimeButton;
                view6.layout(measuredWidth7, dp6, view6.getMeasuredWidth() + measuredWidth7, screen.addTimeButton.getMeasuredHeight() + dp6);
                int childCount = getChildCount();
                for (int i7 = 0; i7 < childCount; i7++) {
                    View childAt = getChildAt(i7);
                    // Every visible child other than the six placed above is positioned by its
                    // FrameLayout gravity and margins within this view's own width and height.
                    if (childAt.getVisibility() != View.GONE && childAt != screen.ringView && childAt != screen.statsPanel && childAt != screen.titleText && childAt != screen.connectButton && childAt != screen.themeToggle && childAt != screen.addTimeButton) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childAt.getLayoutParams();
                        int measuredWidth8 = childAt.getMeasuredWidth();
                        int measuredHeight2 = childAt.getMeasuredHeight();
                        int i8 = layoutParams.gravity;
                        // A gravity of -1 means unset and falls back to the top-left
                        // combination.
                        if (i8 == -1) {
                            i8 = Gravity.TOP | Gravity.LEFT;
                        }
                        // The horizontal and vertical parts of the gravity are applied separately.
                        int i9 = i8 & Gravity.HORIZONTAL_GRAVITY_MASK;
                        int i10 = i8 & Gravity.VERTICAL_GRAVITY_MASK;
                        int childLeft;
                        if (i9 == Gravity.CENTER_HORIZONTAL) {
                            // Centred children shift by the left margin minus the right margin: a
                            // 100px child in a 1000px view with margins 20 and 10 starts at 450 +
                            // 20 - 10 = 460.
                            childLeft = ((i5 - measuredWidth8) / 2 + layoutParams.leftMargin) - layoutParams.rightMargin;
                        } else if (i9 != Gravity.RIGHT) {
                            childLeft = layoutParams.leftMargin;
                        } else {
                            childLeft = (i5 - measuredWidth8) - layoutParams.rightMargin;
                        }
                        int childTop;
                        if (i10 == Gravity.CENTER_VERTICAL) {
                            childTop = ((i6 - measuredHeight2) / 2 + layoutParams.topMargin) - layoutParams.bottomMargin;
                        } else if (i10 != Gravity.BOTTOM) {
                            childTop = layoutParams.topMargin;
                        } else {
                            childTop = (i6 - measuredHeight2) - layoutParams.bottomMargin;
                        }
                        childAt.layout(childLeft, childTop, childLeft + measuredWidth8, childTop + measuredHeight2);
                    }
                }
                break;
            default:
                // Any mode other than 1 uses the superclass layout unchanged.
                super.onLayout(z, i, i2, i3, i4);
                break;
        }
    }

    @Override
    public final void onMeasure(int i, int i2) {
        switch (this.mode) {
            case 0:
                MainScreen mainScreen = this.host;
                View view = mainScreen.premiumPanel;
                // The 100dp bottom margin is set before the superclass measure so the panel is
                // measured with it.
                if (view != null) {
                    ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = UiUtils.dp(100.0F);
                }
                super.onMeasure(i, i2);
                View view2 = mainScreen.premiumPanel;
                if (view2 != null) {
                    ((ViewGroup.MarginLayoutParams) view2.getLayoutParams()).bottomMargin = UiUtils.dp(100.0F);
                    break;
                }
                break;
            case 1:
                MainScreen mainScreen2 = this.host;
                View view3 = mainScreen2.addTimeButton;
                // Side margins are set before measuring so that measureChildWithMargins below
                // subtracts them: 25dp each for the add-time button and 17dp each for the notice
                // bar.
                if (view3 != null && view3.getLayoutParams() != null) {
                    ((ViewGroup.MarginLayoutParams) mainScreen2.addTimeButton.getLayoutParams()).rightMargin = UiUtils.dp(25.0F);
                    ((ViewGroup.MarginLayoutParams) mainScreen2.addTimeButton.getLayoutParams()).leftMargin = UiUtils.dp(25.0F);
                }
                View view4 = mainScreen2.noticeBar;
                if (view4 != null && view4.getLayoutParams() != null) {
                    ((ViewGroup.MarginLayoutParams) mainScreen2.noticeBar.getLayoutParams()).rightMargin = UiUtils.dp(17.0F);
                    ((ViewGroup.MarginLayoutParams) mainScreen2.noticeBar.getLayoutParams()).leftMargin = UiUtils.dp(17.0F);
                }
                // Sizes are taken straight from the specs whatever their mode, and they become
                // this view's measured size.
                int size = MeasureSpec.getSize(i);
                int size2 = MeasureSpec.getSize(i2);
                int childCount = getChildCount();
                for (int i3 = 0; i3 < childCount; i3++) {
                    View childAt = getChildAt(i3);
                    if (childAt == mainScreen2.ringView) {
                        // Ring height is derived from the incoming width spec: at 1080px width
                        // and 25dp=75px it is (1080-75)/2 plus 30dp.
                        int measuredWidth = (size - UiUtils.dp(25.0F)) / 2;
                        // The ring gets the full available width
                        // and the computed height.
                        childAt.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredWidth + UiUtils.dp(30.0F), MeasureSpec.EXACTLY));
                    } else if (childAt != null) {
                        // Every other child is measured against the full incoming specs with
                        // nothing already used.
                        measureChildWithMargins(childAt, i, 0, i2, 0);
                    }
                }
                setMeasuredDimension(size, size2);
                break;
            default:
                MainScreen mainScreen3 = this.host;
                View view5 = mainScreen3.serverList;
                // Same margin handling as mode 0, applied to the server list.
                if (view5 != null) {
                    ((ViewGroup.MarginLayoutParams) view5.getLayoutParams()).bottomMargin = UiUtils.dp(100.0F);
                }
                super.onMeasure(i, i2);
                View view6 = mainScreen3.serverList;
                if (view6 != null) {
                    ((ViewGroup.MarginLayoutParams) view6.getLayoutParams()).bottomMargin = UiUtils.dp(100.0F);
                    break;
                }
                break;
        }
    }
}
