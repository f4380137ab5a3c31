/*
 * Server-list row with a flag icon on the left, the server name next to it and a ping readout on
 * the right. bindServer sets the icon, the name and the ping value. onAttachedToWindow and
 * bindServer both turn pingMs into the same text and color: 0 shows "Checking...", a negative
 * value shows "Not available", and anything else shows the value in ms. setPing stores a new value
 * and posts a delayed task. The row height is a fixed 60dp.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrito.pro.R;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.Theme;

public final class ServerCell extends FrameLayout {

    public TextView pingView;
    /**
     * 0 means no ping result yet, a negative value means unreachable, and a positive value is
     * milliseconds.
     */
    public long pingMs;
    public ImageView flagView;
    public TextView nameView;
    public String serverName;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Colors are reapplied on attach so a reused row picks up the current theme.
        this.nameView.setTextColor(Theme.getColor("server_text"));
        TextView textView = this.pingView;
        if (textView != null) {
            long j = this.pingMs;
            String str;
            // Example: 0 gives "Checking..."; -1 gives "Not available" in the same color as 0; 45
            // gives "45 ms" in the under-1000 color; 1200 gives "1200 ms" in a separate color for
            // 1000 and above.
            if (j == 0) {
                textView.setTextColor(-4079167);
                str = "Checking...";
            } else {
                if (j >= 1000) {
                    textView.setTextColor(-22528);
                } else {
                    textView.setTextColor(j >= 0 ? -12212664 : -4079167);
                }
                if (this.pingMs < 0) {
                    str = "Not available";
                } else {
                    str = this.pingMs + " ms";
                }
            }
            textView.setText(str);
        }
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        // The flag is vertically centered 30dp from the left edge, and the name starts 20dp to the
        // right of the flag.
        int measuredWidth = (getMeasuredHeight() - this.flagView.getMeasuredHeight()) / 2;
        int dp = UiUtils.dp(30);
        this.flagView.layout(dp, measuredWidth, this.flagView.getMeasuredWidth() + dp, this.flagView.getMeasuredHeight() + measuredWidth);
        measuredWidth = this.flagView.getRight() + UiUtils.dp(20);
        i = (getMeasuredHeight() - this.nameView.getMeasuredHeight()) / 2;
        this.nameView.layout(measuredWidth, i, this.nameView.getMeasuredWidth() + measuredWidth, this.nameView.getMeasuredHeight() + i);
        // The ping text is right-aligned 20dp from the right edge and vertically centered.
        i = (getMeasuredWidth() - this.pingView.getMeasuredWidth()) - UiUtils.dp(20);
        i2 = (getMeasuredHeight() - this.pingView.getMeasuredHeight()) / 2;
        this.pingView.layout(i, i2, this.pingView.getMeasuredWidth() + i, this.pingView.getMeasuredHeight() + i2);
    }

    @Override
    public final void onMeasure(int i, int i2) {
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(UiUtils.dp(60), View.MeasureSpec.EXACTLY));
    }

    public void setPing(long ping) {
        this.pingMs = ping;
        // Only stores the value now; the display is redrawn elsewhere after a 5000 ms delay.
        UiUtils.postDelayed(new androidx.lifecycle.ScreenTasks(this, 17), 5000L);
    }

    public ServerCell(Context context) {
        super(context);
    }

    public final void bindServer(String name, long ping, boolean premium, boolean isFastest, boolean hidePing) {
        ImageView flag = this.flagView;
        TextView textView = this.nameView;
        int resId;
        // A named server gets the flag resource looked up by its name, and a null name gets the
        // earth icon. The "fastest" entry shows the localized "Fastest" text with a premium or
        // free icon instead.
        if (!isFastest) {
            if (name != null) {
                resId = UiUtils.getFlagResId(getContext(), name);
                flag.setImageResource(resId);
                textView.setText(name);
            } else {
                flag.setImageResource(R.drawable.ic_earth);
            }
            this.serverName = name;
        } else {
            this.serverName = StringLocalizer.getInstance().getString2(R.string.Fastest, "Fastest");
            if (premium) {
                resId = R.drawable.ic_premium_select;
            } else {
                resId = R.drawable.ic_free_select;
            }
            flag.setImageResource(resId);
            textView.setText(this.serverName);
        }

        TextView pingText = this.pingView;
        if (pingText != null) {
            this.pingMs = ping;
            // Ping is hidden for the "fastest" entry or when hidePing is set.
            pingText.setVisibility(!isFastest && !hidePing ? View.VISIBLE : View.GONE);
            long value = this.pingMs;
            String str;
            if (value == 0) {
                pingText.setTextColor(-4079167);
                str = "Checking...";
            } else {
                if (value >= 1000) {
                    pingText.setTextColor(-22528);
                } else {
                    pingText.setTextColor(value >= 0 ? -12212664 : -4079167);
                }
                if (this.pingMs < 0) {
                    str = "Not available";
                } else {
                    str = this.pingMs + " ms";
                }
            }
            pingText.setText(str);
        }
    }
}
