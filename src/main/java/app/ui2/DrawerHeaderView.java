/*
 * Navigation-drawer header that shows a logo, a user name, a plan line and an expiry line.
 * updateContent reapplies theme colors and recomputes the plan and expiry text; each view it
 * touches is null-checked. onMeasure fixes the header height, and onLayout places the four views
 * in a column below the status bar. Every view must be assigned before layout.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrito.pro.R;
import com.alrito.vpn.ConnectionsManager;

import app.core.AppConfig;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.Theme;
import app.ui.MainScreen;

public final class DrawerHeaderView extends FrameLayout {

    public ImageView logoView;
    public TextView userNameView;
    public TextView planView;
    public TextView expiryView;

    public DrawerHeaderView(Context context) {
        super(context);
    }

    /**
     * Subtracts the native clock reading taken with true from the one taken with false. The
     * difference is raised to a fixed floor and then divided by 86400 to give the count that the
     * expiry text shows.
     */
    public static int getTimeExpire() {
        long expire = ConnectionsManager.native_getCurrentTime(false) - ConnectionsManager.native_getCurrentTime(true);
        if (expire < 253636770600000L) {
            expire = 253636770600000L;
        }
        return (int) expire / 86400;
    }

    /**
     * Meant to run again after a theme or connection change, since it recalculates all colors and
     * texts instead of caching them.
     */
    public final void updateContent() {
        if (logoView != null) {
            // The day theme uses the logo_w drawable, and otherwise the logo drawable is used.
            logoView.setImageResource(Theme.dayTheme ? R.drawable.logo_w : R.drawable.logo);
        }
        if (userNameView != null) {
            userNameView.setTextColor(Theme.getColor("drawer_name_text"));
        }
        if (planView != null) {
            planView.setTextColor(Theme.getColor("drawer_text"));
            String planText;
            String colorKey;
            // When MainScreen.canConnect() is true, the premium text and the "drawer_premium"
            // color are used; otherwise the free text and the "drawer_free" color.
            if (MainScreen.canConnect()) {
                if (AppConfig.defaultFlag) {
                    planText = StringLocalizer.getInstance().getString2(R.string.PremiumPlan, "PremiumPlan");
                } else {
                    planText = StringLocalizer.getInstance().getString2(R.string.PremiumPlan, "PremiumPlan");
                }
                colorKey = "drawer_premium";
            } else {
                planText = StringLocalizer.getInstance().getString2(R.string.FreePlan, "FreePlan");
                colorKey = "drawer_free";
            }
            int color = Theme.getColor(colorKey);
            CharSequence styledPlan = UiUtils.styledText(planText, color, true);
            planView.setText(styledPlan);
        }
        if (expiryView != null) {
            expiryView.setTextColor(Theme.getColor("drawer_text"));
            String expiryText;
            // A value below 1 picks the less-than-a-day message; otherwise the count is formatted
            // into the more-than-a-day string.
            if (getTimeExpire() < 1) {
                expiryText = StringLocalizer.getInstance().getString2(R.string.TimeExpiresLessDay, "TimeExpiresLessDay");
            } else {
                expiryText = String.format(StringLocalizer.getInstance().getString2(R.string.TimeExpiresMoreThanDay, "TimeExpiresMoreThanDay"), getTimeExpire());
            }
            expiryView.setText(expiryText);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int iconLeft;
        int iconTop;
        iconLeft = UiUtils.dp(20);
        // The logo sits 20dp in and 20dp below the status bar, because onMeasure adds the
        // status-bar height to the header.
        iconTop = UiUtils.dp(20) + UiUtils.statusBarHeight;
        logoView.layout(iconLeft, iconTop, iconLeft + logoView.getMeasuredWidth(), iconTop + logoView.getMeasuredHeight());
        iconLeft = logoView.getRight() - UiUtils.dp(8);
        // This reduces to logoView.getBottom() minus the logo height, which is the logo's top. So
        // the name's top edge lines up with the logo's, starting 8dp inside the logo's right edge.
        iconTop = (logoView.getBottom() - userNameView.getMeasuredHeight()) + (userNameView.getMeasuredHeight() - logoView.getMeasuredHeight());
        userNameView.layout(iconLeft, iconTop, iconLeft + userNameView.getMeasuredWidth(), iconTop + userNameView.getMeasuredHeight());
        // The plan and expiry lines share a 22dp left edge, 20dp below the name and 10dp below
        // each other.
        iconLeft = UiUtils.dp(22);
        iconTop = userNameView.getBottom() + UiUtils.dp(20);
        planView.layout(iconLeft, iconTop, iconLeft + planView.getMeasuredWidth(), iconTop + planView.getMeasuredHeight());
        iconTop = planView.getBottom() + UiUtils.dp(10);
        expiryView.layout(iconLeft, iconTop, iconLeft + expiryView.getMeasuredWidth(), iconTop + expiryView.getMeasuredHeight());
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is exactly 200dp plus the status-bar height, so the content keeps the same space
        // under a status bar of any size.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(UiUtils.dp(200) + UiUtils.statusBarHeight, MeasureSpec.EXACTLY)
        );
    }

    public void setOnAppIconClick(View.OnClickListener listener) {
        // Does nothing if the logo view has not been created.
        if (logoView != null) {
            logoView.setOnClickListener(listener);
        }
    }
}
