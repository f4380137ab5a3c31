/*
 * A link span that opens PrivacyActivity for two keys: "privacy" sets the privacy extra to true,
 * "terms" sets it to false, and any other value does nothing. It draws in a fixed blue with an
 * underline.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.alrito.ui.PrivacyActivity;

public final class PolicyLinkSpan extends URLSpan {

    public final String url;

    public PolicyLinkSpan(String value) {
        super(value);
        this.url = value;
    }

    @Override
    public final void onClick(View view) {
        Context context = view.getContext();
        // Without a context no activity can start, and an empty value matches neither key.
        if (context == null || TextUtils.isEmpty(this.url)) {
            return;
        }
        Intent intent = new Intent(context, PrivacyActivity.class);
        String value = this.url;
        if (value.equals("privacy")) {
            intent.putExtra("privacy", true);
        } else {
            if (!value.equals("terms")) {
                return;
            }
            intent.putExtra("privacy", false);
        }
        context.startActivity(intent);
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        paint.setColor(0xFF50B1F8);
        // The color is fixed, not theme-based.
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

}
