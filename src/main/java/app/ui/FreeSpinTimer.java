/*
 * Five-second countdown that ticks each second but does no work per tick. When it ends, it
 * re-enables the menu's ad state if the limiter allows, clears the progress bar and drops the
 * activity's reference to itself.
 */
package app.ui;

import android.os.CountDownTimer;

import app.core.RewardLimiter;
import app.theme.SpinnerDialog;
import app.ui3.ProgressBarView;

/** Таймер на 5 сек; по окончании сбрасывает прогресс и состояние меню */
public final class FreeSpinTimer extends CountDownTimer {

    public final FreeSpinView overlay;

    public FreeSpinTimer(FreeSpinView overlay) {
        super(5000L, 1000L);
        this.overlay = overlay;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {
        if (RewardLimiter.getInstance().canShowAd()) {
            SpinnerDialog menu = overlay.activity.mainMenu;
            if (menu != null) menu.setAdState(true, true, false);
        }
        SpinnerDialog menu = overlay.activity.mainMenu;
        if (menu != null && menu.progressBar != null) {
            ProgressBarView pb = menu.progressBar;
            pb.progress = 0;
            pb.animating = false;
            pb.invalidate();
        }
        // Clearing this lets FreeSpinView.reset see that no retry timer is pending.
        overlay.activity.adRetryTimer = null;
    }
}
