/*
 * Checks that the two options of the language dialog act as a single choice that writes through to
 * the app's language setting. With the device locale set to Russian, the dialog comes up by itself
 * after two runs of the host. Each option is found by its label and tapped in its centre, and
 * frames are pushed from the root view before anything is asserted.
 */
package app.ui3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.core.AppConfig;
import app.theme.SpinnerDialog;

/** The two options of the language dialog (type 100). */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "ru-w360dp-h720dp")
public class CheckToggleViewTest {

    /**
     * On a device in Russian the main screen offers English or Russian; checking one unchecks the
     * other and switches the app to it, and a checked option stays checked.
     */
    @Test
    public void checkingALanguageUnchecksTheOtherAndSwitchesToIt() {
        AppHost app = AppHost.later();
        // No tap opens the dialog; after these steps it must already be showing as type 100 with
        // neither option checked.
        app.run(2);
        SpinnerDialog dialog = app.activity.mainMenu;
        assertEquals(100, dialog.dialogType);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        CheckToggleView english = option(dialog, "English");
        CheckToggleView russian = option(dialog, "Русский");
        assertFalse(english.checked || russian.checked);

        tap(russian);
        assertTrue(russian.checked);
        assertFalse(english.checked);
        assertEquals("ru", AppConfig.currentLang);
        // The choice is kept in AppConfig.currentLang and also saved under currentLang_v2 in the
        // appconfig preferences.
        assertEquals("ru", app.activity.getSharedPreferences("appconfig", 0).getString("currentLang_v2", null));

        tap(english);
        assertTrue(english.checked);
        assertFalse(russian.checked);
        assertEquals("en", AppConfig.currentLang);
        // Tapping the option that is already checked leaves it checked and keeps the language, so
        // the dialog never ends up with nothing selected.
        tap(english);
        assertTrue(english.checked);
        assertEquals("en", AppConfig.currentLang);
    }

    private static void tap(CheckToggleView option) {
        AppHost.tap(option, option.getWidth() / 2f, option.getHeight() / 2f);
        // Frames run for the whole window so that both options redraw, not only the tapped one.
        AppHost.frames(option.getRootView(), 300);
    }

    private static CheckToggleView option(View view, String label) {
        return AppHost.find(view, CheckToggleView.class).stream().filter(option -> label.equals(option.label)).findFirst().orElse(null);
    }
}
