package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;

import com.alrito.pro.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import app.core.AppConfigManager;
import app.util.AdLoadConfig;
import model.AppUtils;
import model.Profile;

/** Managed restrictions: the VPN profiles a device policy sets are imported into the profile store. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppBroadcastReceiverTest {

    /**
     * Two fixed profile ids, so a profile can be looked up in the store by uuid after each policy
     * change.
     */
    private static final String OFFICE = "8a9b3c6e-1f2d-4e5a-9b8c-7d6e5f4a3b2c";
    private static final String LAB = "0c1d2e3f-4a5b-4c6d-8e7f-901a2b3c4d5e";
    /**
     * A minimal client config; its remote address is what the import test looks for, and the port
     * is swapped (1194 to 1195) to tell the Lab profile's config apart.
     */
    private static final String CONFIG = "client\ndev tun\nproto udp\nremote 127.0.0.1 1194\n";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The receiver is registered once per process, when the application starts; each test
     * starts the application as a new process would.
     */
    @BeforeClass
    public static void newProcess() {
        AppConfigManager.pending = false;
    }

    @After
    public void endProcess() {
        // Cleared after every test as well, so each test starts with the flag as a new process has
        // it.
        AppConfigManager.pending = false;
    }

    @Before
    public void emptyStore() {
        // Drops the cached profile store, so nothing loaded by an earlier test is seen.
        AdLoadConfig.instance = null;
    }

    @Test
    public void policyProfilesAreImported() {
        restrict("1", profile(OFFICE, "Office", CONFIG));
        Profile office = stored(OFFICE);
        assertEquals("Office", office.name);
        assertEquals("com.alrito.connection.api.AppRestrictions", office.creator);
        assertTrue(office.options.toString(), office.options.toString().contains("127.0.0.1"));
    }

    /**
     * A changed config replaces the profile as a new version; a Base64 config is decoded; a
     * profile the policy drops is removed; a wrong version changes nothing; the default profile
     * and the screen-off setting go to the settings.
     */
    @Test
    public void policyChangesUpdateTheStore() {
        restrict("1", profile(OFFICE, "Office", CONFIG));
        // Kept so the changed config below can be shown to raise the version by exactly one.
        int version = stored(OFFICE).version;

        // Sent as Base64 without line breaks; finding port 1195 in the stored profile proves the
        // text was decoded before import.
        Bundle lab = profile(LAB, "Lab", Base64.encodeToString(CONFIG.replace("1194", "1195").getBytes(), Base64.NO_WRAP));
        Bundle restrictions = restrictions("1", profile(OFFICE, "Office", CONFIG.replace("udp", "tcp")), lab);
        restrictions.putString("defaultprofile", LAB);
        restrictions.putBoolean("screenoffpausevpn", true);
        restrict(restrictions);
        assertEquals(version + 1, stored(OFFICE).version);
        assertTrue(stored(LAB).options.toString().contains("1195"));
        SharedPreferences prefs = AppUtils.getPrefs(app);
        assertEquals(LAB, prefs.getString("alwaysOnVpn", null));
        assertTrue(prefs.getBoolean("screenoff", false));

        // A restriction set with version "2" is not applied: Lab stays, though this list no longer
        // has it.
        restrict("2", profile(OFFICE, "Office", CONFIG));
        assertTrue(stored(LAB) != null);

        // Back to version "1" without Lab: the profile goes from the store and so does its ".vp"
        // file.
        restrict("1", profile(OFFICE, "Office", CONFIG));
        assertNull(stored(LAB));
        assertFalse(app.getFileStreamPath(LAB + ".vp").exists());
    }

    private static Bundle profile(String uuid, String name, String ovpn) {
        Bundle profile = new Bundle();
        profile.putString("uuid", uuid);
        profile.putString("name", name);
        profile.putString("ovpn", ovpn);
        return profile;
    }

    private static Bundle restrictions(String version, Bundle... profiles) {
        Bundle restrictions = new Bundle();
        restrictions.putString("version", version);
        restrictions.putParcelableArray("vpn_configuration_list", profiles);
        return restrictions;
    }

    private void restrict(String version, Bundle... profiles) {
        restrict(restrictions(version, profiles));
    }

    /** What a device policy does: new restrictions, then the broadcast that they changed. */
    private void restrict(Bundle restrictions) {
        Shadows.shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        // With the looper paused, the broadcast reaches the receiver only when the main looper is
        // idled.
        ShadowLooper.idleMainLooper();
    }

    /** The profile as the VPN service's process reads it from the store. */
    private Profile stored(String uuid) {
        // Clearing the cache forces a fresh read of the store instead of the copy this process
        // holds.
        AdLoadConfig.instance = null;
        return AdLoadConfig.findProfile(app, 0, 0, uuid);
    }
}
