package app.ui3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.core.AppConfig;
import app.core.UiUtils;
import app.ui.ResultFragment;

/** The five stars of the rating panel on the usage report. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class RouteControllerTest {

    /** Fewer than five stars open the problem report; the fifth star rates the app. */
    @Test
    public void fifthStarRatesAndFewerOpenTheProblemReport() {
        // The flag is cleared first, so the fifth star can be seen to set it.
        AppConfig.appRated = false;
        AppHost app = AppHost.later();
        // The report the main screen shows after a disconnect.
        Bundle usage = new Bundle();
        // A report after a disconnect, with usage figures, as the main screen passes it.
        usage.putBoolean("connected", false);
        usage.putString("TotalDown", "1 MB");
        usage.putString("TotalUp", "1 MB");
        ResultFragment report = new ResultFragment(usage);
        app.activity.screenStack.presentFragment(report, true);
        AppHost.frames(app.activity.getWindow().getDecorView(), 2000);
        RouteController stars = AppHost.find(report.fragmentView, RouteController.class).get(0);
        assertNotNull(stars);
        // The rating panel has faded fully in before any star is tapped.
        assertEquals(1f, report.ratingPanel.getAlpha(), 0f);

        // dp(17) is about the vertical middle of a 35 dp star.
        AppHost.tap(stars, star(3), UiUtils.dp(17));
        AppHost.frames(app.activity.mainMenu, 1000);
        assertEquals(8, app.activity.mainMenu.dialogType);
        assertEquals(View.VISIBLE, app.activity.mainMenu.getVisibility());
        assertNotNull(AppHost.findText(app.activity.mainMenu, "Have a problem?"));
        assertFalse(AppConfig.appRated);

        // Back closes the problem report, so the stars take taps again.
        app.activity.onBackPressed();
        AppHost.frames(app.activity.getWindow().getDecorView(), 1000);
        AppHost.tap(stars, star(5), UiUtils.dp(17));
        AppHost.frames(app.activity.getWindow().getDecorView(), 1000);
        assertTrue(AppConfig.appRated);
        assertTrue(app.activity.getSharedPreferences("appconfig", 0).getBoolean("appRated", false));
        // Rating the app hides the panel as well.
        assertEquals(View.GONE, report.ratingPanel.getVisibility());
        // The host has no store app, so the review request fails over to the store listing.
        assertEquals("market://details?id=com.alrito.pro",
                Shadows.shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    /** The middle of the n-th star: 35 dp stars 52 dp apart. */
    private static float star(int n) {
        // For example, star(3) is 52 × 2 + 17 = 121 dp from the left, and star(1) is 17 dp.
        return UiUtils.dp(52) * (n - 1) + UiUtils.dp(17);
    }
}
