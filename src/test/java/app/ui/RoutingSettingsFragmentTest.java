/*
 * Works through the routing rules page, reached via the drawer and Settings, as a user would. Each
 * rule is added or edited in the dialog held in activity.mainMenu: page.moreButton opens it for a
 * new rule, a tap on a row opens it for that rule, and fill types the fields and applies. After
 * each step the test checks that the rules stored through Utils.decodeRoutingRulesets match the
 * rows on screen. saved renders each stored rule as "name route active", so one string comparison
 * checks order, names, addresses and switch states.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;
import com.v2ray.ang.dto.Route;
import com.v2ray.ang.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.theme.SpinnerDialog;
import app.ui2.RouteToggleView;
import app.ui3.DialogButton;
import app.ui3.RoutingInputField;

/** The routing rules page: drawer, Settings, Routing settings. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class RoutingSettingsFragmentTest {

    /**
     * Two rules are added (an address that is no domain is refused first), the second is turned
     * off, the first is renamed and then deleted; the engine's routing settings keep what the list
     * shows.
     */
    @Test
    public void addToggleEditAndDeleteRules() {
        AppHost app = AppHost.later();
        app.openDrawerItem("Settings");
        AppHost.tap(AppHost.findText(app.page().fragmentView, "Routing settings"));
        app.run(2);
        RoutingSettingsFragment page = (RoutingSettingsFragment) app.page();

        AppHost.tap(page.moreButton);
        app.run(1);
        // The invalid address shows a toast and stores nothing.
        fill(app, "Bank", "not a domain");
        assertEquals("Invalid url", ShadowToast.getTextOfLatestToast());
        assertTrue(Utils.INSTANCE.decodeRoutingRulesets().isEmpty());
        // No new tap comes before this fill, so a refused rule leaves the dialog open for
        // correction.
        fill(app, "Bank", "bank.example.com");
        AppHost.tap(page.moreButton);
        app.run(1);
        // With empty remarks, the stored name falls back to the address.
        fill(app, "", "10.1.2.3");
        assertEquals("[Bank bank.example.com true, 10.1.2.3 10.1.2.3 true]", saved());
        List<RouteToggleView> rows = AppHost.find(page.fragmentView, RouteToggleView.class);
        assertEquals(2, rows.size());

        // The switch sits at the row's end.
        AppHost.tap(rows.get(1), rows.get(1).getWidth() - 20, rows.get(1).getHeight() / 2f);
        app.run(1);
        assertEquals("[Bank bank.example.com true, 10.1.2.3 10.1.2.3 false]", saved());

        // A tap on the rest of the row opens the rule in the dialog.
        AppHost.tap(rows.get(0), 40, rows.get(0).getHeight() / 2f);
        app.run(1);
        // A null address leaves the rule's address as it was, so only the name changes.
        fill(app, "Online bank", null);
        assertEquals("[Online bank bank.example.com true, 10.1.2.3 10.1.2.3 false]", saved());
        assertNotNull(AppHost.findText(page.fragmentView, "Online bank"));

        // A press held for 1000 ms opens a delete confirmation that names the rule.
        AppHost.press(rows.get(0), 40, rows.get(0).getHeight() / 2f, 1000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.findText(confirm.getWindow().getDecorView(), "Online bank"));
        View window = confirm.getWindow().getDecorView();
        AppHost.draw(window);
        List<DialogButton> buttons = AppHost.find(window, DialogButton.class);
        // The last DialogButton of the confirmation deletes the rule; only the second rule
        // remains.
        AppHost.tap(buttons.get(buttons.size() - 1));
        app.run(1);
        assertEquals("[10.1.2.3 10.1.2.3 false]", saved());
        assertEquals(1, AppHost.find(page.fragmentView, RouteToggleView.class).size());
    }

    /** Types the remarks (null keeps them) and the address into the open rule dialog and applies. */
    private static void fill(AppHost app, String remarks, String address) {
        SpinnerDialog dialog = app.activity.mainMenu;
        assertEquals(598, dialog.dialogType);
        // Passing null skips a field, so editing keeps its current text.
        if (remarks != null) {
            ((RoutingInputField) dialog.container.getChildAt(1)).setEditText(remarks);
        }
        if (address != null) {
            ((RoutingInputField) dialog.container.getChildAt(2)).setEditText(address);
        }
        // One frame is drawn before the buttons are read, so the typed text and layout are applied
        // first.
        AppHost.frame(app.activity);
        // The apply button is the second child of the group inside the dialog's fourth container
        // child.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.container.getChildAt(3)).getChildAt(0);
        AppHost.tap(buttons.getChildAt(1));
        app.run(1);
    }

    private static String saved() {
        List<String> rules = new ArrayList<>();
        for (Route route : Utils.INSTANCE.decodeRoutingRulesets()) {
            // One entry per rule in stored order: name, address and active flag, separated by
            // spaces.
            rules.add(route.getRouteName() + " " + route.getRoute() + " " + route.isActive());
        }
        return rules.toString();
    }
}
