/*
 * Overlay view that drives the main menu's ad state, progress bar and spin animation. initContent
 * starts a spin: it plays a rewarded video when one is ready. Otherwise, if the limiter allows, it
 * runs the spin and records the attempt in AppConfig and shared preferences. reset then either
 * re-enables the ad state, hides the menu when offline, or starts a FreeSpinTimer. Once
 * triesCounter reaches 15, reset does nothing.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.core.AppConfig;
import app.core.RewardLimiter;
import app.core.UiUtils;
import app.theme.InvalidateColorDrawable;
import app.theme.SpinnerDialog;
import app.ui3.ProgressBarView;
import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.ironsource.mediationsdk.IronSource;

import java.util.Calendar;

public final class FreeSpinView extends SpinnerDialog {

    /**
     * Progress total passed to setProgress; it equals the 5000 ms FreeSpinTimer duration.
     */
    private static final int TOTAL = 5000;

    public final MainActivity activity;

    public FreeSpinView(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;

        paint   = new Paint(Paint.ANTI_ALIAS_FLAG);
        path    = new Path();
        cornerRadii = new float[]{
                20.0F, 20.0F,
                20.0F, 20.0F,
                20.0F, 20.0F,
                20.0F, 20.0F
        };
        bounds  = new RectF();
        touchRect = new Rect();
        locationOnScreen = new int[2];
        contentPanel = new InvalidateColorDrawable(this);

        scale = -1f;
        this.context   = context;

        paint.setStrokeWidth(UiUtils.dp(1.0F));
        contentPanel.setAlpha(0);

        // The view starts hidden with a transparent background. setWillNotDraw(false) makes its
        // own onDraw run.
        setVisibility(View.GONE);
        setBackgroundDrawable(contentPanel);
        setWillNotDraw(false);
    }

    @Override
    public void initContent() {
        SpinnerDialog menu = activity.mainMenu;
        if (menu == null) return;

        // Сбрасываем прогресс
        if (menu.progressBar != null) {
            ProgressBarView pb = menu.progressBar;
            pb.progress = 0;
            pb.animating = false;
            pb.invalidate();
        }

        menu.setAdState(false, false, false);

        if (IronSource.isRewardedVideoAvailable()) {
            // The open-ad skip deadline is pushed to 10 s from now only if it has already passed;
            // a later deadline is kept as is.
            if (System.currentTimeMillis() >= AppConfig.skipOpenAdShow) {
                AppConfig.skipOpenAdShow = System.currentTimeMillis() + 10000;
            }
            UiUtils.runOnUIThread(new RewardTask(this, 0));
        }
        else if (RewardLimiter.getInstance().canShowAd()) {
            MainActivity act = activity;
            SpinnerDialog mm = act.mainMenu;
            if (mm != null) {
                mm.setAdState(false, false, false);
                int now = ConnectionsManager.native_getCurrentTime(true);
                // fast is true when the two native clock readings differ by under 600 seconds. A
                // fast spin leaves the limiter counters unchanged below.
                boolean fast = (ConnectionsManager.native_getCurrentTime(false) - now) < 10 * 60;
                // skip is false only for a non-fast spin when shownToday is exactly 2 or 5. For
                // example, shownToday 3 gives true and shownToday 2 gives false.
                boolean skip = fast || RewardLimiter.getInstance().shownToday == 0
                        || (RewardLimiter.getInstance().shownToday != 2
                        && RewardLimiter.getInstance().shownToday != 5);
                mm.animateSpin(skip);
                RewardLimiter freeSpinInfo = RewardLimiter.getInstance();
                if (!fast) {
                    freeSpinInfo.shownToday++;
                    int shownAt = ConnectionsManager.native_getCurrentTime(true);
                    freeSpinInfo.lastShownAt = shownAt + 5;
                    Calendar freeSpinInfo2 = Calendar.getInstance();
                    // shownAt is in seconds, so it is scaled to milliseconds before the Calendar
                    // reads the year.
                    freeSpinInfo2.setTimeInMillis(((long) shownAt) * 1000);
                    freeSpinInfo.shownYear = freeSpinInfo2.get(Calendar.YEAR);
                }
                // Save to settings
                AppConfig.lastFreeSpinTime = freeSpinInfo.lastShownAt + "_" + freeSpinInfo.shownToday + "_" + freeSpinInfo.shownYear;
                // The stored value is lastShownAt, shownToday and shownYear joined by underscores.
                // It is committed synchronously under 'lastFreeSpinTime_v3'.
                SharedPreferences sp = ApplicationLoader.appContext.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
                sp.edit().putString("lastFreeSpinTime_v3", AppConfig.lastFreeSpinTime).commit();

                AppConfig.triesCounter++;
                // The 24-hour reset deadline is set only on the first try, and only when none is
                // already pending.
                if (AppConfig.triesCounter == 1 && AppConfig.nextResetTriesCounter == 0) {
                    AppConfig.nextResetTriesCounter = ConnectionsManager.native_getCurrentTime(true) + 24 * 60 * 60;
                }
                AppConfig.saveResetCounters();
            }

        }
    }

    @Override
    public void reset() {
        // With 15 or more tries neither branch runs and the menu is left as it is.
        if (IronSource.isRewardedVideoAvailable() && AppConfig.triesCounter < 15) {
            SpinnerDialog mm = activity.mainMenu;
            if (mm != null) mm.setAdState(true, true, false);
        }
        else if (AppConfig.triesCounter < 15) {
                MainActivity act = activity;
                // Offline, a pending retry timer is cancelled and the menu hidden, and no new
                // timer starts. Both steps run only when mainMenu exists.
                if (!ApplicationLoader.isNetworkOnline()) {
                    if (act.mainMenu != null) {
                        if (act.adRetryTimer != null) act.adRetryTimer.cancel();
                        act.mainMenu.hide();
                    }
                    return;
                }
                // The earlier timer is cancelled first, so at most one FreeSpinTimer started here
                // is running. Its onFinish clears adRetryTimer.
                if (act.adRetryTimer != null) act.adRetryTimer.cancel();
                SpinnerDialog mainMenu = act.mainMenu;
                if (mainMenu != null) mainMenu.setProgress(TOTAL);
                act.adRetryTimer = new FreeSpinTimer(this);
                act.adRetryTimer.start();
        }
    }
}
