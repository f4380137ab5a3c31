package com.alrito.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alrito.pro.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.alrito.pro.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The start: first run to the intro, Start, loading, the main screen. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class StartFlowTest {

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void firstRunGoesThroughIntroAndLoadingToTheMainScreen() {
        AppHost host = AppHost.launch(2);
        assertEquals(IntroActivity.class, host.top.getClass());
        tap(((IntroActivity) host.top).startButton);
        host.run(1);
        assertEquals(LoadingActivity.class, host.top.getClass());
        host.run(10);
        assertEquals(MainActivity.class, host.top.getClass());
    }
}
