package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;
import com.alrito.vpn.ConnectionsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import app.ui.MainScreen;

/** The main screen's clock receiver: a clock change ends a connection whose granted time ran out. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class TimeChangeReceiverTest {

    /**
     * With ten minutes left the connection stays up. A minute overdue, the next clock change ends
     * it.
     */
    @Test
    public void clockChangeAfterTheGrantedTimeDisconnects() {
        AppHost.later();
        connectedWithTimeLeft(2, 600);
        send(Intent.ACTION_TIME_CHANGED);
        assertEquals(ConnectionsManager.STATE_CONNECTED, ApplicationLoader.serviceState);

        connectedWithTimeLeft(2, -60);
        send(Intent.ACTION_TIME_CHANGED);
        assertEquals(ConnectionsManager.STATE_DISCONNECTED, ApplicationLoader.serviceState);
        // Ending the connection also resets the level to -1.
        assertEquals(-1, MainScreen.connectionLevel);
    }

    /**
     * Connections below level 2 need no granted time; other date broadcasts are not checked; a
     * time zone change checks the same way.
     */
    @Test
    public void onlyClockChangesEndTimedConnections() {
        AppHost.later();
        connectedWithTimeLeft(1, -60);
        // A level 1 connection stays up even when its time ran out a minute ago.
        send(Intent.ACTION_TIMEZONE_CHANGED);
        assertEquals(ConnectionsManager.STATE_CONNECTED, ApplicationLoader.serviceState);

        connectedWithTimeLeft(2, -60);
        // A date change leaves an overdue connection alone, and the time zone change just after
        // ends it.
        send(Intent.ACTION_DATE_CHANGED);
        assertEquals(ConnectionsManager.STATE_CONNECTED, ApplicationLoader.serviceState);
        send(Intent.ACTION_TIMEZONE_CHANGED);
        assertEquals(ConnectionsManager.STATE_DISCONNECTED, ApplicationLoader.serviceState);
    }

    /**
     * A connection at the given level, as a connect leaves it, with the time granted until the
     * given seconds from now (applied the way the main screen grants time).
     */
    private static void connectedWithTimeLeft(int level, int seconds) {
        // Idling lets the grant land before the connected state is set over it.
        AppHost.grant(seconds);
        ShadowLooper.idleMainLooper();
        ApplicationLoader.serviceState = ConnectionsManager.STATE_CONNECTED;
        MainScreen.connectionLevel = level;
        MainScreen.isStopped = false;
    }

    private static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // The looper is paused, so the broadcast only reaches the receiver once it is idled.
        ShadowLooper.idleMainLooper();
    }
}
