package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.core.AppConfigManager;
import app.core.RouteRecord;
import app.ui2.InviteButton;

/** The Premium tab of the main screen: the invite link and the invites count. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class ReferralPanelTest {

    /**
     * This id is put into the device settings before each start, so the app takes it as the
     * device's.
     */
    private static final String ANDROID_ID = "9774d56d682e549c";

    /** A new user opening the tab is registered and shares the store link with its code. */
    @Test
    public void newUserSharesTheLinkWithItsCode() {
        AppHost app = start();
        ReferralPanel panel = app.screen.premiumPanel;
        AppHost.tap((View) app.screen.tabBar.tabs.get(0));
        app.run(3);
        // Opening the tab has finished the registration.
        assertFalse(panel.hintPending);
        String code = AppConfigManager.getStoredCode();
        // The app's own code has 5 characters.
        assertEquals(5, code.length());
        assertEquals("https://play.google.com/store/apps/details?id=com.alrito.pro&referrer=" + code, panel.referralLink);

        InviteButton row = panel.cells[0];
        // Tapped at the middle of the button's bounds, since only the button shares.
        AppHost.tap(row, row.buttonBounds.centerX(), row.buttonBounds.centerY());
        Intent share = Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with ": " followed by the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(": " + panel.referralLink));
    }

    /**
     * Two other devices entered the code of the device's user: the tab shows the two invites the
     * server counts, offers the plan for them and links the user's code.
     */
    @Test
    public void tabShowsTheInvitesTheServerCounts() {
        // The device's own user, which entered no code.
        upload(ANDROID_ID, "Ab3dE", "");
        // Two other devices entered the user's code "Ab3dE"; these are the two invites the tab
        // counts.
        upload("5b1e3c9d0a7f2e64", "Cd4eF", "Ab3dE");
        upload("0f2a6d8c4e1b9a37", "Ef5gH", "Ab3dE");
        AppHost app = start();
        ReferralPanel panel = app.screen.premiumPanel;
        AppHost.tap((View) app.screen.tabBar.tabs.get(0));
        app.run(3);
        assertEquals("Total invites: 2", panel.totalInvitesText.getText().toString());
        assertTrue(panel.cells[2].enabled);
        assertFalse(panel.cells[0].enabled);
        assertTrue(panel.referralLink.endsWith("&referrer=Ab3dE"));
    }

    /** A device's app saves its user on the server: its code, and the code it entered (region). */
    private static void upload(String uid, String code, String entered) {
        RouteRecord user = new RouteRecord();
        user.name = uid;
        user.address = code;
        user.region = entered;
        // The buffer is sized to the record before it is written.
        NativeBuffer buffer = new NativeBuffer(user.size());
        user.write(buffer);
        // The record goes to the server encrypted, under the device id and the user's code.
        AppConfigManager.getInstance().updateUser(uid, null, ConnectionsManager.native_encrypt(buffer.address, false), code, true);
    }

    /** Starts the app on a device that has its Android id. */
    private static AppHost start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        return AppHost.later();
    }
}
