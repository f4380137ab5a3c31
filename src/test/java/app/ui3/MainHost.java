package app.ui3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alrito.pro.AppHost;
import com.alrito.ui.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.ui.MainScreen;

/**
 * The widget tests' host: the app started as on any start after the first (intro done), up to
 * its main activity, plus the frames and touches a device gives a view.
 */
public final class MainHost {

    public final AppHost host;
    public final MainActivity activity;
    public final MainScreen screen;

    private MainHost(AppHost host) {
        this.host = host;
        this.activity = (MainActivity) host.top;
        this.screen = (MainScreen) MainActivity.screenList.get(0);
    }

    /** Starts the app with the intro already seen and runs it until the main screen shows. */
    public static MainHost start() {
        // The page list is static; an earlier test's pages must not come back.
        MainActivity.screenList.clear();
        MainScreen.isServersOpen = false;
        MainScreen.isPremiumOpen = false;
        RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit()
                .putBoolean("show_intro", false).commit();
        AppHost host = AppHost.launch(1);
        for (int i = 0; i < 12 && !(host.top instanceof MainActivity && !host.top.isFinishing()); i++) {
            host.run(1);
        }
        return new MainHost(host);
    }

    /** Runs the looper for the given milliseconds, drawing the view every 16 ms like a display. */
    public static void frames(View root, long millis) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.draw(new Canvas(bitmap));
        }
    }

    /**
     * A finger put down and lifted at (x, y) in the view's own coordinates; the touch goes to the
     * window, which hands it down to whatever lies there.
     */
    public static void tap(View view, float x, float y) {
        press(view, x, y, 0);
    }

    /** As tap, with the finger held down for the given milliseconds while the window runs. */
    public static void press(View view, float x, float y, long millis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0);
        window.dispatchTouchEvent(down);
        frames(window, millis);
        MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis() + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
