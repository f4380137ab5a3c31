/*
 * Binds a list of LabelPair items into ExtendCell rows and animates each row's height and text
 * fade on every bind. onBindViewHolder builds width-limited StaticLayouts for the title and
 * subtitle. It then works out a target layoutY for the cell's expanded state and plays a 250 ms
 * AnimatorSet from the current layoutY and textAlpha to that target. The context must be set
 * before onCreateViewHolder runs, and items must hold only LabelPair objects.
 */
package app.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alrito.ui.Cells.ExtendCell;

import app.core.UiUtils;
import app.ui.AnimationEndListener;
import app.ui2.CellAnimatorListener;

import java.util.ArrayList;

public final class ExtendCellAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList items;

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExtendCell cell = (ExtendCell) ((CellViewHolder) holder).itemView;
        ArrayList items = this.items;
        LabelPair item = (LabelPair) items.get(position);
        // Every row except the last one draws a divider.
        boolean divider = position != items.size() - 1;
        boolean expanded = cell.expanded;
        Point screenSize = UiUtils.displaySize;

        // The title wraps at the screen width minus 105dp, and the subtitle at the screen width
        // minus 90dp.
        cell.titleLayout = StaticLayout.Builder.obtain(item.title, 0, item.title.length(), cell.titlePaint, screenSize.x - UiUtils.dp(105))
                .setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_NONE)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .build();
        // layoutY is seeded with the collapsed height only while it is still 0, so later binds
        // animate from wherever the cell currently is.
        if (cell.layoutY == 0) {
            cell.layoutY = UiUtils.dp(30) + cell.titleLayout.getHeight();
        }
        cell.subtitleLayout = StaticLayout.Builder.obtain(item.subtitle, 0, item.subtitle.length(), cell.subtitlePaint, screenSize.x - UiUtils.dp(90))
                .setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_NONE)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .build();
        cell.showDivider = divider;
        cell.requestLayout();

        // 0 and 8 are the values of View.VISIBLE and View.GONE, and they only choose between the
        // expanded and collapsed targets.
        int visibility;
        if (expanded) {
            visibility = 0;
        } else {
            visibility = 8;
        }
        // A running animation is cancelled first so that two animators never drive layoutY at the
        // same time.
        if (cell.arrowAnimator != null) {
            cell.arrowAnimator.cancel();
            cell.arrowAnimator = null;
        }

        // Expanded target: measured height + subtitle height + 15dp, capped below at title +
        // subtitle + 45dp. Collapsed target: 30dp + title height. With dp(1)=1, a 40px title and a
        // 60px subtitle, the collapsed target is 70 and the expanded target is at most 145.
        int nextY;
        if (visibility == 0) {
            nextY = cell.getMeasuredHeight() + cell.subtitleLayout.getHeight() + UiUtils.dp(15);
        } else {
            nextY = UiUtils.dp(30) + cell.titleLayout.getHeight();
        }

        cell.arrowAnimator = new AnimatorSet();
        int[] arr = new int[2];
        arr[0] = cell.layoutY;
        arr[1] = Math.min(nextY, cell.titleLayout.getHeight() + cell.subtitleLayout.getHeight() + UiUtils.dp(45));
        ArrayList<Animator> strArr = new ArrayList<>();
        // ObjectAnimator finds the property by the name "layoutY", so ExtendCell needs a matching
        // setter.
        strArr.add(ObjectAnimator.ofInt(cell, "layoutY", arr));
        // textAlpha fades to 1 when expanding and to 0 when collapsing, and CellAnimatorListener
        // writes each frame's value back to the cell.
        ValueAnimator ofFloat = ValueAnimator.ofFloat(cell.textAlpha, visibility == 0 ? 1.0f : 0.0f);
        ofFloat.addUpdateListener(new CellAnimatorListener(cell));
        strArr.add(ofFloat);

        // A hardware layer is used while the height and arrow animate.
        cell.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cell.arrowAnimator.addListener(new AnimationEndListener(cell, 2));
        cell.arrowAnimator.playTogether(strArr);
        cell.arrowAnimator.setDuration(250L);
        cell.arrowAnimator.start();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ExtendCell cell = new ExtendCell(context);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        cell.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new CellViewHolder(cell);
    }
}
