package com.alrito.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;
import com.v2ray.ang.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;

import app.ui2.ToggleCheckView;

/** Split tunnelling: drawer, Settings, Split tunneling. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class AppManagerActivityTest {

    /**
     * An installed app tapped in the list is kept out of the VPN once the page is left, and stays
     * so over the next visit.
     */
    @Test
    public void tappedAppIsSavedAsExcluded() throws Exception {
        PackageInfo bank = new PackageInfo();
        bank.packageName = "org.example.bank";
        bank.applicationInfo = new ApplicationInfo();
        bank.applicationInfo.packageName = bank.packageName;
        bank.applicationInfo.nonLocalizedLabel = "Example Bank";
        // Registered with the package manager so the list has an app to show.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bank);
        AppHost app = AppHost.later();
        app.openDrawerItem("Settings");
        ToggleCheckView row = openAndFind(app, "Example Bank");
        AppHost.tap(row);
        app.run(1);
        // The choice is saved when the page is left, so back is pressed before the list is
        // checked.
        app.activity.onBackPressed();
        app.run(1);
        // The proxy list holds the package names of the apps kept out.
        assertEquals(Collections.singleton("org.example.bank"), Utils.INSTANCE.getAppsProxyList());

        // The page opened again shows the app as kept out, and leaving it keeps it so.
        assertTrue(openAndFind(app, "Example Bank").checked);
        app.activity.onBackPressed();
        app.run(1);
        assertEquals(Collections.singleton("org.example.bank"), Utils.INSTANCE.getAppsProxyList());
    }

    /** Opens Split tunneling from the settings page and finds the row of the app. */
    private static ToggleCheckView openAndFind(AppHost app, String name) throws InterruptedException {
        AppHost.tap(AppHost.findText(app.page().fragmentView, "Split tunneling"));
        app.run(1);
        AppManagerActivity page = (AppManagerActivity) app.page();
        // The installed apps are read on a thread of their own.
        for (int i = 0; i < 100 && page.apps.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Runs the list updates posted once loading ends.
        app.run(1);
        for (ToggleCheckView view : AppHost.find(page.fragmentView, ToggleCheckView.class)) {
            // Only a checkable row with that name counts.
            if (name.equals(view.name) && view.checkable) {
                return view;
            }
        }
        // null when no such row exists, so the caller then fails on a null row.
        return null;
    }
}
