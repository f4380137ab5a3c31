/*
 * A FrameLayout whose measure, layout and draw steps depend on mode, with the payload and target
 * slots cast to different types in each mode. In mode 0, onDraw recolors the target TextView from
 * the theme and draws a small rounded square with the payload Paint. In mode 1, built by the
 * SpinnerDialog constructor, the view sizes the dialog's adButton and places the payload image,
 * timePanel, luckyButton and adButton. In mode 2, the view places the two TrafficStatsViews held
 * in payload and target side by side and draws a divider between them. The slots must hold the
 * right types before the first measure, layout or draw, or the casts fail.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.UiUtils;
import app.theme.SpinnerDialog;
import app.theme.Theme;
import app.ui3.TrafficStatsView;

public final class ScreenItemView extends FrameLayout {

    /**
     * Holds a Paint in mode 0, an ImageView in mode 1 and a TrafficStatsView in mode 2.
     */
    public Object payload;
    /**
     * Holds a TextView in mode 0, the SpinnerDialog in mode 1 and the second TrafficStatsView in
     * mode 2.
     */
    public View target;
    public final int mode;

    public ScreenItemView(Context ctx, int mode) {
        super(ctx);
        this.mode = mode;
    }

    public ScreenItemView(SpinnerDialog dVar, Context ctx, ImageView top) {
        super(ctx);
        this.mode = 1;
        this.payload = top;
        this.target = dVar;
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        switch (mode) {
            case 1: {

                int availableWidth = right - left;
                int availableHeight = bottom - top;

                // Used as the top offset of timePanel and luckyButton, and as the inset from the
                // bottom for adButton.
                int controlPixels = UiUtils.dp(29);

                ImageView top1 = (ImageView) payload;
                if (top1 != null) {
                    int imageLeft = UiUtils.dp(4);
                    // The image is centered vertically and then moved 9dp down; with a height of
                    // 200 px, an 80 px image and density 1, its top is 60 + 9 = 69.
                    int imageTop = ((getMeasuredHeight() - top1.getMeasuredHeight()) / 2) + UiUtils.dp(9);
                    top1.layout(imageLeft, imageTop, imageLeft + top1.getMeasuredWidth(), imageTop + top1.getMeasuredHeight());
                }

                SpinnerDialog dVar = (SpinnerDialog) target;
                if (dVar.timePanel != null) {
                    int vSpacing = UiUtils.dp(37);
                    // timePanel is pinned at x 25dp and y 29dp at its measured size.
                    dVar.timePanel.layout(UiUtils.dp(25), controlPixels, UiUtils.dp(25) + dVar.timePanel.getMeasuredWidth(), controlPixels + dVar.timePanel.getMeasuredHeight());
                    if (dVar.luckyButton != null) {
                        // The start of a centered group of panel + 37dp + button is worked out,
                        // and the button is placed 30dp past the panel from that start; with a
                        // width of 1000, a panel of 300, a button of 200 and density 1, total is
                        // 537, startX is 231 and luckyX is 561.
                        int total = vSpacing + dVar.timePanel.getMeasuredWidth() + dVar.luckyButton.getMeasuredWidth();
                        int startX = (availableWidth - total) / 2;

                        int luckyX = startX + dVar.timePanel.getMeasuredWidth() + UiUtils.dp(30);
                        dVar.luckyButton.layout(luckyX, controlPixels, luckyX + dVar.luckyButton.getMeasuredWidth(), controlPixels + dVar.luckyButton.getMeasuredHeight());
                    }
                    if (dVar.adButton != null) {
                        // The group is centered as panel + 50dp + button, but the x position uses
                        // a 37dp gap; with a width of 1000, a panel of 300, a button of 400 and
                        // density 1, offsetX is 125 and btnX is 462.
                        int totalWidth = dVar.timePanel.getMeasuredWidth() + UiUtils.dp(50) + dVar.adButton.getMeasuredWidth();
                        int offsetX = (availableWidth - totalWidth) / 2;

                        int btnX = offsetX + dVar.timePanel.getMeasuredWidth() + vSpacing;

                        int realY = (availableHeight - 0) - controlPixels - dVar.adButton.getMeasuredHeight();
                        // Its bottom ends up at height - 29dp + 9dp, that is 20dp above the view's
                        // bottom.
                        int ascent = realY + UiUtils.dp(9);

                        dVar.adButton.layout(btnX, ascent, btnX + dVar.adButton.getMeasuredWidth(), ascent + dVar.adButton.getMeasuredHeight());
                    }

                }
                return;
            }
            case 2: {
                int count = right - left;
                int count2 = bottom - top;

                // Width of the left half once 3dp are taken out for the gap; at density 1 a width
                // of 603 gives 300.
                int count3 = (count - UiUtils.dp(3)) / 2;
                TrafficStatsView arrowMeter = (TrafficStatsView) payload;
                int i = (count2 - arrowMeter.getMeasuredHeight()) / 2;
                int i2 = (count3 - arrowMeter.getMeasuredWidth()) / 2;
                arrowMeter.layout(i2, i, arrowMeter.getMeasuredWidth() + i2, arrowMeter.getMeasuredHeight() + i);

                // The second meter mirrors the first: its left edge sits as far past the slot edge
                // plus 3dp as the first's right edge falls short of that slot edge. With a width
                // of 603 and a 200 px meter, the first spans 50 to 250, right2 is 53 and the
                // second spans 353 to 553.
                int right2 = (count3 - arrowMeter.getRight()) + UiUtils.dp(3);


                TrafficStatsView arrowMeter2 = (TrafficStatsView) target;
                int i3 = (count2 - arrowMeter2.getMeasuredHeight()) / 2;
                int i4 = count3 + right2;
                arrowMeter2.layout(i4, i3, arrowMeter2.getMeasuredWidth() + i4, arrowMeter2.getMeasuredHeight() + i3);
                return;

            }
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        switch (mode) {
            case 1: {

                SpinnerDialog dVar = (SpinnerDialog) target;
                if (dVar.adButton != null) {
                    int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                    // Done before super.onMeasure so that the new width is measured with the
                    // children; a spec width of 1000 px at density 1 gives 1000 - 150 - 50 = 800.
                    int vSpacing = UiUtils.dp(150);
                    int hSpacing = UiUtils.dp(50);

                    int letterWidth = (measuredWidth - vSpacing - hSpacing);
                    dVar.adButton.setWidth(letterWidth);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            case 2: {
                // super runs first so that getMeasuredWidth is valid, and then both meters are
                // measured again at exactly half that width and the full spec height, replacing
                // the size FrameLayout gave them.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                ((TrafficStatsView) payload).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
                ((TrafficStatsView) target).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
                return;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {

        switch (mode) {
            case 0: {
                TextView introStep6 = (TextView) target;
                // The colors are read from the theme on every draw, so a theme change shows at the
                // next redraw.
                introStep6.setTextColor(Theme.getColor("intro_title"));
                introStep6.setLinkTextColor(Theme.getColor("intro_privacy_text"));

                Paint paint = (Paint) payload;
                paint.setColor(Theme.getColor("intro_text"));
                int size = UiUtils.dp(10);
                int top = UiUtils.dp(6);
                // The square is 10dp wide, from x 0 and from y 6dp to 16dp.
                canvas.drawRoundRect(0, top, size, top + size, 11.5f * UiUtils.density, 11.5f * UiUtils.density, paint);
                return;
            }
            case 2: {

                // Integer division happens before the float conversion, so a width of 301 puts the
                // line at 150; it draws with the shared UiUtils.dividerPaint, which has to exist
                // by then.
                float itemCount = getMeasuredWidth() / 2;
                canvas.drawLine(itemCount, 0, itemCount, getMeasuredHeight(), UiUtils.dividerPaint);
                return;
            }
        }

        super.onDraw(canvas);
    }
}
