/*
 * Robolectric tests that drive the app's start through AppHost and check which activity ends up on
 * top. The looper is paused, so posted work runs only when host.run, AppHost.tap or ShadowLooper
 * moves it on. The tests share static state in ConnectionsManager (servers, mainHandler) and the
 * "appconfig" preferences file. The screen size is fixed by the qualifiers.
 */
package com.alrito.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;
import com.alrito.pro.R;
import com.alrito.vpn.ConnectionsManager;

import app.core.ConfigEntry;
import app.ui.GradientButton;
import app.ui3.PolicyLinkSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The start: first run, later runs, the privacy and terms pages, and manage space. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class StartFlowTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunGoesThroughIntroAndLoadingToTheMainScreenWithTheServers() {
        AppHost host = AppHost.launch(2);
        assertEquals(IntroActivity.class, host.top.getClass());
        AppHost.tap(((IntroActivity) host.top).startButton);
        host.run(1);
        assertEquals(LoadingActivity.class, host.top.getClass());
        // The default is true, so this passes only if tapping start actually wrote show_intro as
        // false.
        assertFalse(app().getSharedPreferences("appconfig", 0).getBoolean("show_intro", true));
        host.run(10);
        assertEquals(MainActivity.class, host.top.getClass());
        // BackendServer.config stores each entry's country in url, so this set collects country
        // names, not addresses.
        Set<String> countries = new HashSet<>();
        for (int i = 0; i < ConnectionsManager.servers.size(); i++) {
            ConfigEntry server = ConnectionsManager.servers.valueAt(i);
            countries.add(server.url);
        }
        // The countries of the stand-in backend's data file (stubs/native/servers.json).
        assertTrue(countries.toString(), countries.contains("Germany") && countries.contains("United States"));
    }

    @Test
    public void laterRunsGoThroughLoadingStraightToTheMainScreen() {
        AppHost host = AppHost.launchLater(1);
        assertEquals(LoadingActivity.class, host.top.getClass());
        host.run(10);
        assertEquals(MainActivity.class, host.top.getClass());
    }

    /** Back twice on the loading screen sends the app away; back in it, loading goes on to the main screen. */
    @Test
    public void loadingGoesOnAfterBackTwiceAndReturning() {
        AppHost host = AppHost.launchLater(1);
        // Two back presses followed by pause and stop put the app in the background. The first
        // run(10) then runs while it is stopped, and the restart checks that loading still reaches
        // the main screen.
        host.top.onBackPressed();
        host.top.onBackPressed();
        host.controller.pause().stop();
        host.run(10);
        host.controller.restart().start().resume();
        host.run(10);
        assertEquals(MainActivity.class, host.top.getClass());
    }

    /** With the backend refusing, the loading screen asks five times more, then turns to Remote Config. */
    @Test
    public void refusedConfigIsAskedForFiveTimesMoreThenFetchedFromRemoteConfig() throws Exception {
        // locateServer reads this property. A file that does not exist makes Files.readAllBytes in
        // config throw, so native_sendRequest answers 0 and the request counts as refused.
        System.setProperty("backend.servers", new File("target/no-such-servers.json").getAbsolutePath());
        try {
            // Cleared so the loop below waits until the Remote Config path sets it again.
            ConnectionsManager.mainHandler = null;
            AppHost host = AppHost.launchLater(1);
            // Polls at most 50 times with a 20 ms sleep, about one second in all. Each pass idles
            // the main looper so queued callbacks run, while the sleep gives time to work off the
            // main thread.
            for (int i = 0; i < 50 && ConnectionsManager.mainHandler == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(5, ((LoadingActivity) host.top).retryCount);
            assertNotNull("the Remote Config fetch completed", ConnectionsManager.mainHandler);
        } finally {
            // Cleared in finally so later tests read the default data file even after a failed
            // assertion.
            System.clearProperty("backend.servers");
        }
    }

    @Test
    public void introLinksOpenThePrivacyPolicyAndTheTerms() {
        AppHost host = AppHost.launch(1);
        TextView text = AppHost.findText(host.top.getWindow().getDecorView(), app().getString(R.string.title1));
        Spanned spanned = (Spanned) text.getText();
        PolicyLinkSpan[] links = spanned.getSpans(0, spanned.length(), PolicyLinkSpan.class);
        // One span is expected for the privacy policy and one for the terms, in the same order as
        // the expected array.
        assertEquals(2, links.length);
        String[] expected = {app().getString(R.string.PrivacyText), app().getString(R.string.TermsOfService)};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(text);
            // getNextStartedActivity removes the intent that the click queued, so each pass sees
            // only its own page.
            Intent intent = Shadows.shadowOf(host.top).getNextStartedActivity();
            View page = AppHost.start(intent).getWindow().getDecorView();
            String shown = String.join("\n", AppHost.texts(page));
            // The strings are HTML. Rendering them and taking the first trimmed line gives plain
            // text to look for among the page's views.
            String first = android.text.Html.fromHtml(expected[i]).toString().trim().split("\n")[0];
            assertTrue(shown, shown.contains(first));
        }
    }

    @Test
    public void manageSpaceClearsTheSavedSettings() {
        // commit writes synchronously, so the XML file exists before the check below.
        app().getSharedPreferences("appconfig", 0).edit().putBoolean("show_intro", false).commit();
        File prefs = new File(app().getApplicationInfo().dataDir, "shared_prefs/appconfig.xml");
        assertTrue(prefs.exists());
        ManageActivity activity = Robolectric.buildActivity(ManageActivity.class).setup().get();
        AppHost.frame(activity);
        // The first GradientButton in the layout is taken as the clear button.
        View clear = AppHost.find(activity.getWindow().getDecorView(), GradientButton.class).get(0);
        AppHost.tap(clear);
        assertFalse(prefs.exists());
    }
}
