package androidx.navigation.ui;

import android.view.View;

import app.ui.DelayedAction;
import app.ui.MainScreen;
import app.ui.SettingsCallback;
import app.ui3.TabBarView;

/**
 * Click listener of a tab of the main screen's bottom bar (kind 2): the tab is selected and the
 * main screen slides to its panel (0 premium, 1 home, 2 servers).
 */
public final class BottomTabClickListener implements View.OnClickListener {

    public final int kind;
    public final TabBarView tabBar;
    public final View tab;

    public BottomTabClickListener(TabBarView tabBar, View tab, int kind) {
        this.kind = kind;
        this.tabBar = tabBar;
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        TabBarView bar = this.tabBar;
        // The tabs are added in the order of their index, so the position is the index.
        int index = bar.tabs.indexOf(this.tab);
        // A tab no longer in the bar, a tap on the tab already selected, or a bar without a
        // listener changes nothing, not even the selection.
        if (index < 0 || index == bar.selectedIndex || bar.listener == null) {
            return;
        }
        // The selection is stored and redrawn before any panel moves, so the highlight changes
        // even when no slide follows.
        bar.selectedIndex = index;
        bar.refreshTabs();
        // The bar's listener must be a SettingsCallback, whose fragment is the main screen.
        MainScreen screen = ((SettingsCallback) bar.listener).fragment;
        if (index == 0) {
            // Once the premium panel is in, the user is looked up (and registered when new), so
            // the panel gets its invite link and count.
            if (!MainScreen.isPremiumOpen) {
                screen.slideMainPanel(true, new DelayedAction(screen, 8));
            }
        } else if (index == 2) {
            if (!MainScreen.isServersOpen) {
                screen.slidePanel(null, true);
            }
        } else if (MainScreen.isServersOpen) {
            // As Back does when it closes the servers panel: the search ends and the list is full again.
            screen.serverList.searchMode = false;
            screen.serverList.refreshItems();
            screen.slidePanel(null, false);
        } else if (MainScreen.isPremiumOpen) {
            // Home with only the premium panel open slides it back. With neither panel open
            // nothing moves.
            screen.slideMainPanel(false, null);
        }
    }
}
