/*
 * Builds the rows of the settings list from the row indices SettingsFragment sets in onCreate.
 * Each position is mapped to one of four view types, onCreateViewHolder builds a bare view for
 * that type, and onBindViewHolder fills it by checking the position against the same indices
 * again, so the indices and rowCount must agree. With the current values, 0 is the VPN settings
 * header, 1 split tunneling, 3 and 7 headers, 4, 5, 8, 9 and 10 single-line entries, and 2, 6 and
 * 11 blank spacers.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrito.pro.R;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.layout.AppUtils;
import app.theme.Theme;
import app.ui2.DividedTitleLayout;
import app.ui2.DividerFrameLayout;
import app.ui2.HeaderCell;

public final class SettingsAdapter extends RecyclerView.Adapter {
    /**
     * The fragment's public row fields are read on every call, so changes to them need a
     * notifyDataSetChanged to show.
     */
    public final SettingsFragment fragment;
    /**
     * Context used for every view made in onCreateViewHolder, in place of the parent's context.
     */
    public final Context context;

    public SettingsAdapter(SettingsFragment settingsFragment, Context context) {
        this.fragment = settingsFragment;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        // The list length is the fragment's rowCount at the time of asking; it stays 0 until
        // onCreate sets it.
        return this.fragment.rowCount;
    }

    @Override
    public final int getItemViewType(int i) {
        // Checks run in order and the first match wins; position 0 is tested after the named rows,
        // and any position matching none of them, such as 2, 6 or 11, becomes type 3, a spacer.
        if (i == this.fragment.splitTunnelingRow) {
            return 0;
        }
        if (i == this.fragment.privacyRow || i == this.fragment.routingRow || i == this.fragment.languageRow || i == this.fragment.checkUpdateRow || i == this.fragment.aboutRow) {
            return 1;
        }
        if (i == this.fragment.helpRow || i == this.fragment.settingsRow) {
            return 2;
        }
        if (i == 0) {
            return 2;
        }
        return 3;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        String str = "Language";
        int i2 = R.string.Language;
        String str2 = "privacy";
        int i3 = R.string.privacy;
        // Binds by the holder's view type, then by position within that type; type 3 spacers need
        // no binding, and a position matching no row of its type is left as created.
        switch (viewHolder.getItemViewType()) {
            case 0:
                DividerFrameLayout dividerFrameLayout = (DividerFrameLayout) viewHolder.itemView;
                // Only the split-tunneling row uses type 0; its subtitle, created GONE, is made
                // visible here to hold the helper text.
                if (i == this.fragment.splitTunnelingRow) {
                    String string = StringLocalizer.getInstance().getString2(R.string.SplitTunneling, "SplitTunneling");
                    String string2 = StringLocalizer.getInstance().getString2(R.string.SplitTunnelingHelper, "SplitTunnelingHelper");
                    dividerFrameLayout.titleView.setText(string);
                    dividerFrameLayout.subtitleView.setVisibility(View.VISIBLE);
                    dividerFrameLayout.subtitleView.setText(string2);
                    dividerFrameLayout.showTopDivider = false;
                    dividerFrameLayout.showBottomDivider = true;
                    dividerFrameLayout.setWillNotDraw(true);
                    return;
                }
                return;
            case 1:
                DividedTitleLayout dividedTitleLayout = (DividedTitleLayout) viewHolder.itemView;
                // Type 1 rows set only a localized title, except the about row, which also reveals
                // its subtitle with a fixed text label.
                if (i == this.fragment.privacyRow) {
                    dividedTitleLayout.setTitle(StringLocalizer.getInstance().getString2(i3, str2));
                    return;
                } else if (i == this.fragment.languageRow) {
                    dividedTitleLayout.setTitle(StringLocalizer.getInstance().getString2(i2, str));
                    return;
                } else if (i == this.fragment.routingRow) {
                    dividedTitleLayout.setTitle(StringLocalizer.getInstance().getString2(R.string.RoutingSettings, "RoutingSettings"));
                    return;
                } else if (i == this.fragment.checkUpdateRow) {
                    dividedTitleLayout.setTitle(StringLocalizer.getInstance().getString2(R.string.CheckUpdate, "CheckUpdate"));
                    return;
                } else if (i == this.fragment.aboutRow) {
                    String string3 = StringLocalizer.getInstance().getString2(R.string.AboutUs, "AboutUs");
                    dividedTitleLayout.titleView.setText(string3);
                    dividedTitleLayout.subtitleView.setVisibility(View.VISIBLE);
                    dividedTitleLayout.subtitleView.setText("v9.6");
                    dividedTitleLayout.showTopDivider = false;
                    dividedTitleLayout.showBottomDivider = true;
                    dividedTitleLayout.setWillNotDraw(true);
                    return;
                } else {
                    return;
                }
            case 2:
                HeaderCell headerCell = (HeaderCell) viewHolder.itemView;
                // Type 2 headers are help, settings, and position 0, which carries the VPN
                // settings heading.
                if (i == this.fragment.helpRow) {
                    headerCell.setText(StringLocalizer.getInstance().getString2(R.string.Help, "Help"));
                    return;
                } else if (i == this.fragment.settingsRow) {
                    headerCell.setText(StringLocalizer.getInstance().getString2(R.string.Settings, "Settings"));
                    return;
                } else if (i == 0) {
                    headerCell.setText(StringLocalizer.getInstance().getString2(R.string.VpnSettings, "VpnSettings"));
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        RecyclerView.LayoutParams layoutParams;
        Context context2 = this.context;
        switch (i) {
            case 0:
                // Type 0 is a two-line row: a 15dp title above a 13dp helper subtitle that stays
                // GONE until bound.
                DividerFrameLayout dividerFrameLayout = new DividerFrameLayout(context2);
                view = dividerFrameLayout;
                UiUtils.checkDisplaySize();
                dividerFrameLayout.setBackgroundColor(Theme.getColor("setting_background"));
                TextView textView2 = new TextView(context2);
                dividerFrameLayout.titleView = textView2;
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
                dividerFrameLayout.titleView.setTextColor(Theme.getColor("actionbar_title"));
                dividerFrameLayout.titleView.setTypeface(UiUtils.getTypeface());
                // langChanged flips text alignment for
                // right-to-left languages.
                dividerFrameLayout.titleView.setGravity(StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT);
                // The title sits 13dp from the top, and the subtitle at 40dp sits below
                // it.
                dividerFrameLayout.addView(dividerFrameLayout.titleView, AppUtils.createMarginParams(-2, -2.0f, (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 20.0f, 13.0f, 20.0f, 0.0f));
                dividerFrameLayout.subtitleView = new TextView(context2);
                dividerFrameLayout.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
                dividerFrameLayout.subtitleView.setTextColor(Theme.getColor("setting_text_helper"));
                dividerFrameLayout.subtitleView.setTypeface(UiUtils.getTypeface());
                dividerFrameLayout.subtitleView.setGravity(StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT);
                dividerFrameLayout.subtitleView.setVisibility(View.GONE);
                dividerFrameLayout.addView(dividerFrameLayout.subtitleView, AppUtils.createMarginParams(-2, -2.0f, (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 20.0f, 40.0f, 20.0f, 13.0f));
                layoutParams = new RecyclerView.LayoutParams(-1, -2);
                break;
            case 1:
                // Type 1 centers a 15dp title vertically, with a 13dp subtitle on the opposite
                // edge; the subtitle's gravity is always the reverse of the title's.
                DividedTitleLayout dividedTitleLayout = new DividedTitleLayout(context2);
                view = dividedTitleLayout;
                UiUtils.checkDisplaySize();
                dividedTitleLayout.setBackgroundColor(Theme.getColor("setting_background"));
                TextView textView = new TextView(context2);
                dividedTitleLayout.titleView = textView;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
                dividedTitleLayout.titleView.setTextColor(Theme.getColor("actionbar_title"));
                dividedTitleLayout.titleView.setTypeface(UiUtils.getTypeface());
                dividedTitleLayout.titleView.setGravity(StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT);
                // The 50dp end gap leaves room for the subtitle on the
                // opposite side, and it swaps sides under langChanged.
                dividedTitleLayout.addView(dividedTitleLayout.titleView, AppUtils.createMarginParams(-2, -2.0f, (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, StringLocalizer.langChanged ? 50.0f : 20.0f, 0.0f, StringLocalizer.langChanged ? 20.0f : 50.0f, 0.0f));
                dividedTitleLayout.subtitleView = new TextView(context2);
                dividedTitleLayout.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
                dividedTitleLayout.subtitleView.setTextColor(Theme.getColor("setting_text_helper"));
                dividedTitleLayout.subtitleView.setTypeface(UiUtils.getTypeface());
                // The subtitle sits 20dp in from the edge facing the title's 50dp gap: the right
                // edge in left-to-right text, the left edge when langChanged is set.
                dividedTitleLayout.subtitleView.setGravity(StringLocalizer.langChanged ? Gravity.LEFT : Gravity.RIGHT);
                dividedTitleLayout.subtitleView.setVisibility(View.GONE);
                dividedTitleLayout.addView(dividedTitleLayout.subtitleView, AppUtils.createMarginParams(-2, -2.0f, (StringLocalizer.langChanged ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, StringLocalizer.langChanged ? 20.0f : 0.0f, 0.0f, StringLocalizer.langChanged ? 0.0f : 20.0f, 0.0f));
                layoutParams = new RecyclerView.LayoutParams(-1, -2);
                break;
            case 2:
                // Type 2 headers, like the spacers below, are created disabled.
                view = new HeaderCell(context2, false);
                view.setEnabled(false);
                layoutParams = new RecyclerView.LayoutParams(-1, -2);
                break;
            default:
                // Any other type becomes a plain 9dp strip in the background_2 color with nothing
                // to bind.
                view = new View(context2);
                view.setEnabled(false);
                view.setBackgroundColor(Theme.getColor("background_2"));
                layoutParams = new RecyclerView.LayoutParams(-1, UiUtils.dp(9.0f));
                break;
        }
        view.setLayoutParams(layoutParams);
        return new SettingsViewHolder(view);
    }
}
