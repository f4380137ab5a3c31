package com.alrito.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;
import com.alrito.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The quick settings tile's alert: when the tile may not connect, it opens the app with
 * SHOW_APP_ALERT, and the main screen tells the user to connect from the app.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class AppAlertTest {

    @Test
    public void tileAlertIsShownByTheOpenApp() {
        Activity main = AppHost.later().top;
        // Delivers the alert to the screen that is already running, as happens when the app is
        // open.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, alert());
        // The looper is paused, so the dialog appears only after idling.
        ShadowLooper.idleMainLooper();
        // The message is the dialog's second text.
        assertEquals(message(), AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1));
    }

    /**
     * A main screen started by the alert shows it too, and only once: the screen made again
     * (as on a rotation) with the same intent shows nothing more.
     */
    @Test
    public void alertShowsOncePerIntent() {
        // The app is launched first, so the alert starts a second main screen on top of it.
        AppHost.later();
        Activity main = AppHost.start(alert());
        ShadowLooper.idleMainLooper();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(shown.getWindow().getDecorView()).contains(message()));

        // The recreated screen gets the same intent. An unchanged latest dialog means no new one
        // was shown.
        main.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    /** The intent the tile starts the app with. */
    private static Intent alert() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("SHOW_APP_ALERT").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static String message() {
        return RuntimeEnvironment.getApplication().getString(R.string.DirectConnect);
    }
}
