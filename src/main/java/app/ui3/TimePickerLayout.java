/*
 * Holds three TimeWheelPicker columns over a rounded background filled per theme, with four
 * vertical divider lines drawn at 50dp steps.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.LinearLayout;

import app.core.UiUtils;
import app.theme.Theme;

public final class TimePickerLayout extends LinearLayout {

    public Paint backgroundPaint;

    public Path clipPath;

    public Paint dividerPaint;
    public TimeWheelPicker hoursPicker;
    public TimeWheelPicker minPicker;
    public TimeWheelPicker secPicker;

    public TimeWheelPicker getHoursPicker() {
        return hoursPicker;
    }

    public TimeWheelPicker getMinPicker() {
        return minPicker;
    }

    public TimeWheelPicker getSecPicker() {
        return secPicker;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        clipPath.reset();

        // The background is an 8dp rounded rect, white in day theme and dark gray otherwise.
        final int rad = UiUtils.dp(8);
        float width = this.getMeasuredWidth();
        float height = this.getMeasuredHeight();
        clipPath.addRoundRect(0f, 0f, width, height, rad, rad, Path.Direction.CW);

        Paint p = backgroundPaint;
        p.setColor(Theme.dayTheme ? 0xffffffff : 0xff212121);
        canvas.drawPath(clipPath, p);

        // Dividers fall at 0, 50, 100 and 150dp, bounding three 50dp columns; the first is moved
        // in to 1dp and the last to 149dp, so the outer lines are not drawn right on those edges.
        for (int i = 0; i < 4; i++) {
            float margin = UiUtils.dp(i * 50);
            if (i == 0) {
                margin = UiUtils.dp(1);
            } else if (i == 3) {
                margin -= UiUtils.dp(1);
            }

            canvas.drawLine(margin, 0, margin, getMeasuredHeight(), dividerPaint);
        }

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec1 = View.MeasureSpec.makeMeasureSpec(widthMeasureSpec, View.MeasureSpec.AT_MOST);
        // Height is forced to exactly 220dp, whatever the parent allows.
        int spec2 = View.MeasureSpec.makeMeasureSpec(UiUtils.dp(220), View.MeasureSpec.EXACTLY);
        super.onMeasure(spec1, spec2);
    }

    public TimePickerLayout(Context context) {
        super(context);
    }
}
