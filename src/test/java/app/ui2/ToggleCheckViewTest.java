package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;
import com.alrito.ui.AppManagerActivity;
import com.v2ray.ang.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/** The app rows of the split tunnelling screen. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class ToggleCheckViewTest {

    /**
     * A tap on an app checks it and lists it under the selected apps; a tap there takes it off
     * again; leaving the screen saves the checked apps.
     */
    @Test
    public void tapChecksAnAppListsItAndLeavingSavesIt() throws Exception {
        AppHost app = AppHost.later();
        install("com.example.bank", "Bank");
        install("com.example.maps", "Maps");
        // An empty set is written before the screen opens, so no app starts out checked.
        Utils.INSTANCE.encString(new HashSet<>());
        // What the settings screen's split tunnelling row opens.
        AppManagerActivity screen = new AppManagerActivity();
        app.activity.screenStack.presentFragment(screen, false);
        View window = app.activity.getWindow().getDecorView();
        // appsStartRow stays negative until the app list is in. 50 rounds of 20 ms wait about 1 s
        // at most.
        for (int i = 0; i < 50 && screen.appsStartRow < 0; i++) {
            Thread.sleep(20);
            AppHost.frames(window, 100);
        }
        AppHost.frames(window, 500);
        List<ToggleCheckView> rows = rows(window, "Bank");
        // An unchecked app appears once, in the full list.
        assertEquals(1, rows.size());
        ToggleCheckView bank = rows.get(0);
        assertFalse(bank.checked);

        tap(bank, window);
        assertTrue(bank.checked);
        rows = rows(window, "Bank");
        // A checked app appears twice: in the full list and under the selected apps.
        assertEquals(2, rows.size());
        assertEquals(1, screen.recentApps.size());

        // The row under the selected apps takes the app off the list and unchecks its app row.
        ToggleCheckView selected = rows.get(0) == bank ? rows.get(1) : rows.get(0);
        tap(selected, window);
        assertFalse(bank.checked);
        assertEquals(1, rows(window, "Bank").size());
        assertTrue(screen.recentApps.isEmpty());

        // The app is checked again, so leaving the screen has something to save.
        tap(bank, window);
        // The checked apps are saved on leaving the screen, and the frames let it close.
        app.activity.onBackPressed();
        AppHost.frames(window, 1000);
        assertEquals(new HashSet<>(List.of("com.example.bank")), Utils.INSTANCE.getAppsProxyList());
    }

    private static void tap(ToggleCheckView row, View window) throws InterruptedException {
        // The row takes a tap only once its check animation, timed by the wall clock, has ended.
        for (int i = 0; i < 50 && row.checkProgress != 1.0f; i++) {
            // Sleeping lets the wall clock move, which frames alone do not. The loop waits for
            // checkProgress to reach exactly 1.0f, for at most 50 rounds of 20 ms.
            Thread.sleep(20);
            AppHost.frames(window, 16);
        }
        AppHost.tap(row, row.getWidth() / 2f, row.getHeight() / 2f);
        AppHost.frames(window, 600);
    }

    /**
     * Registers an app with the shadow package manager, so the screen lists it under its label.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Every row showing the app, both in the full list and under the selected apps.
     */
    private static List<ToggleCheckView> rows(View view, String name) {
        return AppHost.find(view, ToggleCheckView.class).stream().filter(row -> name.equals(row.name)).collect(Collectors.toList());
    }
}
