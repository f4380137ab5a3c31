package com.alrito.connection.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;
import com.alrito.ui.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.core.AppConfig;

/**
 * The app's process lifecycle observer. One test a class: the process observer's counts are
 * static, as they are for one process.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class ApplicationLoaderTest {

    /** Back in the foreground on the main screen, with ads due, the loading screen opens again. */
    @Test
    public void comingBackToTheMainScreenWithAdsDueOpensTheLoadingScreen() {
        AppHost host = AppHost.later();
        // With defaultFlag set and both skip counts at 0, ads are due on the return.
        AppConfig.defaultFlag = true;
        AppConfig.skipOpenAdShow = 0;
        AppConfig.skipOpenAdLoad = 0;
        // Goes to the background through pause and stop, as leaving the app does.
        host.controller.pause().stop();
        // Lets a second of background time pass before the return.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.controller.restart().resume();
        Intent next = Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells the loading screen it was opened from the main activity.
        assertTrue(next.getBooleanExtra("fromMainActivity", false));
    }
}
