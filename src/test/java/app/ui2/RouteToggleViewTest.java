/*
 * Drives the routing rules screen through taps on its rows, then checks the row fields against the
 * stored rule set. Each test saves a rule with Utils.INSTANCE.addOrEditRouting and presents
 * RoutingSettingsFragment on the activity's screen stack. It then pushes frames so the list lays
 * out, and finds the row by its name text. A tap 20 dp in from the right edge hits the toggle, and
 * a tap 60 dp from the left reaches the row body. After each step, stored reads the saved rule
 * back by id, so an assertion fails if the row and the saved copy disagree.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;
import com.v2ray.ang.dto.Route;
import com.v2ray.ang.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.core.UiUtils;
import app.ui.RoutingSettingsFragment;
import app.ui3.DialogButton;

/** A row of the routing rules screen: its round toggle and the rest of the row. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class RouteToggleViewTest {

    /** The toggle turns the rule on and off and saves it; a tap on the row opens it for editing. */
    @Test
    public void toggleFlipsAndSavesTheRuleAndTheRowOpensIt() {
        AppHost app = AppHost.later();
        Route rule = new Route();
        rule.setId(7001);
        rule.setRouteName("Work mail");
        rule.setRoute("mail.example.org");
        rule.setActive(false);
        // The rule is stored before the fragment is presented, so the rows built on its first
        // layout include it.
        Utils.INSTANCE.addOrEditRouting(rule, true);
        // What the settings screen's routing row opens.
        app.activity.screenStack.presentFragment(new RoutingSettingsFragment(), false);
        View window = app.activity.getWindow().getDecorView();
        // With the looper paused, nothing lays out or animates until frames are pushed, and the
        // tap positions below are taken from the row size that this layout gives.
        AppHost.frames(window, 1000);
        RouteToggleView row = find(window, "Work mail");
        assertNotNull(row);
        // The row starts from the stored state of the rule, which is off here.
        assertFalse(row.active);

        float middle = row.getHeight() / 2f;
        // Vertically centred and 20 dp in from the right edge, which is where the test expects the
        // round toggle to sit.
        AppHost.tap(row, row.getWidth() - UiUtils.dp(20), middle);
        AppHost.frames(window, 300);
        assertTrue(row.active);
        assertTrue(row.route.isActive());
        // Three copies must agree: the row's flag, the Route object the row holds, and the rule
        // decoded from storage. This shows the toggle both changes the object and saves it.
        assertTrue(stored(7001).isActive());
        AppHost.tap(row, row.getWidth() - UiUtils.dp(20), middle);
        AppHost.frames(window, 300);
        assertFalse(row.active);
        assertFalse(stored(7001).isActive());

        // Elsewhere on the row: the rule dialog (598) opens with the rule's name and address.
        AppHost.tap(row, UiUtils.dp(60), middle);
        AppHost.frames(window, 1000);
        // The tap at 60 dp from the left falls outside the toggle, so it opens the rule dialog in
        // the activity's panel instead of flipping the rule.
        assertEquals(598, app.activity.mainMenu.dialogType);
        assertEquals(View.VISIBLE, app.activity.mainMenu.getVisibility());
        assertNotNull(AppHost.findText(app.activity.mainMenu, "Work mail"));
        assertNotNull(AppHost.findText(app.activity.mainMenu, "mail.example.org"));
        // Opening the dialog must not change the saved state, which stays off after the second
        // toggle.
        assertFalse(stored(7001).isActive());
    }

    /** A long press on the row asks before deleting the rule; Delete removes it. */
    @Test
    public void longPressAsksAndDeletesTheRule() {
        AppHost app = AppHost.later();
        Route rule = new Route();
        rule.setId(7002);
        rule.setRouteName("Old rule");
        rule.setRoute("old.example.org");
        Utils.INSTANCE.addOrEditRouting(rule, true);
        app.activity.screenStack.presentFragment(new RoutingSettingsFragment(), false);
        View window = app.activity.getWindow().getDecorView();
        AppHost.frames(window, 1000);
        RouteToggleView row = find(window, "Old rule");

        // Held for 800 ms at 60 dp from the left, away from the toggle, long enough to count as a
        // long press and not a tap.
        AppHost.press(row, UiUtils.dp(60), row.getHeight() / 2f, 800);
        // The confirmation is a platform Dialog, not the activity's dialog panel, so it is fetched
        // through ShadowDialog and its own window gets frames of its own.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View dialogWindow = dialog.getWindow().getDecorView();
        AppHost.frames(dialogWindow, 300);
        assertNotNull(AppHost.findText(dialogWindow, "Old rule"));
        DialogButton delete = button(dialogWindow, "Delete");
        AppHost.tap(delete, delete.getWidth() / 2f, delete.getHeight() / 2f);
        AppHost.frames(window, 500);
        assertFalse(dialog.isShowing());
        // Delete removes the rule from storage and the list is rebuilt without its row, so find
        // returns null.
        assertNull(stored(7002));
        assertNull(find(window, "Old rule"));
    }

    private static DialogButton button(View view, String text) {
        // Returns the first DialogButton under the view whose text equals the given string, or
        // null when none matches.
        return AppHost.find(view, DialogButton.class).stream().filter(b -> text.equals(b.text)).findFirst().orElse(null);
    }

    private static Route stored(int id) {
        // A linear scan of the decoded rule set by id; null means no stored rule has that id, as
        // after a delete.
        for (Route route : Utils.INSTANCE.decodeRoutingRulesets()) {
            if (route.getId() == id) {
                return route;
            }
        }
        return null;
    }

    private static RouteToggleView find(View view, String name) {
        // contentEquals compares the name with the CharSequence in the row's name view; the result
        // is the first matching row, or null.
        return AppHost.find(view, RouteToggleView.class).stream().filter(row -> name.contentEquals(row.nameView.getText())).findFirst().orElse(null);
    }
}
