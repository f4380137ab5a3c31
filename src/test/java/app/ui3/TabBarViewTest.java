package app.ui3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.ui.MainScreen;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class TabBarViewTest {

    /** Tapping a tab of the main screen's bar selects it alone and slides in its panel. */
    @Test
    public void tappingATabSelectsItAndShowsItsPanel() {
        MainHost app = MainHost.start();
        MainScreen screen = app.screen;
        TabBarView bar = screen.tabBar;
        RouteAdapter premium = (RouteAdapter) bar.tabs.get(0);
        RouteAdapter home = (RouteAdapter) bar.tabs.get(1);
        RouteAdapter servers = (RouteAdapter) bar.tabs.get(2);
        assertSelected(bar, 1, premium, home, servers);

        servers.performClick();
        app.host.run(1);
        assertSelected(bar, 2, premium, home, servers);
        assertTrue(MainScreen.isServersOpen);
        assertEquals(View.VISIBLE, screen.settingsPanel.getVisibility());
        assertEquals(View.GONE, screen.mainPanel.getVisibility());

        premium.performClick();
        app.host.run(1);
        assertSelected(bar, 0, premium, home, servers);
        assertTrue(MainScreen.isPremiumOpen);
        assertFalse(MainScreen.isServersOpen);
        assertEquals(View.VISIBLE, screen.premiumContainer.getVisibility());
        assertEquals(View.GONE, screen.settingsPanel.getVisibility());

        // Back from a panel returns home, and the bar selects Home again.
        app.activity.onBackPressed();
        app.host.run(1);
        assertSelected(bar, 1, premium, home, servers);
        assertEquals(View.GONE, screen.premiumContainer.getVisibility());

        servers.performClick();
        app.host.run(1);
        home.performClick();
        app.host.run(1);
        assertSelected(bar, 1, premium, home, servers);
        assertFalse(MainScreen.isServersOpen);
        assertEquals(View.VISIBLE, screen.mainPanel.getVisibility());
        assertEquals(View.GONE, screen.settingsPanel.getVisibility());
    }

    private static void assertSelected(TabBarView bar, int index, RouteAdapter... tabs) {
        assertEquals(index, bar.selectedIndex);
        for (int i = 0; i < tabs.length; i++) {
            assertEquals("tab " + i, i == index, tabs[i].selected);
        }
    }
}
