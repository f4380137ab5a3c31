/*
 * A frame whose measuring and layout depend on a mode fixed at construction. The one-argument
 * constructor adds a centred not-found text and uses mode 2. Mode 2 measures with both specs
 * forced to exact, so the frame fills the offered size instead of wrapping the text. Mode 1
 * measures and places toolbar and frame children itself. Every other mode behaves as a plain
 * FrameLayout.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.StringLocalizer;
import app.theme.ToolbarView;
import app.layout.AppUtils;
import com.alrito.pro.R;

public class EmptyStateFrame extends FrameLayout {

    /**
     * Read by both onMeasure and onLayout. Value 1 selects the custom pass, 2 the exact-size
     * measure, and any other value the default behaviour.
     */
    public final int layoutMode;

    public EmptyStateFrame(Context context, int mode) {
        super(context);
        this.layoutMode = mode;
    }

    public EmptyStateFrame(Context context) {
        super(context);
        this.layoutMode = 2;
        TextView placeholder = new TextView(context);
        placeholder.setText(StringLocalizer.getInstance().getString2(R.string.Notfound, "Notfound"));
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(-5263441);
        placeholder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21.0f);
        addView(placeholder, AppUtils.createFrame(-2, -2, Gravity.CENTER));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        switch (this.layoutMode) {
            // Children are visited in order. Frame children are placed at their left and top
            // margins, and other child types are not laid out at all. The first ToolbarView is
            // pinned at 0,0 and the return ends the pass, so no child after it gets laid out.
            case 1:
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child instanceof ToolbarView) {
                        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                        return;
                    }
                    if (child instanceof FrameLayout) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                        child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + child.getMeasuredWidth(), lp.topMargin + child.getMeasuredHeight());
                    }
                }
                break;
            default:
                super.onLayout(changed, left, top, right, bottom);
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (this.layoutMode) {
            case 1:
                // Sizes come straight from the specs whatever their mode. An unspecified spec of
                // size 0 therefore gives a frame of 0 in that direction.
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child instanceof ToolbarView) {
                        // The toolbar gets the exact frame width but an unspecified height, so it
                        // picks its own height. The break skips every child after it, matching the
                        // return in onLayout.
                        child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
                        break;
                    }
                    if (child instanceof FrameLayout) {
                        // Zero used width and height are passed, so each frame child is measured
                        // against the full parent specs less its own margins.
                        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    }
                }
                setMeasuredDimension(w, h);
                break;
            case 2:
                // For example, an at-most spec of 1080 by 1920 becomes exactly 1080 by 1920 before
                // FrameLayout measures.
                super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
                break;
            default:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
        }
    }
}
