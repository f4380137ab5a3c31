/*
 * Runs one of two countdowns, chosen by the constructor. Mode 0 runs for a duration the caller
 * gives and ignores ticks. When it finishes, it stores a skipOpenAdShow time 4 or 2 minutes ahead
 * and saves it, installs an AdLoadConfig holding this timer, and then either proceeds at once or
 * posts a show task. Mode 1 runs for 4 seconds and adds dots to a "Getting ready" or "Importing"
 * label each second. When it finishes, it opens MainActivity if any servers are loaded and
 * otherwise starts the countdown again.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;

import app.core.AppConfig;
import app.core.InterstitialManager;
import app.core.UiUtils;
import app.util.AdLoadConfig;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.LoadingActivity;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;

public final class LoadingTimer extends CountDownTimer {

    public final LoadingActivity activity;
    public final boolean importing;
    /**
     * 0 or 1, fixed by the constructor used; it picks the branch in both onTick and onFinish.
     */
    public final int mode;

    public LoadingTimer(LoadingActivity loadingActivity,long randomDuration, boolean importing){
        // Ticks come every second, but mode 0 ignores them.
        super(randomDuration, 1000);
        this.mode = 0;
        this.activity = loadingActivity;
        this.importing = importing;
    }

    public LoadingTimer(LoadingActivity loadingActivity, boolean importing){
        super(4000, 1000);
        this.mode = 1;
        this.activity = loadingActivity;
        this.importing = importing;
    }

    @Override
    public void onFinish() {
        switch (this.mode){
            case 0: {
                long time = System.currentTimeMillis();
                // If an ad is ready the stored time is now plus 240000 ms, otherwise now plus
                // 120000 ms.
                int MINUTES = InterstitialManager.getInstance().isAdReady() ? 4 : 2;
                AppConfig.skipOpenAdShow = time + (MINUTES * 60000);
                SharedPreferences.Editor editor = ApplicationLoader.appContext.getSharedPreferences("appconfig", Context.MODE_PRIVATE).edit();
                editor.putLong("skipOpenAdShow", AppConfig.skipOpenAdShow);
                // commit writes the value synchronously on this thread, unlike apply.
                editor.commit();

                LoadingActivity loadingActivity = activity;
                InterstitialManager instance = InterstitialManager.getInstance();

                // Replaced on every finish, so the manager holds the config of the newest timer.
                instance.config = new AdLoadConfig(this);

                final boolean isReady = instance.isAdReady();
                // With no ad ready, proceed runs at once on this thread; otherwise a task built
                // from the manager, the activity and the constant 27 is posted to the UI thread.
                if (!isReady) {
                    AdLoadConfig valueUnsafe = instance.config;
                    if (valueUnsafe != null) {
                        valueUnsafe.proceed();
                    }
                } else {
                    UiUtils.runOnUIThread(new androidx.browser.trusted.ArgumentTasks(instance, loadingActivity, 27));
                }
                return;
            }
        }
        // Only mode 1 reaches this point, because the mode 0 branch returns.
        int size = ConnectionsManager.servers.size();
        final LoadingActivity context = activity;

        if(size > 0) {
            // The pending timeout is cancelled before the activity finishes.
            UiUtils.cancelRunnable(context.timeoutRunnable);
            context.startActivity(new Intent(context, MainActivity.class));
            context.finish();
        } else {
            boolean z = LoadingActivity.adRequested;
            // With no servers yet, another countdown starts with the same importing flag, so this
            // repeats until servers appear.
            context.startCountdown(this.importing);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        switch (this.mode){
            case 0: {

                return;
            }
        }

        // Whole seconds left, plus one: 2999 ms gives 3 and one dot, 1500 ms gives 2 and two dots,
        // 400 ms gives 1 and three dots; any other value leaves the label unchanged.
        int i = (int) ((millisUntilFinished / 1000) + 1);
        boolean z = this.importing;
        LoadingActivity loadingActivity = this.activity;
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    loadingActivity.progressView.showText(z ? "Importing." : "Getting ready.", false);
                    return;
                }
                return;
            }
            loadingActivity.progressView.showText(z ? "Importing.." : "Getting ready..", false);
            return;
        }
        loadingActivity.progressView.showText(z ? "Importing..." : "Getting ready...", false);
    }
}
