package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings page: drawer, Settings. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class SettingsFragmentTest {

    /**
     * The host has no store app, so the store's update info request fails: the update check at
     * the start opens no update dialog, and the settings row says the app is up to date.
     */
    @Test
    public void checkForUpdatesWithoutUpdateInfoSaysUpToDate() throws Exception {
        AppHost app = AppHost.later();
        // The ad flag is read before and after the check, so the failed update request is seen not
        // to raise an ad.
        assertFalse(app.activity.mainMenu.adShown);
        app.openDrawerItem("Settings");
        AppHost.tap(AppHost.findText(app.page().fragmentView, "Check for updates"));
        app.run(1);
        // The store library answers on a thread of its own.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            // Sleeping gives the store thread time to answer, and idling the main looper delivers
            // the toast. 100 rounds of 20 ms wait about 2 s at most.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Acme Tunnel is up to date", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity.mainMenu.adShown);
    }
}
