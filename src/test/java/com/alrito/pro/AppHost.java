package com.alrito.pro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.LoadingActivity;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.AppConfigManager;
import app.core.InterstitialManager;
import app.core.IntTriple;
import app.theme.BaseFragment;
import app.ui.MainScreen;
import app.ui2.BaseCell;

/**
 * The host's part, as Android does it: starts the launcher activity from its launch intent, starts
 * each activity the app asks for, runs the main looper and draws the window, and gives it the
 * touches of a finger. Tests and the start command use it.
 */
public final class AppHost {

    /**
     * The activity shown last; run() replaces it with each activity started from it or from the
     * Application.
     */
    public Activity top;
    /** The controller of the top activity, to move it through its lifecycle as the system does. */
    public ActivityController<? extends Activity> controller;
    /** Set by later(): the main activity and its main screen. */
    public MainActivity activity;
    public MainScreen screen;

    /** Starts the app from its launcher intent and runs it for the given seconds. */
    public static AppHost launch(int seconds) {
        AppHost host = new AppHost();
        // The intent the home screen would send, naming the manifest's launcher activity. It is
        // null if the manifest has none, and create would then fail on it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        host.controller = create(launch);
        host.top = host.controller.get();
        host.run(seconds);
        return host;
    }

    /**
     * Starts the app as on any start after the first (the intro was passed before) and runs it for
     * the given seconds.
     */
    public static AppHost launchLater(int seconds) {
        // A new process: statics an earlier test of the class left set start cleared.
        MainActivity.screenList.clear();
        ApplicationLoader.serviceState = 0;
        MainScreen.isServersOpen = false;
        MainScreen.isPremiumOpen = false;
        MainScreen.isInitDone = false;
        MainScreen.isLocalMode = false;
        MainScreen.currentServerKey = "";
        LoadingActivity.adRequested = false;
        AppConfigManager.enabled = true;
        InterstitialManager.getInstance().loading.set(false);
        // Written with commit, which is synchronous, so the setting is in place before launch
        // below creates the launcher activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit()
                .putBoolean("show_intro", false).commit();
        return launch(seconds);
    }

    /** Starts the app as on any start after the first and runs it until the main screen shows. */
    public static AppHost later() {
        AppHost host = launchLater(1);
        // Waits at most 15 more seconds. A MainActivity that is finishing does not count, since
        // the activity it starts replaces it in run().
        for (int second = 0; second < 15 && !(host.top instanceof MainActivity && !host.top.isFinishing()); second++) {
            host.run(1);
        }
        // One more second, so the main screen's first frame and its posted work run before the
        // fields below are read.
        host.run(1);
        // If the main activity never showed, this cast fails.
        host.activity = (MainActivity) host.top;
        // Page 0 is the bottom of the stack; page() takes the last one as the top.
        host.screen = (MainScreen) host.activity.screenStack.pages.get(0);
        return host;
    }

    /** Runs the main looper second by second, starting each activity that was asked for. */
    public void run(int seconds) {
        for (int second = 0; second < seconds; second++) {
            // Advances the looper's clock by a second and runs what falls due, delayed messages
            // included.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Activities started from the top activity queue on its shadow, and those started with
            // the Application context queue on the Application's. The top activity's queue is
            // looked at first.
            Intent next = Shadows.shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Only intents that name a component are started. Any other intent is taken off the
            // queue and dropped.
            if (next != null && next.getComponent() != null) {
                // Only a top activity that is finishing is stopped later. One that stays under the
                // new one is not paused.
                ActivityController<? extends Activity> finished = top.isFinishing() ? controller : null;
                controller = create(next);
                top = controller.get();
                // As on Android, an activity that finished is stopped once the next one shows.
                if (finished != null && finished.get().getWindow().getDecorView().isAttachedToWindow()) {
                    finished.pause().stop();
                }
            }
            // Drawn after the switch, so a new activity gets its frame in the same second.
            frame(top);
        }
    }

    /** Draws the activity's window once, as the screen does every frame (views keep what onDraw measures). */
    public static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out is skipped rather than drawn into a 1x1 bitmap.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            draw(root);
        }
    }

    /** Draws a window once. */
    public static void draw(View window) {
        // createBitmap throws on a zero width or height, so each side is at least 1.
        window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Runs the looper for the given milliseconds, drawing the window every 16 ms like a display. */
    public static void frames(View root, long millis) {
        // One bitmap serves all frames, sized at the start, so a window that grows later is
        // clipped.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // Works in 16 ms steps that round up. For example, 50 ms gives 4 frames and 64 ms of
        // looper time, and 0 ms gives none.
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(bitmap));
        }
    }

    /** Creates and starts an activity. */
    public static Activity start(Intent intent) {
        return create(intent).get();
    }

    /**
     * Creates an activity; as on Android, one that finishes in onCreate is not started or resumed.
     * Once shown, its window is measured again, as on a device when the window's insets arrive.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> create(Intent intent) {
        try {
            // Works only with intents that name a component; for others getComponent() is null.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // Checked after create: an activity that calls finish() in onCreate goes no further.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                View window = controller.get().getWindow().getDecorView();
                // Every view is marked, not only the root, so the whole tree measures again;
                // idling the looper runs that pass.
                forceLayout(window);
                window.requestLayout();
                ShadowLooper.idleMainLooper();
            }
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Taps the middle of a view. */
    public static void tap(View view) {
        // The centre in the view's own coordinates. press adds the view's offset in the window.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger put down and lifted at (x, y) in the view's coordinates; the window hands it down. */
    public static void tap(View view, float x, float y) {
        press(view, x, y, 0);
    }

    /** As tap, with the finger held down for the given milliseconds while the window runs. */
    public static void press(View view, float x, float y, long millis) {
        int[] at = new int[2];
        // The offset in the window, so the events are given in the root view's coordinates.
        view.getLocationInWindow(at);
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // Both events carry the same down time, so they form one gesture. The last argument is the
        // meta state.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // With 0 ms no frames run between down and up.
        frames(window, millis);
        // The up event is 50 ms past the current time, so it is never earlier than the down event.
        window.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis() + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    /** Grants time until the given seconds from now, applied the way the app's own grants are made. */
    public static void grant(int seconds) {
        IntTriple grant = new IntTriple();
        // The end is counted from the backend's clock, not the device's.
        grant.minor = ConnectionsManager.native_getCurrentTime(true) + seconds;
        grant.enabled = true;
        NativeBuffer buffer = new NativeBuffer(grant.size());
        grant.write(buffer);
        ConnectionsManager.native_applyNewConfig(buffer.address, 2);
    }

    /** The page on top of the main activity's page stack. */
    public BaseFragment page() {
        // The last page is the top of the stack.
        return (BaseFragment) activity.screenStack.pages.get(activity.screenStack.pages.size() - 1);
    }

    /** Opens the drawer with the toolbar's menu button and taps the drawer item with the text. */
    public void openDrawerItem(String text) {
        // On the main screen, the toolbar's back button is the one that opens the drawer.
        tap(activity.screenStack.actionBar.getBackButton());
        run(2);
        for (BaseCell cell : activity.navigationDrawer.cells) {
            // Null cells are skipped. Every cell with the text is tapped, not only the first.
            if (cell != null && text.equals(cell.cell.text)) {
                tap(cell);
            }
        }
        run(2);
    }

    /** The visible texts under a view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : find(view, TextView.class)) {
            // Empty texts are left out.
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The first visible view under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            // contentEquals compares characters, so styled texts match too.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** The visible views of the type under root, in drawing order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only the view's own visibility counts. An invisible or gone view hides its whole
        // subtree, while views that are visible but off screen are still found.
        if (root.getVisibility() != View.VISIBLE) {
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
