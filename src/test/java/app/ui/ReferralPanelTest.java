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

    private static final String ANDROID_ID = "9774d56d682e549c";

    /** A new user opening the tab is registered and shares the store link with its code. */
    @Test
    public void newUserSharesTheLinkWithItsCode() {
        AppHost app = start();
        ReferralPanel panel = app.screen.premiumPanel;
        AppHost.tap((View) app.screen.tabBar.tabs.get(0));
        app.run(3);
        assertFalse(panel.hintPending);
        String code = AppConfigManager.getStoredCode();
        assertEquals(5, code.length());
        assertEquals("https://play.google.com/store/apps/details?id=com.alrito.pro&referrer=" + code, panel.referralLink);

        InviteButton row = panel.cells[0];
        AppHost.tap(row, row.buttonBounds.centerX(), row.buttonBounds.centerY());
        Intent share = Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(": " + panel.referralLink));
    }

    /**
     * The server knows the device's user with two invites: the tab shows them, offers the next
     * plan and links the user's code.
     */
    @Test
    public void tabShowsTheInvitesTheServerCounts() {
        RouteRecord user = new RouteRecord();
        user.name = ANDROID_ID;
        user.address = "Ab3dE";
        user.region = "";
        user.routeId = 2;
        NativeBuffer buffer = new NativeBuffer(user.size());
        user.write(buffer);
        AppConfigManager.getInstance().updateUser(user.name, null, ConnectionsManager.native_encrypt(buffer.address, false), user.address, true);
        AppHost app = start();
        ReferralPanel panel = app.screen.premiumPanel;
        AppHost.tap((View) app.screen.tabBar.tabs.get(0));
        app.run(3);
        assertEquals("Total invites: 2", panel.totalInvitesText.getText().toString());
        assertTrue(panel.cells[2].enabled);
        assertFalse(panel.cells[0].enabled);
        assertTrue(panel.referralLink.endsWith("&referrer=Ab3dE"));
    }

    /** Starts the app on a device that has its Android id. */
    private static AppHost start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        return AppHost.later();
    }
}
