package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alrito.pro.AppHost;
import com.alrito.ui.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.AppConfigManager;
import app.core.InterstitialManager;
import app.theme.BaseFragment;
import app.ui2.BaseCell;

/**
 * The user's side for the screen tests: the app started as on any start after the first (intro
 * done) up to its main screen, and the touches, drawer items and pages a user reaches there.
 */
public final class UserHost {

    public final AppHost host;
    public final MainActivity activity;
    public final MainScreen screen;

    private UserHost(AppHost host) {
        this.host = host;
        this.activity = (MainActivity) host.top;
        this.screen = (MainScreen) activity.screenStack.pages.get(0);
    }

    /** Starts the app with the intro already seen and runs it until the main screen shows. */
    public static UserHost start() {
        // A new process: statics an earlier test of the class left set start cleared.
        MainActivity.screenList.clear();
        MainScreen.isServersOpen = false;
        MainScreen.isPremiumOpen = false;
        MainScreen.isInitDone = false;
        MainScreen.isLocalMode = false;
        AppConfigManager.enabled = true;
        InterstitialManager.getInstance().loading.set(false);
        RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit()
                .putBoolean("show_intro", false).commit();
        AppHost host = AppHost.launch(1);
        for (int second = 0; second < 15 && !(host.top instanceof MainActivity); second++) {
            host.run(1);
        }
        host.run(1);
        return new UserHost(host);
    }

    /** The page on top of the main activity's page stack. */
    public BaseFragment page() {
        return (BaseFragment) activity.screenStack.pages.get(activity.screenStack.pages.size() - 1);
    }

    /** Opens the drawer with the toolbar's menu button and taps the drawer item with the text. */
    public void openDrawerItem(String text) {
        tap(activity.screenStack.actionBar.getBackButton());
        host.run(2);
        for (BaseCell cell : activity.navigationDrawer.cells) {
            if (cell != null && text.equals(cell.cell.text)) {
                tap(cell);
            }
        }
        host.run(2);
    }

    /** Taps the middle of a view. */
    public void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger put down and lifted at (x, y) in the view's coordinates, given to the window. */
    public void tap(View view, float x, float y) {
        press(view, x, y, 50);
    }

    /** A finger held for the given milliseconds at (x, y) in the view's coordinates. */
    public void press(View view, float x, float y, long millis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        if (millis > 50) {
            host.run((int) (millis / 1000));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    /** Draws a window once, as the screen does every frame (views keep what onDraw measures). */
    public static void draw(View window) {
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The shown views of the type under root, in drawing order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (!root.isShown()) {
            return found;
        }
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
