/*
 * Checks that AppConfig's settings come back after a restart. The test sets static fields and
 * persists them through five save methods and three setters. It then mimics a new process by using
 * reflection to reset every non-final static primitive and String field to its Java default, calls
 * loadPreferences, and asserts that each value returned. Fields that were never saved must come
 * back as first-run defaults, so loading has to supply those defaults for missing keys.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.alrito.pro.AppTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Settings saved through AppConfig's own save methods are there again after a new start. */
@RunWith(AppTestRunner.class)
public class AppConfigTest {

    @Test
    public void savedSettingsAreLoadedAgainAfterANewStart() throws Exception {
        AppConfig.userConfig = "user-record";
        AppConfig.pushString = "push-token";
        AppConfig.firstTimeRun = false;
        AppConfig.adHintViewShown = 3;
        // savePreferences runs after only the first group of fields. Each later group is persisted
        // by its own save method, so every save path is checked separately.
        AppConfig.savePreferences();
        AppConfig.mainLink = "http://localhost/main";
        AppConfig.shareText = "share";
        AppConfig.pingTimeout = 5000;
        AppConfig.maxTries = 15;
        AppConfig.dnsEnabled = true;
        AppConfig.adsInterval = 600;
        AppConfig.saveSettings();
        AppConfig.triesCounter = 4;
        AppConfig.additionTime = 1800;
        AppConfig.nextResetTriesCounter = 1234567;
        AppConfig.saveResetCounters();
        AppConfig.lastRouteId = 7;
        AppConfig.saveLastRouteId();
        AppConfig.setAppStatus("c3RhdGU=");
        AppConfig.setSkipOpenAdLoad2(1_700_000_000_000L);
        AppConfig.markHintViewed();

        // A new process: every static back to its Java default, then loaded as ApplicationLoader does.
        for (Field field : AppConfig.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType().isPrimitive()) {
                // Field.set unboxes and widens the value it is given, so these boxed values work
                // for boolean, long, int, float and double statics. A byte, short or char static
                // would make set throw.
                field.set(null, field.getType() == boolean.class ? (Object) false
                        : field.getType() == long.class ? (Object) 0L : (Object) 0);
            } else if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == String.class) {
                // Fields are set without setAccessible, so this only works while these statics are
                // not private. Final fields are skipped. Fields of other reference types keep
                // their values.
                field.set(null, null);
            }
        }
        // After the reset, fields such as showSuggestLang are false, so loadPreferences must
        // restore the first-run defaults as well as read the stored values.
        AppConfig.loadPreferences();

        assertEquals("user-record", AppConfig.userConfig);
        assertEquals("push-token", AppConfig.pushString);
        assertFalse(AppConfig.firstTimeRun);
        assertEquals(3, AppConfig.adHintViewShown);
        assertEquals("http://localhost/main", AppConfig.mainLink);
        assertEquals("share", AppConfig.shareText);
        assertEquals(5000, AppConfig.pingTimeout);
        assertEquals(15, AppConfig.maxTries);
        assertTrue(AppConfig.dnsEnabled);
        assertEquals(600, AppConfig.adsInterval);
        assertEquals(4, AppConfig.triesCounter);
        assertEquals(1800, AppConfig.additionTime);
        assertEquals(1234567, AppConfig.nextResetTriesCounter);
        assertEquals(7, AppConfig.lastRouteId);
        // appStatus must come back as exactly the encoded string passed to setAppStatus.
        assertEquals("c3RhdGU=", AppConfig.appStatus);
        // The later of the two stored load deadlines gates the in-memory one.
        assertEquals(1_700_000_000_000L, AppConfig.skipOpenAdLoad);
        // markHintViewed is not followed by any save call, so it must persist the flag on its own.
        assertTrue(AppConfig.markHintViewedFlag);
        // Never saved, so still the defaults of a first run.
        assertTrue(AppConfig.showSuggestLang);
        assertFalse(AppConfig.appRated);
    }
}
