/*
 * Runnable built with a FreeSpinView. Kind 0, as posted by initContent, shows a rewarded video
 * over the activity. Any other kind clears the menu progress bar and turns the ad state back on,
 * and does nothing when mainMenu is null.
 */
package app.ui;

import app.ui3.ProgressBarView;
import com.alrito.ui.MainActivity;
import com.ironsource.mediationsdk.IronSource;

/** Runnable для показа рекламы и сброса анимации */
public final class RewardTask implements Runnable {

    public final FreeSpinView overlay;
    public final int kind;

    public RewardTask(FreeSpinView overlay, int action) {
        this.kind = action;
        this.overlay = overlay;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                IronSource.showRewardedVideo(overlay.activity);

                break;
            }
            default: {
                MainActivity act = overlay.activity;
                if (act.mainMenu != null) {
                    if (act.mainMenu.progressBar != null) {
                        ProgressBarView pb = act.mainMenu.progressBar;
                        pb.progress = 0;
                        pb.animating = false;
                        pb.invalidate();
                    }
                    act.mainMenu.setAdState(true, true, false);
                }
                break;
            }
        }
    }
}
