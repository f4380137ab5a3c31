package androidx.browser.trusted;

import android.content.Intent;
import android.net.Uri;

import com.alrito.connection.core.AppVPNService;
import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.LoadingActivity;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.core.InterstitialManager;
import app.core.UiUtils;
import app.ui.MainScreen;
import app.util.ConnectionLevel;
import model.Profile;

/**
 * Runnables that carry a target and one argument; kind picks the body, and target and argument
 * must be of the types that body casts to.
 */
public final class ArgumentTasks implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * kind comes last here, after target and argument.
     */
    public ArgumentTasks(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Only 21 to 24 have their own bodies; every other kind runs the interstitial branch, so
        // its target must be an InterstitialManager.
        switch (this.kind) {
            case 21: {
                // Runs on its own thread: a keystore profile restarted without its key fetches its
                // certificates again before the connection needs them.
                Profile profile = (Profile) this.target;
                profile.getExternalCertificates((AppVPNService) this.argument);
                return;
            }
            case 22: {
                // A state of the OpenVPN engine (a V2Ray start is followed by its probe instead).
                // When OpenVPN reports the connection its start is over: lastState 2 keeps the
                // server-switch timeout from acting, and the screen shows connected. The connect
                // prompt follows the reported level.
                MainScreen screen = (MainScreen) this.target;
                ConnectionLevel level = (ConnectionLevel) this.argument;
                // Only lastState 1 moves to 2, so a repeated connected report leaves
                // lastConnectTime and the shown state as set by the first.
                if (level == ConnectionLevel.LEVEL_CONNECTED && ApplicationLoader.lastState == 1) {
                    ApplicationLoader.lastState = 2;
                    UiUtils.cancelRunnable(screen.pendingTimeout);
                    screen.isBusy = false;
                    ApplicationLoader.connectionPending = false;
                    ApplicationLoader.lastConnectTime = ConnectionsManager.native_getCurrentTime(true);
                    screen.setConnectionState(2, true, true);
                }
                // This runs for every reported level, not only the first connected one; the prompt
                // flag is true only when connected while connectionLevel is below 1.
                screen.updateConnectionStatus(level == ConnectionLevel.LEVEL_CONNECTED && MainScreen.connectionLevel < 1, true);
                return;
            }
            case 23: {
                // The result of the connection test replaces the "ConnectionTest" notice under the
                // connect button, and hides after a few seconds.
                MainScreen screen = (MainScreen) this.target;
                String result = (String) this.argument;
                // Without a notice bar, or with a null result, nothing is shown and the old notice
                // stays.
                if (screen.noticeBar == null || result == null) {
                    return;
                }
                screen.noticeBar.anchorTo(-15, screen.connectButton);
                screen.noticeBar.showMessage(result, 1, false);
                screen.noticeBar.setShown(true);
                return;
            }
            case 24: {
                // Runs on its own thread: the config file the app was opened with is read and
                // handed to the native layer, as the DNS and Remote Config sources hand theirs.
                MainActivity activity = (MainActivity) this.target;
                Uri data = ((Intent) this.argument).getData();
                if (data == null) {
                    return;
                }
                // The stream is closed on every exit, the early return and the exception included.
                try (InputStream in = activity.getContentResolver().openInputStream(data)) {
                    if (in == null) {
                        return;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int read;
                    // read returns -1 at the end of the stream; a read of 0 bytes also ends the
                    // loop here.
                    while ((read = in.read(chunk)) > 0) {
                        out.write(chunk, 0, read);
                    }
                    byte[] config = out.toByteArray();
                    // An empty file imports nothing.
                    if (config.length > 0) {
                        // The time goes as whole seconds, e.g. 5000123 ms becomes 5000.
                        ConnectionsManager.native_importConfig(config, (int) (System.currentTimeMillis() / 1000L));
                    }
                } catch (Exception ignored) {
                    // A link that cannot be opened as a stream imports nothing.
                }
                return;
            }
            default: {
                // The loading screen's wait is over and an interstitial is ready: it is shown over
                // the loading screen.
                InterstitialManager manager = (InterstitialManager) this.target;
                // With no ad loaded the loading screen is left as it is.
                if (manager.ad != null) {
                    manager.ad.showAd((LoadingActivity) this.argument);
                }
                return;
            }
        }
    }
}
