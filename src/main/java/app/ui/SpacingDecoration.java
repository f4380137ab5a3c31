/*
 * Spaces RecyclerView items: position 0 gets only a 2dp top gap, and every other item gets 6dp
 * above and below and 20dp on each side.
 */
package app.ui;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import app.core.UiUtils;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public final void getItemOffsets(Rect rect, int position, RecyclerView view) {
        super.getItemOffsets(rect, position, view);
        int spacing = UiUtils.dp(20);
        if (position != 0) {
            rect.top = UiUtils.dp(6);
            rect.left = spacing;
            rect.right = spacing;
            rect.bottom = UiUtils.dp(6);
        } else {
            // At position 0 only the top edge is set, so left, right and bottom stay as the super
            // call left them.
            rect.top = UiUtils.dp(2);
        }
    }
}
