/*
 * Checks that the tab bar keeps exactly one tab selected, in step with its selectedIndex. The tabs
 * are read from bar.tabs in the order Premium, Home, Servers, and Home at index 1 is the starting
 * state. Servers and then Premium are clicked, each followed by a back press. After every step,
 * assertSelected compares the expected index with the selected flag of every tab.
 */
package app.ui3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.ui.MainScreen;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class TabBarViewTest {

    /**
     * Only the chosen tab is drawn as selected, and going back from its panel selects Home again
     * (the panels themselves: MainScreenJobsTest).
     */
    @Test
    public void oneTabIsSelectedAndBackSelectsHome() {
        AppHost app = AppHost.later();
        TabBarView bar = app.screen.tabBar;
        RouteAdapter premium = (RouteAdapter) bar.tabs.get(0);
        RouteAdapter home = (RouteAdapter) bar.tabs.get(1);
        RouteAdapter servers = (RouteAdapter) bar.tabs.get(2);
        assertSelected(bar, 1, premium, home, servers);

        for (RouteAdapter tab : new RouteAdapter[]{servers, premium}) {
            tab.performClick();
            app.run(1);
            assertSelected(bar, bar.tabs.indexOf(tab), premium, home, servers);
            app.activity.onBackPressed();
            app.run(1);
            assertSelected(bar, 1, premium, home, servers);
            // Going back must also clear the static open flags of both panels and show the main
            // panel again.
            assertFalse(MainScreen.isServersOpen || MainScreen.isPremiumOpen);
            assertEquals(View.VISIBLE, app.screen.mainPanel.getVisibility());
        }
    }

    private static void assertSelected(TabBarView bar, int index, RouteAdapter... tabs) {
        assertEquals(index, bar.selectedIndex);
        for (int i = 0; i < tabs.length; i++) {
            // The message carries the tab index, so a failure shows which tab's selected flag
            // disagrees.
            assertEquals("tab " + i, i == index, tabs[i].selected);
        }
    }
}
