package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;
import com.alrito.vpn.ConnectionsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Calendar;

import app.core.AppConfig;
import app.core.CallbackDispatcher;

/**
 * The free spin for connection time. Every button that opens it (the add-time pill of the main
 * screen, the one of the usage report) shows only while MainScreen.canConnect() is false, which the
 * app never is, so the tests send the event those buttons send.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class FreeSpinViewTest {

    /** A spin adds the time the wheels show to the time granted, and counts as today's try. */
    @Test
    public void spinGrantsTheWonTimeAndCountsTheTry() {
        AppHost app = AppHost.later();
        // Two hours left, so the timer's reset of the tries when under an hour is left stays out.
        AppHost.grant(7200);
        app.run(1);
        // The time granted before the spin; the spin must add exactly the won time to it.
        int grantedBefore = ConnectionsManager.native_getCurrentTime(false);
        FreeSpinView dialog = openSpin(app);
        assertEquals("Spin to add time", dialog.adButton.label);

        AppHost.tap(dialog.adButton);
        app.run(8);
        String text = dialog.statusBar.text.toString();
        assertTrue(text, text.matches("Success \\+\\d\\d:\\d\\d:\\d\\d"));
        // Drops "Success +", which is 9 characters. For example, "Success +00:30:00" gives 0, 30
        // and 0, that is 1800 seconds.
        String[] won = text.substring(9).split(":");
        int seconds = Integer.parseInt(won[0]) * 3600 + Integer.parseInt(won[1]) * 60 + Integer.parseInt(won[2]);
        assertEquals(grantedBefore + seconds, ConnectionsManager.native_getCurrentTime(false));
        SharedPreferences prefs = app.activity.getSharedPreferences("appconfig", 0);
        assertEquals(1, prefs.getInt("triesCounter", 0));
        int now = ConnectionsManager.native_getCurrentTime(true);
        // The next reset of the tries is one day (86400 s) after now, with 30 s allowed for the
        // time the test takes.
        assertTrue(Math.abs(now + 86400 - prefs.getInt("nextResetTriesCounter", 0)) < 30);
        // The stored value is "<seconds>_<tries>_<year>", as the next test writes it.
        assertTrue(prefs.getString("lastFreeSpinTime_v3", ""), prefs.getString("lastFreeSpinTime_v3", "").endsWith("_1_" + year(now)));
    }

    /**
     * Four spins a day while ten minutes or more are left: a fifth is refused and grants nothing;
     * the same four dated the day before no longer count.
     */
    @Test
    public void fifthSpinOfTheDayIsRefusedUntilTheNextDay() {
        int now = ConnectionsManager.native_getCurrentTime(true);
        // Four tries already used a minute ago today, so the next spin is the fifth.
        AppConfig.lastFreeSpinTime = (now - 60) + "_4_" + year(now - 60);
        AppHost app = AppHost.later();
        int granted = ConnectionsManager.native_getCurrentTime(false);
        FreeSpinView dialog = openSpin(app);
        app.run(6);
        AppHost.tap(dialog.adButton);
        app.run(8);
        assertEquals("No ad is available right now. Please try again later.", dialog.statusBar.text.toString());
        assertEquals(granted, ConnectionsManager.native_getCurrentTime(false));
        assertEquals(0, AppConfig.triesCounter);

        app.activity.onBackPressed();
        app.run(1);
        // The same four tries dated a day earlier no longer count: the spin grants time and the
        // count starts again at 1.
        AppConfig.lastFreeSpinTime = (now - 86400) + "_4_" + year(now - 86400);
        dialog = openSpin(app);
        AppHost.tap(dialog.adButton);
        app.run(8);
        assertTrue(ConnectionsManager.native_getCurrentTime(false) > granted);
        assertTrue(AppConfig.lastFreeSpinTime, AppConfig.lastFreeSpinTime.endsWith("_1_" + year(now)));
    }

    /** Sends the add-time buttons' event and waits until the spin button is ready. */
    private static FreeSpinView openSpin(AppHost app) {
        // Sent with FALSE, as the add-time buttons send it.
        CallbackDispatcher.getInstance().dispatch(CallbackDispatcher.REQUEST_CODE_11, Boolean.FALSE);
        app.run(4);
        return app.activity.mainMenu;
    }

    private static int year(int seconds) {
        Calendar calendar = Calendar.getInstance();
        // Multiplied as a long, since seconds times 1000 overflows an int for any time past about
        // 24 days.
        calendar.setTimeInMillis(seconds * 1000L);
        return calendar.get(Calendar.YEAR);
    }
}
