/*
 * Settings-list section header: a themed, vertically centered title, with a 1px divider drawn
 * across the top only when the constructor's hasDivider is true. The alignment follows
 * StringLocalizer.langChanged.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.Theme;
import app.layout.AppUtils;

public final class HeaderCell extends FrameLayout {

    public final TextView headerView;

    public HeaderCell(Context context, boolean hasDivider) {
        super(context);
        // Creates the shared divider paints that onDraw uses.
        UiUtils.checkDisplaySize();
        setBackgroundColor(Theme.getColor("setting_background"));
        TextView headerView = new TextView(context);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        headerView.setTextColor(Theme.getColor("header"));
        headerView.setTypeface(UiUtils.getTypeface());
        // The text aligns right when StringLocalizer.langChanged is set and left otherwise, with
        // 20dp horizontal margins.
        headerView.setGravity(StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT);
        headerView.setPadding(0, UiUtils.dp(10), 0, UiUtils.dp(1));
        this.headerView = headerView;
        addView(headerView, AppUtils.createMarginParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 20, 0, 20, 0));
        // The view skips onDraw when there is no divider, so the line below is drawn only for
        // hasDivider rows.
        setWillNotDraw(!hasDivider);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The line is drawn at y=1 across the full measured width using the shared
        // UiUtils.dividerPaint.
        canvas.drawLine(0.0f, 1.0f, getMeasuredWidth(), 1.0f, UiUtils.dividerPaint);
    }

    public void setText(String text) {
        headerView.setText(text);
    }
}
