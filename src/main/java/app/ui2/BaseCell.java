/*
 * Base for fixed-height rows that hand click and width handling to an optional CellContainer.
 */
package app.ui2;

import android.content.Context;
import android.widget.FrameLayout;

import app.core.UiUtils;
import app.ui3.OnCellClickListener;
import app.ui3.SelectableRowView;

public abstract class BaseCell extends FrameLayout {

    public CellContainer cell;

    public BaseCell(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the full width it is given but forces the height to exactly 53dp, whatever the
        // parent asks for.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(UiUtils.dp(53), MeasureSpec.EXACTLY));
    }

    public void setOnClick(OnCellClickListener listener) {
        // Nothing happens while cell is unset.
        SelectableRowView cell = this.cell;
        if (cell != null) {
            cell.setOnClick(listener);
        }
    }

    public void setWidth(int width) {
        // Unlike setOnClick, this has no null check, so cell must be assigned first.
        cell.setWidth(width);
    }
}
