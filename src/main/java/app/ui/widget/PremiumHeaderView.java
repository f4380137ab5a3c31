package app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrito.pro.R;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.layout.AppUtils;
import app.theme.Theme;

/**
 * Header above the premium plan cells: a bold title and a line explaining that inviting friends
 * unlocks premium servers. Both lines follow the text direction of the current language.
 */
public final class PremiumHeaderView extends LinearLayout {

    public PremiumHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // RIGHT and LEFT are absolute and do not flip with the view's layout direction. The same
        // value serves as both text gravity and layout gravity for both lines.
        int gravity = (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Theme.getColor("premium_helper"));
        titleView.setGravity(gravity);
        titleView.setText(StringLocalizer.getInstance().getString2(R.string.PremiumHelperTitle, "PremiumHelperTitle"));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, wrapped height, 20 dp above the
        // title.
        addView(titleView, AppUtils.createLinearWithMargins(-1, -2, gravity, 0, 20, 0, 0));

        // A density of 2.625 gets 15 dip text and 3.0 gets 14; the cut is at 2.8.
        TextView descriptionView = new TextView(context);
        // Slightly smaller text on dense screens, as in the other premium texts.
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.density < 2.8f ? 15.0f : 14.0f);
        descriptionView.setTypeface(UiUtils.getTypeface());
        descriptionView.setTextColor(Theme.getColor("actionbar_title"));
        descriptionView.setGravity(gravity);
        descriptionView.setText(StringLocalizer.getInstance().getString2(R.string.PremiumHelperDescription, "PremiumHelperDescription"));
        // An 8 dp gap separates the description from the title.
        addView(descriptionView, AppUtils.createLinearWithMargins(-1, -2, gravity, 0, 8, 0, 0));
    }
}
