/*
 * Drives the main activity as a user would, with the looper paused. Each test starts the app with
 * AppHost.later, then clicks views, taps rows at their on-screen centre or types into fields. It
 * calls host.run so that posted work and animations finish before asserting. The helpers map list
 * rows to tap points, read the first text of each visible row, and find the list inside a page.
 * The after-test hook undoes state that outlives the activity: the running VPN service, the app
 * language, the JVM default Locale and the theme. These are static and would otherwise carry into
 * the next test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;
import com.alrito.ui.Cells.ExtendCell;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.v2ray.ang.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.core.AppConfig;
import app.core.ConfigEntry;
import app.core.StringLocalizer;
import app.theme.BaseFragment;
import app.theme.RippleButton;
import app.theme.Theme;
import app.ui3.RoutingInputField;

/** The main screen's jobs as a user does them: servers, search, tabs, drawer pages, theme, language. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class MainScreenJobsTest {

    private AppHost host;
    private MainActivity activity;
    private MainScreen screen;
    /**
     * Captured when the test instance is built, before any language switch, so restore can put the
     * JVM default Locale back.
     */
    private final Locale locale = Locale.getDefault();
    private boolean dayTheme;

    /** A second start: the intro was seen, so the launcher goes through loading to the main screen. */
    @Before
    public void startApp() {
        // Saved before the app starts, so restore can return the theme to its prior value even
        // after themeButtonSwitchesDayAndNight forces night mode.
        dayTheme = Theme.dayTheme;
        host = AppHost.later();
        activity = host.activity;
        screen = host.screen;
    }

    @After
    public void restore() {
        // Stops any connection a test started, such as the one
        // choosingACountryStartsTheConnectionThere begins.
        Utils.INSTANCE.stopVService(RuntimeEnvironment.getApplication());
        // The language is only reset when it was changed and a localizer exists. A test that never
        // created one needs nothing undone.
        if (!"en".equals(AppConfig.currentLang) && StringLocalizer.instance != null) {
            StringLocalizer.getInstance().setLanguage("en", false);
        }
        Locale.setDefault(locale);
        // applyTheme runs only when the flag differs from the saved value, so unchanged tests skip
        // the theme rebuild.
        if (Theme.dayTheme != dayTheme) {
            Theme.dayTheme = dayTheme;
            Theme.applyTheme(dayTheme);
        }
    }

    /** The screen stack, panel flags and connection state are static; each start is a fresh process. */

    /** Taps the list row at the adapter position, where it is on screen. */
    private static void tapRow(RecyclerView list, int position) {
        // findViewByPosition returns null for a row that is not laid out, so the position must be
        // on screen. The tap lands at the row's centre inside the list: a row at y 120 with height
        // 56 is tapped at y 148.
        View row = list.getLayoutManager().findViewByPosition(position);
        AppHost.tap(list, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f);
    }

    /** The first text of each row, top to bottom. */
    private static List<String> rowTexts(RecyclerView list) {
        // Only attached children are read, so the result covers the visible rows rather than the
        // whole adapter.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = AppHost.texts(list.getChildAt(i));
            // A row with no text adds "", so each list index still equals the child index.
            texts.add(row.isEmpty() ? "" : row.get(0));
        }
        return texts;
    }

    /**
     * Only direct children of the page are searched. A page with no RecyclerView among them fails
     * with an AssertionError.
     */
    private static RecyclerView listOf(View page) {
        ViewGroup group = (ViewGroup) page;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no list on " + page);
    }

    private BaseFragment topPage() {
        // The last entry of the stack's pages is the one on top.
        return (BaseFragment) activity.screenStack.pages.get(activity.screenStack.pages.size() - 1);
    }

    /** The toolbar's menu button opens the drawer; its slide takes a couple of frames. */
    private void openDrawer() {
        activity.screenStack.actionBar.getBackButton().performClick();
        // Two frames let the drawer slide finish before isOpen is checked.
        host.run(2);
        assertTrue(activity.drawerLayout.isOpen());
    }

    private void openServers() {
        ((View) screen.tabBar.tabs.get(2)).performClick();
        host.run(1);
    }

    @Test
    public void choosingACountryStartsTheConnectionThere() {
        ShadowVpnService.setPrepareResult(null); // the user has given the VPN consent before
        openServers();
        RecyclerView list = screen.serverList.listView;
        // indexOf gives a child index. getChildAdapterPosition converts it into the adapter
        // position that tapRow needs.
        int germany = rowTexts(list).indexOf("Germany");
        tapRow(list, list.getChildAdapterPosition(list.getChildAt(germany)));
        host.run(1);

        assertEquals("Germany", MainScreen.currentServerKey);
        assertFalse(MainScreen.isServersOpen);
        assertEquals(View.VISIBLE, screen.mainPanel.getVisibility());
        // Choosing a server closes the list and selects tab 1, the main panel.
        assertEquals(1, screen.tabBar.selectedIndex);
        assertEquals("Finding the best server…", screen.connectButton.titleView.getCurrentText());
        // appStatus is stored as Base64 (flag 0 is DEFAULT). It is decoded as UTF-8 and must end
        // with the chosen country.
        String status = new String(Base64.decode(AppConfig.appStatus, 0), StandardCharsets.UTF_8);
        assertTrue(status, status.endsWith("Germany"));
    }

    /** A touch on the ring that is cancelled, as when a parent takes the gesture, connects nothing. */
    @Test
    public void aCancelledTouchOnTheRingConnectsNothing() {
        ShadowVpnService.setPrepareResult(null);
        String title = screen.connectButton.titleView.getCurrentText();
        float x = screen.ringView.getWidth() / 2f;
        float y = screen.ringView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share one down time. The cancel arrives 50 ms later at the same point, so
        // only a cancelled gesture is delivered.
        screen.ringView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.ringView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        host.run(1);
        assertEquals(title, screen.connectButton.titleView.getCurrentText());
    }

    @Test
    public void searchFiltersTheCountriesByName() {
        openServers();
        RecyclerView list = screen.serverList.listView;
        // Premium countries first, then the free ones; countries without servers are not listed.
        assertEquals(Arrays.asList("Premium servers", "Fastest server", "United Kingdom", "Canada", "Japan",
                "Free servers", "Fastest server", "United States", "Germany", "Netherlands"), rowTexts(list));

        // The search matches substrings, e.g. "an" in Canada, Japan, Germany and Netherlands. The
        // section headers and "Fastest server" rows drop out while a search is active.
        screen.serverList.headerView.searchInput.setText("an");
        host.run(1);
        assertEquals(Arrays.asList("Canada", "Japan", "Germany", "Netherlands"), rowTexts(list));

        // "GERM" still finds Germany, so the match ignores case.
        screen.serverList.headerView.searchInput.setText("GERM");
        host.run(1);
        assertEquals(Arrays.asList("Germany"), rowTexts(list));

        // Left through the tab bar and opened again: the search is over and the list is whole.
        ((View) screen.tabBar.tabs.get(1)).performClick();
        host.run(1);
        openServers();
        assertEquals("", screen.serverList.headerView.searchInput.getText().toString());
        // 10 is the full list from the first assertion: two headers, two fastest rows and six
        // countries.
        assertEquals(10, rowTexts(list).size());
        screen.serverList.headerView.searchInput.setText("GERM");
        host.run(1);

        // Clearing the field must restore the full list, not keep the last filter.
        screen.serverList.headerView.searchInput.setText("");
        host.run(1);
        assertEquals(10, rowTexts(list).size());
    }

    @Test
    public void tabsMoveBetweenThePanels() {
        View[] tabs = {(View) screen.tabBar.tabs.get(0), (View) screen.tabBar.tabs.get(1), (View) screen.tabBar.tabs.get(2)};
        View[] panels = {screen.premiumContainer, screen.mainPanel, screen.settingsPanel};
        // The order 2, 0, 1 makes each tab get selected from a different tab.
        for (int tab : new int[]{2, 0, 1}) {
            tabs[tab].performClick();
            host.run(1);
            assertEquals(tab, screen.tabBar.selectedIndex);
            for (int panel = 0; panel < panels.length; panel++) {
                assertEquals("tab " + tab + " panel " + panel, panel == tab ? View.VISIBLE : View.GONE, panels[panel].getVisibility());
            }
            // The visible panel must have finished its slide at the left edge.
            assertEquals(0f, panels[tab].getX(), 0f);
        }
        assertFalse(MainScreen.isServersOpen || MainScreen.isPremiumOpen);
    }

    @Test
    public void faqFromTheDrawerExpandsAndCollapsesAnAnswer() {
        host.openDrawerItem(activity.navigationDrawer.cells[0].cell.text);
        assertTrue(topPage() instanceof FaqFragment);

        RecyclerView list = listOf(topPage().fragmentView);
        // The FAQ answer row checked here sits at adapter position 1.
        ExtendCell cell = (ExtendCell) list.getLayoutManager().findViewByPosition(1);
        int closed = cell.getHeight();
        assertEquals("Is the app free?", cell.titleLayout.getText().toString());
        tapRow(list, 1);
        host.run(1);
        cell = (ExtendCell) list.getLayoutManager().findViewByPosition(1);
        assertTrue(cell.expanded);
        assertTrue(cell.subtitleLayout.getText().toString().startsWith("Yes. You can use the free servers"));
        // Once expanded, the cell must grow by at least the subtitle's height.
        assertTrue(cell.getHeight() >= closed + cell.subtitleLayout.getHeight());
        // An alpha above 200 out of 255 shows the answer's fade-in is almost done after one frame.
        assertTrue(cell.subtitlePaint.getAlpha() > 200);

        tapRow(list, 1);
        host.run(1);
        cell = (ExtendCell) list.getLayoutManager().findViewByPosition(1);
        assertFalse(cell.expanded);
        assertEquals(closed, cell.getHeight());
    }

    @Test
    public void choosingALanguageShowsTheScreensInIt() {
        host.openDrawerItem(activity.navigationDrawer.cells[2].cell.text);
        assertTrue(topPage() instanceof SettingsFragment);
        tapRow(listOf(topPage().fragmentView), ((SettingsFragment) topPage()).languageRow);
        host.run(1);
        assertTrue(topPage() instanceof LanguageFragment);
        RecyclerView languages = listOf(topPage().fragmentView);
        // The child index from rowTexts is used as the adapter position. This holds only while the
        // language list is unscrolled.
        tapRow(languages, rowTexts(languages).indexOf("Русский"));
        host.run(1);

        // Back on the settings page, rebuilt from strings_ru; the drawer and the main screen follow.
        assertTrue(topPage() instanceof SettingsFragment);
        assertNotNull(AppHost.findText(topPage().fragmentView, "Настройки"));
        assertEquals("Настройки", activity.navigationDrawer.cells[2].cell.text);
        activity.screenStack.actionBar.getBackButton().performClick();
        host.run(1);
        assertTrue(topPage() instanceof MainScreen);
        assertEquals("Нажмите, чтобы подключиться", screen.connectButton.titleView.getCurrentText());
        // The choice must be written to the "appconfig" preferences under currentLang_v2, so it
        // outlives the process.
        assertEquals("ru", RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0)
                .getString("currentLang_v2", null));
    }

    @Test
    public void themeButtonSwitchesDayAndNight() {
        // The test forces night mode first, so the first toggle goes to day.
        Theme.dayTheme = false;
        Theme.applyTheme(false);
        for (boolean day : new boolean[]{true, false}) {
            screen.themeToggle.performClick();
            host.run(1);
            assertEquals(day, Theme.dayTheme);
            // The default !day makes a missing key fail the assertion.
            assertEquals(day, RuntimeEnvironment.getApplication().getSharedPreferences("themeconfig", 0)
                    .getBoolean("dayTheme", !day));
            // The screen is built again in the theme's colours.
            assertEquals(day ? 0xFF666666 : 0xFFFFFFFF, screen.titleText.getCurrentTextColor());
        }
    }

    @Test
    public void aboutDialogOpensFromTheDrawerAndItsAddressWritesAMail() {
        openDrawer();
        // The logo in the drawer header opens the about dialog, which is hosted in
        // activity.mainMenu.
        activity.navigationDrawer.headerCell.logoView.performClick();
        host.run(1);
        assertEquals(View.VISIBLE, activity.mainMenu.getVisibility());
        assertNotNull(AppHost.findText(activity.mainMenu, "v9.6"));

        TextView address = AppHost.findText(activity.mainMenu, "support@app.example");
        address.performClick();
        // Tapping the address must start an ACTION_SENDTO activity whose data is the mailto: form
        // of that address.
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app.example", mail.getDataString());
    }

    /**
     * An empty message sends nothing; a written one reaches the server, whose answer tells the
     * user it went and keeps "Contact us" closed until the server time passes the one it names.
     */
    @Test
    public void contactUsFromTheDrawerSendsTheMessage() throws Exception {
        // The backend stand-in keeps what it was sent.
        Field messages = Class.forName("backend.BackendServer").getDeclaredField("messages");
        // The sent list is static and private, so reflection reads it. Counting it first makes
        // earlier messages irrelevant.
        messages.setAccessible(true);
        List<?> sent = (List<?>) messages.get(null);
        int before = sent.size();
        // An empty message must add nothing to the list and show no toast.
        sendProblem("");
        assertEquals(before, sent.size());
        assertNull(ShadowToast.getLatestToast());

        sendProblem("The servers list is empty");
        // The last message must start with the version prefix and end with the written text.
        assertTrue(sent.toString(), sent.get(sent.size() - 1).toString().startsWith("v9.6:"));
        assertTrue(sent.get(sent.size() - 1).toString().endsWith("The servers list is empty"));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        host.openDrawerItem(activity.navigationDrawer.cells[1].cell.text);
        // Straight after a send, "Contact us" is refused with a toast and its dialog stays hidden.
        assertEquals("Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.mainMenu.getVisibility());
        // Once the server time has passed it, the form opens again.
        ConnectionsManager.native_setTimeDifference(3601);
        host.openDrawerItem(activity.navigationDrawer.cells[1].cell.text);
        ConnectionsManager.native_setTimeDifference(0);
        assertEquals(View.VISIBLE, activity.mainMenu.getVisibility());
    }

    /** Opens "Contact us" from the drawer, writes the text and sends it. */
    private void sendProblem(String text) {
        // Opens "Contact us" from the drawer's second cell.
        host.openDrawerItem(activity.navigationDrawer.cells[1].cell.text);
        assertEquals(View.VISIBLE, activity.mainMenu.getVisibility());
        assertNotNull(AppHost.findText(activity.mainMenu, "Have a problem?"));
        // The first input field on the dialog holds the message, and the first RippleButton sends
        // it.
        RoutingInputField field = AppHost.find(activity.mainMenu, RoutingInputField.class).get(0);
        field.editLayout.editText.setText(text);
        AppHost.tap(AppHost.find(activity.mainMenu, RippleButton.class).get(0));
        host.run(1);
        // The dialog closes after a send, even for an empty message.
        assertEquals(View.GONE, activity.mainMenu.getVisibility());
    }

    @Test
    public void searchListsACountryOfBothGroupsOnce() {
        // A premium entry named Germany is added to the shared server map, so Germany belongs to
        // both groups.
        ConfigEntry premiumGermany = new ConfigEntry();
        premiumGermany.kind = 100;
        premiumGermany.url = "Germany";
        premiumGermany.flags = 2;
        ConnectionsManager.servers.put(premiumGermany.kind, premiumGermany);
        try {
            // A new server list rebuilds the sections, as the list callback (0) does.
            screen.serverList.refreshCountries();
            openServers();
            RecyclerView list = screen.serverList.listView;
            // Without a search, Germany is listed once in each group.
            assertEquals(2, java.util.Collections.frequency(rowTexts(list), "Germany"));
            screen.serverList.headerView.searchInput.setText("germany");
            host.run(1);
            // A search lists the country once, even though it belongs to both groups.
            assertEquals(Arrays.asList("Germany"), rowTexts(list));
        } finally {
            // The finally block removes the entry from the static map even if an assertion fails,
            // so other tests see the usual servers.
            ConnectionsManager.servers.remove(premiumGermany.kind);
        }
    }
}
