/*
 * Runnable with two jobs picked by kind. Kind 0 shows a short 'Invalid format!' toast. Any other
 * kind sets the menu's ad state to (false, false, true) and clears its progress bar.
 */
package app.ui;

import android.widget.Toast;

import app.core.RewardLimiter;
import app.theme.SpinnerDialog;
import app.ui3.ProgressBarView;
import com.alrito.ui.MainActivity;
import com.ironsource.mediationsdk.IronSource;

/** Runnable для показа тоста с сообщением или сброса меню */
public final class ToastTask implements Runnable {

    public final MainActivity activity;
    public final int kind;

    public ToastTask(MainActivity activity, int action) {
        this.kind = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                Toast.makeText(activity, "Invalid format!", Toast.LENGTH_SHORT).show();
                break;

            default:
                // The reset needs all of these: no rewarded video ready, the limiter refusing
                // another ad, and a menu that exists and is not animating. A running spin is
                // therefore left alone.
                if (!IronSource.isRewardedVideoAvailable()
                        && !RewardLimiter.getInstance().canShowAd()) {
                    MainActivity act = activity;
                    SpinnerDialog menu = act.mainMenu;
                    if (menu != null && !menu.isAnimating()) {
                        act.mainMenu.setAdState(false, false, true);
                        if (act.mainMenu.progressBar != null) {
                            ProgressBarView pb = act.mainMenu.progressBar;
                            pb.progress = 0;
                            pb.animating = false;
                            pb.invalidate();
                        }
                    }
                }
                break;
        }
    }
}
