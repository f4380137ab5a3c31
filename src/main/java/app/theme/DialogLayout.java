/*
 * A LinearLayout whose measuring, layout or drawing depends on an int type and on the dialog that
 * owns it. Type 0 sizes a MessageDialog body so the scrolling content and the button row share the
 * height. Type 1 places that dialog's tagged buttons in one row and shrinks one button on
 * overflow. Type 2 paints a SpinnerDialog's rounded, outlined background. The owner is cast to the
 * dialog class the branch expects, and any other combination falls back to LinearLayout.
 */
package app.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.UiUtils;

public final class DialogLayout extends LinearLayout {
    public final int type;
    /**
     * The dialog these methods read and write. Its required class depends on type, and a mismatch
     * fails with ClassCastException when that branch runs.
     */
    public final KeyEvent.Callback owner;

    public DialogLayout(KeyEvent.Callback owner, Context context, int i) {
        super(context);
        this.type = i;
        this.owner = owner;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (this.type) {
            case 2: {
                // rounded dialog background with an outline
                SpinnerDialog dialog = (SpinnerDialog) this.owner;
                // The path, paint, bounds and cornerRadii belong to the SpinnerDialog and are
                // reused on every draw, so the path is reset to drop the previous frame's shape.
                dialog.path.reset();
                canvas.save();
                dialog.paint.setStyle(Paint.Style.FILL);
                dialog.paint.setColor(Theme.getColor("dialog_background"));
                dialog.bounds.set(0.0f, 0.0f, (float) getMeasuredWidth(), (float) getMeasuredHeight());
                dialog.path.addRoundRect(dialog.bounds, dialog.cornerRadii, Path.Direction.CCW);
                // Clipping to the rounded path keeps the fill, and the outline drawn after it,
                // inside the rounded corners.
                canvas.clipPath(dialog.path);
                canvas.drawPath(dialog.path, dialog.paint);
                dialog.paint.setStyle(Paint.Style.STROKE);
                dialog.paint.setColor(Theme.getColor("dialog_stroke"));
                dialog.path.addRoundRect(dialog.bounds, dialog.cornerRadii, Path.Direction.CCW);
                canvas.drawPath(dialog.path, dialog.paint);
                dialog.path.close();
                canvas.save();
                return;
            }
            default:
                return;
        }
    }

    public void onLayout(boolean z, int i, int i2, int i3, int i4) {
        switch (this.type) {
            case 1: {
                // buttons are tagged -1 (positive), -2 (negative), -3 (neutral); untagged children are centred over the positive button
                int childCount = getChildCount();
                // Children are placed relative to this view, so only the width r - l matters.
                int width = i3 - i;
                View positiveView = null;
                for (int i7 = 0; i7 < childCount; i7++) {
                    View childAt = getChildAt(i7);
                    // Any tag must be an Integer, since it is cast. Tags other than -1, -2 and -3
                    // leave that child without a layout call.
                    Integer num = (Integer) childAt.getTag();
                    if (num != null) {
                        int intValue = num;
                        MessageDialog dialog = (MessageDialog) this.owner;
                        if (intValue == -1) {
                            // The positive button sits at the left padding edge in right-to-left
                            // mode and at the right padding edge otherwise. It is remembered for
                            // the children that come after it.
                            if (dialog.isRtl) {
                                childAt.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + childAt.getMeasuredWidth(), getPaddingTop() + childAt.getMeasuredHeight());
                            } else {
                                childAt.layout((width - getPaddingRight()) - childAt.getMeasuredWidth(), getPaddingTop(), width - getPaddingRight(), getPaddingTop() + childAt.getMeasuredHeight());
                            }
                            positiveView = childAt;
                        } else if (intValue == -2) {
                            // The negative button goes on the positive button's edge. When the
                            // positive button came earlier in child order, it is pushed past it
                            // with an 8 dp gap. Example: width 400, right padding 16, negative 90
                            // px, positive 100 px and 8 dp = 8 px give a left edge of 400 - 16 -
                            // 90 - 108 = 186.
                            int paddingLeft;
                            if (dialog.isRtl) {
                                paddingLeft = getPaddingLeft();
                                if (positiveView != null) {
                                    paddingLeft += positiveView.getMeasuredWidth() + UiUtils.dp(8.0f);
                                }
                            } else {
                                paddingLeft = (width - getPaddingRight()) - childAt.getMeasuredWidth();
                                if (positiveView != null) {
                                    paddingLeft -= positiveView.getMeasuredWidth() + UiUtils.dp(8.0f);
                                }
                            }
                            childAt.layout(paddingLeft, getPaddingTop(), paddingLeft + childAt.getMeasuredWidth(), getPaddingTop() + childAt.getMeasuredHeight());
                        } else if (intValue == -3) {
                            if (dialog.isRtl) {
                                int paddingLeft = (width - getPaddingRight()) - childAt.getMeasuredWidth();
                                childAt.layout(paddingLeft, getPaddingTop(), width - getPaddingRight(), getPaddingTop() + childAt.getMeasuredHeight());
                            } else {
                                childAt.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + childAt.getMeasuredWidth(), getPaddingTop() + childAt.getMeasuredHeight());
                            }
                        }
                    } else {
                        int measuredWidth = childAt.getMeasuredWidth();
                        int measuredHeight = childAt.getMeasuredHeight();
                        int left;
                        int top;
                        // Untagged children are centred only on a positive button laid out earlier
                        // in this loop. Otherwise they go to the top-left corner at their measured
                        // size.
                        if (positiveView != null) {
                            left = positiveView.getLeft() + (positiveView.getMeasuredWidth() - measuredWidth) / 2;
                            top = positiveView.getTop() + (positiveView.getMeasuredHeight() - measuredHeight) / 2;
                        } else {
                            left = 0;
                            top = 0;
                        }
                        childAt.layout(left, top, left + measuredWidth, top + measuredHeight);
                    }
                }
                return;
            }
            default:
                super.onLayout(z, i, i2, i3, i4);
                return;
        }
    }

    public void onMeasure(int i, int i2) {
        switch (this.type) {
            case 0: {
                int size = MeasureSpec.getSize(i);
                int available = MeasureSpec.getSize(i2) - getPaddingTop() - getPaddingBottom();
                int makeMeasureSpec = MeasureSpec.makeMeasureSpec((size - getPaddingLeft()) - getPaddingRight(), MeasureSpec.EXACTLY);
                MessageDialog dialog = (MessageDialog) this.owner;
                View buttonLayout = dialog.buttonLayout;
                int remaining;
                // The button row is measured first with the parent's height spec. Its height plus
                // margins is taken off what the scroll view may use.
                if (buttonLayout != null) {
                    buttonLayout.measure(makeMeasureSpec, i2);
                    LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) dialog.buttonLayout.getLayoutParams();
                    remaining = available - (dialog.buttonLayout.getMeasuredHeight() + buttonParams.bottomMargin + buttonParams.topMargin);
                } else {
                    remaining = available;
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialog.scrollView.getLayoutParams();
                layoutParams.topMargin = 0;
                // The scroll view's bottom margin is dp(20) above a button row and dp(10) without
                // one. Its top margin is forced to 0 on every measure.
                layoutParams.bottomMargin = UiUtils.dp(dialog.buttonLayout != null ? 20.0f : 10.0f);
                int scrollHeight = remaining - (layoutParams.bottomMargin + layoutParams.topMargin);
                dialog.scrollView.measure(makeMeasureSpec, MeasureSpec.makeMeasureSpec(scrollHeight, MeasureSpec.AT_MOST));
                // The dialog shrinks by whatever the scroll view left unused. Example: spec height
                // 800, padding 24 + 24, a 48 px button row with 8 + 8 margins, a 20 px bottom
                // margin and 300 px of content. That gives available 752, remaining 688,
                // scrollHeight 668, height 752 - 368 = 384, and a measured height of 432.
                int height = available - (scrollHeight - dialog.scrollView.getMeasuredHeight());
                setMeasuredDimension(size, getPaddingTop() + height + getPaddingBottom());
                return;
            }
            case 1: {
                super.onMeasure(i, i2);
                int measuredWidth = (getMeasuredWidth() - getPaddingLeft()) - getPaddingRight();
                int childCount = getChildCount();
                int i3 = 0;
                for (int i4 = 0; i4 < childCount; i4++) {
                    View childAt = getChildAt(i4);
                    if (childAt instanceof TextView && childAt.getTag() != null) {
                        i3 += childAt.getMeasuredWidth();
                    }
                }
                // shrink the wider of the negative and neutral buttons when the buttons do not fit
                if (i3 > measuredWidth) {
                    View negativeView = findViewWithTag(-2);
                    View neutralView = findViewWithTag(-3);
                    // Nothing is shrunk unless both a negative (-2) and a neutral (-3) button are
                    // found. findViewWithTag matches the boxed Integer tags by equals.
                    if (negativeView != null && neutralView != null) {
                        // The wider button absorbs the whole overflow and keeps its height; on a
                        // tie the negative button shrinks. Example: a 300 px row holding 120 + 110
                        // + 100 px overflows by 30, so a 110 px negative beside a 100 px neutral
                        // is remeasured at 80 px.
                        if (negativeView.getMeasuredWidth() < neutralView.getMeasuredWidth()) {
                            neutralView.measure(MeasureSpec.makeMeasureSpec(neutralView.getMeasuredWidth() - (i3 - measuredWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(neutralView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                        } else {
                            negativeView.measure(MeasureSpec.makeMeasureSpec(negativeView.getMeasuredWidth() - (i3 - measuredWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(negativeView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                        }
                    }
                }
                return;
            }
            default:
                super.onMeasure(i, i2);
                break;
        }
    }
}
