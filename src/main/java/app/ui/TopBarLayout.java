/*
 * Reserves a top bar whose height is UiUtils.dp(56.0f) plus the status bar height. onLayout moves
 * content below that bar, and onDraw draws a divider line across the view at the same height. Mode
 * 0 lays out only CustomRecyclerView children. Other modes move ScrollView children down and place
 * every other child by its gravity and margins without the bar offset. The two drawing branches do
 * the same thing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import app.core.UiUtils;
import app.ui3.BaseFrameView;
import app.ui3.CustomRecyclerView;

public final class TopBarLayout extends BaseFrameView {

    /**
     * Mode 0 is the recycler layout, and any other value is the scroll or gravity layout. The
     * value is fixed at construction.
     */
    public final int layoutMode;

    public TopBarLayout(Context context, int mode) {
        super(context);
        this.layoutMode = mode;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        switch (this.layoutMode) {
            case 0:
                int cc0 = getChildCount();
                int off0 = UiUtils.dp(56.0f) + UiUtils.statusBarHeight;
                for (int i0 = 0; i0 < cc0; i0++) {
                    View child = getChildAt(i0);
                    if (child instanceof CustomRecyclerView) {
                        FrameLayout.LayoutParams lp0 = (FrameLayout.LayoutParams) child.getLayoutParams();
                        // The bottom edge is the child's measured height with no offset added, so
                        // the bar shortens the child instead of moving it. For example, a child
                        // 1000 high with an offset of 160 and no top margin spans from 160 to
                        // 1000.
                        child.layout(lp0.leftMargin, lp0.topMargin + off0, lp0.leftMargin + child.getMeasuredWidth(), child.getMeasuredHeight());
                    }
                }
                break;
            default:
                int cc1 = getChildCount();
                int off1 = UiUtils.dp(56.0f) + UiUtils.statusBarHeight;
                for (int i1 = 0; i1 < cc1; i1++) {
                    View child1 = getChildAt(i1);
                    if (child1 instanceof ScrollView) {
                        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) child1.getLayoutParams();
                        // A ScrollView keeps its full measured height and is moved down by the top
                        // margin plus the bar offset.
                        child1.layout(lp2.leftMargin, lp2.topMargin + off1, lp2.leftMargin + child1.getMeasuredWidth(), lp2.topMargin + child1.getMeasuredHeight());
                    } else {
                        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) child1.getLayoutParams();
                        int w = child1.getMeasuredWidth();
                        int h = child1.getMeasuredHeight();
                        int gravity = lp3.gravity;
                        // A gravity of -1 means unset and becomes top-left.
                        if (gravity == -1) {
                            gravity = Gravity.TOP | Gravity.LEFT;
                        }
                        int vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                        int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                        // Positions are relative to this view's width. Centred is half the spare
                        // width plus the left margin minus the right margin, right is the spare
                        // width minus the right margin, and anything else is the left margin. A
                        // child 200 wide, centred in a width of 1080 with no margins, starts at
                        // 440.
                        int left2 = hg != Gravity.CENTER_HORIZONTAL ? hg != Gravity.RIGHT ? lp3.leftMargin : ((right - left) - w) - lp3.rightMargin : (((right - left) - w) / 2) + lp3.leftMargin - lp3.rightMargin;
                        // The vertical position works the same way against the height, so these
                        // children can sit under the bar.
                        int top2 = vg != Gravity.CENTER_VERTICAL ? vg != Gravity.BOTTOM ? lp3.topMargin : ((bottom - top) - h) - lp3.bottomMargin : (((bottom - top) - h) / 2) + lp3.topMargin - lp3.bottomMargin;
                        child1.layout(left2, top2, left2 + w, top2 + h);
                    }
                }
                break;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        switch (this.layoutMode) {
            case 0:
                super.onDraw(canvas);
                float y0 = UiUtils.dp(56.0f) + UiUtils.statusBarHeight;
                // Drawn after super.onDraw, so the divider covers whatever the base view painted
                // along that line.
                canvas.drawLine(0.0f, y0, getMeasuredWidth(), y0, UiUtils.dividerPaint);
                break;
            default:
                super.onDraw(canvas);
                float y1 = UiUtils.dp(56.0f) + UiUtils.statusBarHeight;
                canvas.drawLine(0.0f, y1, getMeasuredWidth(), y1, UiUtils.dividerPaint);
                break;
        }
    }
}
