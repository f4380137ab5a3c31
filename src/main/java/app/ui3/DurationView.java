/*
 * Shows a localized "Duration" line whose time value is counted from
 * ApplicationLoader.lastConnectTime to the native current time. updateDuration builds the HH:MM:SS
 * text and formats it into the localized message. It passes the message to setFormattedText, which
 * strips ** marker pairs, wraps the enclosed text in AnimatedTextSpan and hands the result to the
 * single AlignedTextView child. When updatesEnabled is true, tickRunnable runs once from the
 * constructor, is posted 500 ms after each attach and is cancelled on detach. setConnected reposts
 * it 500 ms out whatever updatesEnabled is.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.layout.AppUtils;
import app.theme.Theme;
import app.ui2.AlignedTextView;
import app.util.StateTask;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;
import com.alrito.vpn.ConnectionsManager;

import java.util.ArrayList;
import java.util.Locale;

public final class DurationView extends FrameLayout {
    public final StateTask tickRunnable = new StateTask(this, 8);
    public final boolean updatesEnabled;
    public final AlignedTextView durationView;
    public String durationText;
    public boolean connected;

    public DurationView(Context context, boolean updatesEnabled, boolean connected) {
        super(context);
        this.updatesEnabled = updatesEnabled;
        this.connected = connected;

        {
            final AlignedTextView textView = new AlignedTextView(context);

            final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(UiUtils.dp(17));
            textPaint.setColor(Theme.getColor("connection_hint"));
            textPaint.setTypeface(UiUtils.getTypeface());

            textView.textPaint = textPaint;
            textView.setWillNotDraw(false);

            durationView = textView;
            addView(durationView, AppUtils.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        }
        if (updatesEnabled) UiUtils.runOnUIThread(tickRunnable);
    }

    public void setFormattedText(int color, String string) {
        if (durationView != null) {
            int textSize = UiUtils.dp(17);
            StringBuilder text = new StringBuilder(string);
            ArrayList<Integer> ranges = new ArrayList<>();
            // Each pass removes the next ** and, if a closing ** follows, removes that too and
            // records both indices in the already-shortened text. Example: "Time **01:02:03**"
            // becomes "Time 01:02:03" with range 5..13, which covers the eight time characters. An
            // unmatched trailing ** is removed and produces no span.
            while (true) {
                int index1 = text.indexOf("**");
                if (index1 == -1) {
                    break;
                }
                text.replace(index1, index1 + 2, "");
                int index2 = text.indexOf("**");
                if (index2 >= 0) {
                    text.replace(index2, index2 + 2, "");
                    ranges.add(index1);
                    ranges.add(index2);
                }
            }
            final SpannableStringBuilder buffer = new SpannableStringBuilder(text);
            for (int a = 0; a < ranges.size() / 2; a++) {
                AnimatedTextSpan span = new AnimatedTextSpan();
                span.textColor = color;
                span.useAnimatedAlpha = true;
                span.typeface = UiUtils.getTypeface();
                span.textSize = textSize;
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at
                // either edge.
                buffer.setSpan(span, ranges.get(a * 2), ranges.get(a * 2 + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            durationView.setText(buffer);
        }
    }

    public void updateDuration() {
        final StringBuilder builder = new StringBuilder();
        // The arithmetic below treats diff as seconds, with 86400 per day and 60 per minute.
        long diff = ConnectionsManager.native_getCurrentTime(true) - ApplicationLoader.lastConnectTime;
        // A day or more goes through UiUtils.formatDuration. At exactly zero the builder stays
        // empty, so the isEmpty check below sets "00:00:00".
        if ((int) diff / 86400 > 0) {
            int sec = (int) (diff);
            builder.append(UiUtils.formatDuration(sec));
        } else if (diff == 0l) {
            durationText = "00:00:00";
        } else {
            // Splits diff into fields: 3725 gives sec 5, min 2 and hours 1, shown as "01:02:05".
            // Locale.ENGLISH keeps the digits ASCII.
            int sec = (int) (diff % 60);
            diff /= 60;
            int min = (int) (diff % 60);
            int hours = (int) (diff / 60);

            builder.append(String.format(Locale.ENGLISH, "%02d", hours));
            builder.append(String.format(Locale.ENGLISH, ":%02d", min));
            builder.append(String.format(Locale.ENGLISH, ":%02d", sec));
        }
        durationText = builder.toString();
        if (TextUtils.isEmpty(durationText)) durationText = "00:00:00";
        String message = StringLocalizer.getInstance().getFormatted("Duration", R.string.Duration, durationText);

        setFormattedText(
                Theme.getColor("location_text"),
                message
        );
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!updatesEnabled) return;
        updateDuration();
        // updateDuration runs at once so the text is current on attach, and the tick follows 500
        // ms later.
        UiUtils.postDelayed(tickRunnable, 500);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!updatesEnabled) return;
        UiUtils.cancelRunnable(tickRunnable);
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        // Any pending tick is cancelled before the 500 ms repost.
        UiUtils.cancelRunnable(tickRunnable);
        UiUtils.postDelayed(tickRunnable, 500);
    }
}
