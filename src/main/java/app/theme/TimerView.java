/*
 * Draws fixed captions and a daily counter on a blank view. "Hr", "Min" and "Sec" are each centred
 * in a 50dp column, with the first column starting 25dp from the left. The "N/15 tries today" text
 * is centred in the width left to the right of the dialog's timePanel. Every line is vertically
 * centred on the view's height minus 5dp.
 */
package app.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.view.View;

import java.util.Locale;

import app.core.AppConfig;
import app.core.UiUtils;

public final class TimerView extends View {

    public final TextPaint paint;

    public final SpinnerDialog fragment;

    public TimerView(SpinnerDialog spinnerDialog, Context context, TextPaint textPaint) {
        super(context);
        this.fragment = spinnerDialog;
        this.paint = textPaint;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextPaint textPaint = this.paint;
        int ceil = (int) Math.ceil(textPaint.measureText("Hr"));
        // Half the text height minus descent is the distance from the vertical centre down to the
        // baseline that centres the glyph box. For example, ascent -30 and descent 10 give a half
        // height of 20, so the baseline lies 10px below centre.
        float descent = (textPaint.descent() - textPaint.ascent()) / 2.0f;
        float descent2 = descent - textPaint.descent();
        // Half of (50dp minus text width) centres the text in its 50dp slot, plus a 25dp left
        // inset. At density 1, "Hr" 20px wide gives (50-20)/2+25 = 40; "Min" adds 50dp and "Sec"
        // adds 100dp.
        int dp = ((int) ((UiUtils.dp(50.0f) - ceil) / 2.0f)) + UiUtils.dp(25.0f);
        int measuredHeight = getMeasuredHeight() - UiUtils.dp(5.0f);
        canvas.drawText("Hr", dp, (measuredHeight / 2.0f) + descent2, textPaint);
        int ceil2 = (int) Math.ceil(textPaint.measureText("Min"));
        float descent3 = (textPaint.descent() - textPaint.ascent()) / 2.0f;
        float descent4 = descent3 - textPaint.descent();
        int dp2 = ((int) ((UiUtils.dp(50.0f) - ceil2) / 2.0f)) + UiUtils.dp(50.0f) + UiUtils.dp(25.0f);
        int measuredHeight2 = getMeasuredHeight() - UiUtils.dp(5.0f);
        canvas.drawText("Min", dp2, (measuredHeight2 / 2.0f) + descent4, textPaint);
        int ceil3 = (int) Math.ceil(textPaint.measureText("Sec"));
        float descent5 = (textPaint.descent() - textPaint.ascent()) / 2.0f;
        float descent6 = descent5 - textPaint.descent();
        int dp3 = ((int) ((UiUtils.dp(50.0f) - ceil3) / 2.0f)) + (UiUtils.dp(50.0f) * 2) + UiUtils.dp(25.0f);
        int measuredHeight3 = getMeasuredHeight() - UiUtils.dp(5.0f);
        canvas.drawText("Sec", dp3, (measuredHeight3 / 2.0f) + descent6, textPaint);

        Locale locale = Locale.US;
        String format = AppConfig.triesCounter + "/15 tries today";
        int ceil4 = (int) Math.ceil(textPaint.measureText(format));
        float descent7 = ((textPaint.descent() - textPaint.ascent()) / 2.0f) - textPaint.descent();
        int measuredWidth = getMeasuredWidth();
        SpinnerDialog freeSpinView = this.fragment;
        // The counter is centred in the space after timePanel and a 25dp gap. At density 1, with
        // width 400, panel 150 and text 100, the margin is (400-175-100)/2 = 62, so the text is
        // drawn at x = 25+150+62 = 237.
        int measuredWidth2 = ((measuredWidth - (freeSpinView.timePanel.getMeasuredWidth() + UiUtils.dp(25.0f))) - ceil4) / 2;
        int measuredWidth3 = freeSpinView.timePanel.getMeasuredWidth() + measuredWidth2;
        canvas.drawText(format, UiUtils.dp(25.0f) + measuredWidth3, ((getMeasuredHeight() - UiUtils.dp(5.0f)) / 2.0f) + descent7, textPaint);
    }
}
