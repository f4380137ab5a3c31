/*
 * Builds the split-tunnelling screen: a title, a search bar and a list of apps whose rows are laid
 * out by index ranges that updateRows computes. The apps, recentApps and searchResults lists and
 * the row-index fields are public, and updateRows must be run again after any of them changes.
 * applySearch fills searchResults, and cancelSearch clears the search flags before rebuilding.
 * onCreateView builds the views and then starts a StateTask on a new thread. onPause saves the
 * package names of apps marked disAllow and, while a tunnel is up for a selected server,
 * dispatches a callback.
 */
package com.alrito.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.inputmethod.AppCallbacks;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.ExcludeApp;
import com.v2ray.ang.util.Utils;

import app.layout.AppUtils;

import app.util.StateTask;

import app.ui.AppListAdapter;
import app.ui.KeyboardHideTask;
import app.ui.MainScreen;
import app.ui.ScreenLayout;
import app.ui.SearchBar;

import app.theme.BaseFragment;
import app.theme.Theme;

import app.ui3.CustomRecyclerView;

import app.core.CallbackDispatcher;
import app.core.StringLocalizer;
import app.core.UiUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class AppManagerActivity extends BaseFragment {

    /**
     * Full app list for the apps section. Its size sets how long that section is, and onPause
     * reads each entry's disAllow flag from it.
     */
    public ArrayList<ExcludeApp> apps = new ArrayList<>();
    /**
     * When non-empty, this list adds its own section above the main apps, with one row per entry.
     */
    public ArrayList<ExcludeApp> recentApps = new ArrayList<>();
    public AppListAdapter adapter;
    public SearchBar searchView;
    public TextView titleView;
    /**
     * Total number of list rows for the current layout. Every row-index field below is an index
     * into this range.
     */
    public int rowCount;
    public int headerRow;
    public int emptyRow;

    public int filterHeaderRow;
    public int filterRow;
    public int filterSpacerRow;
    /**
     * filterEndRow and appsEndRow are exclusive bounds: a section covers its start index up to,
     * but not including, its end index.
     */
    public int filterEndRow;

    public int appsHeaderRow;
    public int appsStartRow;
    public int appsEndRow;

    /**
     * Picks the layout updateRows builds. When true, the list shows only searchResults, one row
     * per match, with no headers.
     */
    public boolean searching;
    public boolean shownSearch;

    public final ArrayList<ExcludeApp> searchResults = new ArrayList<>();

    /**
     * Both flags are cleared before applySearch(null), so the rebuild uses the sectioned layout
     * instead of the search results.
     */
    public void cancelSearch() {
        searching = false;
        shownSearch = false;
        applySearch(null);
    }

    /**
     * Rebuilds searchResults from apps for the given query and then refreshes rows. The results
     * only show when searching is true, and this method does not set that flag.
     */
    public final void applySearch(String query) {
        searchResults.clear();

        // A null query leaves searchResults empty and only rebuilds the rows.
        if (query == null) {
            updateRows(true);
            return;
        }

        for (int i = 0; i < apps.size(); i++) {
            ExcludeApp app = apps.get(i);
            // A name matches on a case-insensitive substring, but a package name only on a whole
            // case-insensitive match. For example, the query "ote" matches the name "Notes" but
            // not the package "com.example.notes". Null entries are skipped.
            if (app != null && (app.name.toLowerCase().contains(query.toLowerCase())
                    || app.packageName.equalsIgnoreCase(query.toLowerCase()))) {
                searchResults.add(app);
            }
        }

        updateRows(true);
    }

    /**
     * Does nothing until the parent layout and its action bar exist. It is called from both
     * onCreateView and onResume, so the action bar is set up again every time the screen comes
     * back. The background colour 0 is fully transparent.
     */
    public final void setupToolbar() {
        if (parentLayout != null && parentLayout.actionBar != null) {
            parentLayout.actionBar.setTitle("");
            parentLayout.actionBar.initMenuButton();
            parentLayout.actionBar.setColors(Theme.getColor("actionbar_title"), Theme.getColor("actionbar_title"));
            parentLayout.actionBar.animateIcon(true);

            parentLayout.actionBar.setOnMenuItemClickListener(new AppCallbacks(this, 11));

            parentLayout.actionBar.setBackgroundColor(0);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While a search is open, Back only cancels it and returns false. Otherwise a
        // KeyboardHideTask is posted 150 ms later and the method returns true.
        if (searching) {
            cancelSearch();
            return false;
        } else {
            UiUtils.postDelayed(new KeyboardHideTask(this, 0), 150);
        }
        return true;
    }

    @Override
    public boolean onCreate() {
        // This runs before onCreateView creates the adapter, so the notify step is skipped and
        // only the row fields are set.
        updateRows(true);
        return true;
    }

    @Override
    public View onCreateView(Context context) {
        setupToolbar();
        ScreenLayout layout = new ScreenLayout(context, 0, this);
        fragmentView = layout;

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23f);
        titleView.setTranslationY(-UiUtils.dp(2.5f));
        titleView.setText(StringLocalizer.getInstance().getString2(R.string.SplitTunneling, "AppsFilter"));
        titleView.setTextColor(Theme.getColor("actionbar_title"));
        titleView.setTypeface(UiUtils.getTypeface());
        layout.addView(titleView, AppUtils.createFrame(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        searchView = new SearchBar(context, 0, this);
        layout.addView(searchView, AppUtils.createFrame(-1, 40, Gravity.TOP | Gravity.LEFT));

        CustomRecyclerView list = new CustomRecyclerView(context);

        DefaultItemAnimator animator = (DefaultItemAnimator) list.getItemAnimator();
        // Change animations are turned off, so rows that update are redrawn in place without the
        // default crossfade.
        animator.setSupportsChangeAnimations(false);

        list.setVerticalScrollBarEnabled(true);

        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // The adapter is stored in the field here. From now on, updateRows(true) can notify it.
        list.setAdapter(adapter = new AppListAdapter(this, context));

        list.setHasFixedSize(true);

        list.setOnItemClickListener(new androidx.navigation.ui.ScreenListeners(this, list, 21));
        layout.addView(list, AppUtils.createFrame(-1, -1, Gravity.TOP));

        // The StateTask runs on its own thread and is started only after the list and its adapter
        // are in place.
        new Thread(new StateTask(this, 3)).start();

        return fragmentView;
    }

    @Override
    public void onPause() {
        // Collects only the packages whose disAllow flag is set. If no app is marked, an empty set
        // is still saved.
        HashSet<String> myAppsList = null;
        if (apps != null) {
            myAppsList = new HashSet<String>();
            for (ExcludeApp myApp : apps) {
                if (myApp != null) {
                    if (myApp.disAllow) {
                        myAppsList.add(myApp.packageName);
                    }

                }
            }
        }
        if (myAppsList != null) {
            Utils.INSTANCE.encString(myAppsList);
        }
        // The dispatch is only sent while the service is connected or connecting, and only when a server
        // is selected.
        if (MainScreen.currentServer != null && (ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTED || ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTING)) {
            CallbackDispatcher.getInstance().dispatch(1, MainScreen.currentServer.kind, Boolean.FALSE);
        }
    }

    @Override
    public void onResume() {
        setupToolbar();
    }

    /**
     * Locks the drawer closed so it cannot be swiped open on this screen. A null drawer is
     * ignored.
     */
    public void setDrawer(DrawerLayout drawer) {
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Recomputes every row index from scratch. Example with 10 apps and 2 recent apps: header 0;
     * filterHeaderRow 2; filter rows 3 to 5, exclusive; spacer 5; appsHeaderRow 6; apps 7 to 17,
     * exclusive; rowCount 17. With no apps the result is header 0, emptyRow 2, rowCount 3.
     */
    public void updateRows(boolean notify) {
        rowCount = 0;
        headerRow = -1;

        if (!searching) {
            headerRow = rowCount++;
            // one more row follows the header
            rowCount++;

            if (apps.isEmpty()) {
                emptyRow = rowCount++;

                appsHeaderRow = -1;
                appsStartRow = -1;
                appsEndRow = -1;
            } else {
                emptyRow = -1;

                // The recent section adds one header row, the entries, and then one spacer row.
                if (recentApps.size() > 0) {
                    filterHeaderRow = rowCount++;
                    filterRow = rowCount;
                    filterEndRow = rowCount + recentApps.size();
                    rowCount = filterEndRow;

                    filterSpacerRow = rowCount++;
                } else {
                    filterHeaderRow = -1;
                    filterRow = -1;
                    filterEndRow = -1;
                    filterSpacerRow = -1;
                }

                appsHeaderRow = rowCount++;

                appsStartRow = rowCount;
                appsEndRow = rowCount + apps.size();
                rowCount = appsEndRow;
            }
        } else {
            // In search mode only rowCount changes. The section fields keep the values from the
            // last sectioned build.
            rowCount = searchResults.size();
        }

        // Notifying the adapter is skipped when notify is false or no adapter exists yet.
        if (notify && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
