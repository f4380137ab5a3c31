/*
 * Shows the settings screen: a centered title over a vertical list whose rows SettingsAdapter
 * draws from the indices held here. onCreate fixes those indices and rowCount, onCreateView builds
 * the title, list and adapter, and setupActionBar reapplies the transparent action bar with its
 * menu button when the view is built and on every resume.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrito.pro.R;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.layout.AppUtils;
import app.theme.BaseFragment;
import app.theme.Theme;
import app.ui3.CustomRecyclerView;

public final class SettingsFragment extends BaseFragment {
    /**
     * Row positions read by SettingsAdapter; any position not named here, apart from 0, is drawn
     * as a spacer.
     */
    public int aboutRow;
    public int checkUpdateRow;
    public int helpRow;
    public DrawerLayout drawerLayout;
    public SettingsAdapter adapter;
    public TextView titleView;
    public int privacyRow;
    public int rowCount;
    public int settingsRow;
    public int languageRow;
    public int routingRow;
    public int splitTunnelingRow;

    public final void setupActionBar() {
        // Does nothing when the parent layout or its action bar is missing; a menu button click
        // goes to UpdateCheckListener.onAction, which finishes this fragment.
        if (this.parentLayout != null && this.parentLayout.actionBar != null) {
            this.parentLayout.actionBar.setTitle("");
            this.parentLayout.actionBar.initMenuButton();
            this.parentLayout.actionBar.setColors(Theme.getColor("actionbar_title"), Theme.getColor("actionbar_title"));
            this.parentLayout.actionBar.animateIcon(true);
            this.parentLayout.actionBar.setOnMenuItemClickListener(new UpdateCheckListener(this));
            this.parentLayout.actionBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public final boolean onBackPressed() {
        return true;
    }

    @Override
    public final boolean onCreate() {
        // The indices leave 0 for the top header and 2, 6 and 11 for spacers, and rowCount 12
        // makes 11 the last row. Two rows must never share a number, since the adapter takes the
        // first match.
        this.splitTunnelingRow = 1;
        this.settingsRow = 3;
        this.routingRow = 4;
        this.languageRow = 5;
        this.helpRow = 7;
        this.privacyRow = 8;
        this.checkUpdateRow = 9;
        this.aboutRow = 10;
        this.rowCount = 12;
        // The adapter exists only after onCreateView, so a call before that skips the refresh.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public final View onCreateView(Context context) {
        setupActionBar();
        ScreenLayout toolbarView = new ScreenLayout(context, 6, this);
        this.fragmentView = toolbarView;
        this.titleView = new TextView(context);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23.0f);
        this.titleView.setTranslationY((float) (-UiUtils.dp(2.5f)));
        this.titleView.setText(StringLocalizer.getInstance().getString2(R.string.Settings, "Settings"));
        this.titleView.setTextColor(Theme.getColor("actionbar_title"));
        this.titleView.setTypeface(UiUtils.getTypeface());
        // The -2.5dp shift nudges the title up.
        toolbarView.addView(this.titleView, AppUtils.createFrame(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        CustomRecyclerView customRecyclerView = new CustomRecyclerView(context);
        customRecyclerView.setVerticalScrollBarEnabled(true);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        customRecyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        this.adapter = new SettingsAdapter(this, context);
        customRecyclerView.setAdapter(this.adapter);
        customRecyclerView.setOnItemClickListener(new androidx.navigation.ui.ScreenListeners(this, context, 28));
        toolbarView.addView(customRecyclerView, AppUtils.createFrame(-1, -1, Gravity.TOP));
        return this.fragmentView;
    }

    @Override
    public final void onResume() {
        setupActionBar();
    }
}
