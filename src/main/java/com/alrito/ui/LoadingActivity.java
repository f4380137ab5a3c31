/*
 * Shows the splash screen while the app's config request goes out and, when the ad timing rules
 * allow, waits on an interstitial before moving on. onCreate sends the config request through
 * initConnection while the static adRequested flag is clear, and starts the LevelPlay SDK when its
 * conditions hold. It then uses the InterstitialManager loading flag to pick a path. The first
 * path starts a "Getting ready" countdown plus a 6.6-second timeout task; otherwise the screen
 * either shows a "Loading Ad..." countdown or hands off to MainActivity at once. The lifecycle
 * methods cancel or restart the timer and the timeout around Back and stop events.
 */
package com.alrito.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.inputmethod.AppCallbacks;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.vpn.ConnectionsManager;
import com.google.android.exoplayer2.video.NativeCallbacks;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.v2ray.ang.R;

import app.layout.AppUtils;

import app.util.StateTask;

import app.ui.LoadingTimer;
import app.ui.MainScreen;
import app.ui.ScreenLayout;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.theme.Theme;

import app.ui3.SpinnerTextView;

import app.core.AppConfig;
import app.core.InterstitialManager;
import app.core.StringMessage;
import app.core.UiUtils;

public class LoadingActivity extends AppCompatActivity {
    public LinearLayout contentLayout;
    public SpinnerTextView progressView;
    public long lastBackPressTime;
    /**
     * The current LoadingTimer. Every place that creates a new one cancels the old one first, so
     * only one is meant to run.
     */
    public CountDownTimer countdownTimer;
    public int retryCount;
    /**
     * Set by the double Back press so that onRestart knows to start the countdown again.
     */
    private boolean movedToBack;
    /**
     * Static, so it lasts across LoadingActivity instances. Once set, initConnection in a later
     * instance skips the config request.
     */
    public static boolean adRequested;
    /**
     * A single instance per activity, so onCreate and onStop can cancel exactly this posting.
     */
    public final StateTask timeoutRunnable = new StateTask(this, 5);

    /**
     * Sends nothing in local mode or once adRequested has been set.
     */
    public final void initConnection() {
        if (!MainScreen.isLocalMode && !adRequested) {
            loadConfig();
        }
    }

    /** Sends the config request; the loading screen's retries send it again without the guard above. */
    public final void loadConfig() {
        ConnectionsManager.native_loadUrl(new NativeCallbacks(11));

        StringMessage request = new StringMessage();
        request.text = "";
        // Called before the static sendRequest; its return value is not used. The reply to the
        // empty-text request goes to AppCallbacks bound to this activity.
        ConnectionsManager.getInstance();
        ConnectionsManager.sendRequest(request, new AppCallbacks(this, 14));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ApplicationLoader.initConnectivity();

        UiUtils.setupActivity(this);

        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(R.style.AppTheme);
        try {
            Window window = getWindow();
            int barColor = 0;
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Theme.dayTheme) {
                barColor = Build.VERSION.SDK_INT < 26 ? 0xffacacac : 0xfffafafa;
            } else {
                barColor = 0xff373737;
            }

            window.setNavigationBarColor(barColor);
        } catch (Exception ignored) {
        }

        Intent intent = getIntent();

        // True only when the starting intent carries fromMainActivity=true. In that case neither
        // path below opens MainActivity again.
        boolean fromMain = intent != null && intent.getBooleanExtra("fromMainActivity", false);

        super.onCreate(savedInstanceState);

        // Runs before adRequested is set further down, so the first LoadingActivity still sends
        // the request.
        initConnection();

        UiUtils.setLightStatusBar(getWindow(), Theme.dayTheme);
        if (Build.VERSION.SDK_INT >= 26) {
            UiUtils.setLightNavigationBar(getWindow(), Theme.dayTheme);
        }

        ScreenLayout container = new ScreenLayout(this, 4, this);
        setContentView(container);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        container.addView(contentLayout, AppUtils.createFrameSize(-2, -2));

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(header, AppUtils.createFrame(-2, -2, Gravity.TOP));

        ImageView logo = new ImageView(this);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setImageResource(Theme.dayTheme ? com.alrito.pro.R.drawable.logo_w : com.alrito.pro.R.drawable.logo);
        header.addView(logo, AppUtils.createLinear(72, 72, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

        TextView nameText = new TextView(this);
        nameText.setText("elight");
        nameText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        nameText.setTypeface(UiUtils.getTypeface());
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 38);
        nameText.setTextColor(Theme.getColor("drawer_name_text"));
        header.addView(nameText, AppUtils.createLinearWithMargins(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, -8, 8, 0, 0));

        TextView vpnText = new TextView(this);
        vpnText.setText("VPN");
        vpnText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        vpnText.setTypeface(UiUtils.getTypeface());
        vpnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 38);
        vpnText.setTextColor(Theme.getColor("drawer_name_text"));
        contentLayout.addView(vpnText, AppUtils.createLinearWithMargins(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, -8, 0, 0));

        progressView = new SpinnerTextView(this, false);

        InterstitialManager interstitialManager = InterstitialManager.getInstance();

        long skipOpenAdLoad = AppConfig.skipOpenAdLoad;
        // A skipOpenAdLoad of 0 turns the SDK start off. Otherwise the current time must have
        // reached it, and either defaultFlag must be set or canConnect must be false.
        if (skipOpenAdLoad != 0 && System.currentTimeMillis() >= skipOpenAdLoad && ((AppConfig.defaultFlag || !MainScreen.canConnect()))) {
            // The initialized flag prevents a second LevelPlay.init while an earlier one is
            // already recorded as done.
            if (!interstitialManager.initialized.get()) {
                IronSource.shouldTrackNetworkState(this, true);

                String adsId = "YOUR_LEVELPLAY_APP_KEY";
                List<LevelPlay.AdFormat> adFormats = Arrays.asList(LevelPlay.AdFormat.INTERSTITIAL);
                LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(adsId).withLegacyAdFormats(adFormats).build();

                // An AppConfig instance acts as the init listener and carries the manager and this
                // activity.
                AppConfig listener = new AppConfig();
                listener.manager = interstitialManager;
                listener.activity = this;
                LevelPlay.init(this, initRequest, listener);
            }
        }

        // getAndSet returns the previous value and leaves the flag true. The first instance to
        // find it clear takes the countdown path; every later one takes the ad path.
        boolean loadedFromOpenAd = InterstitialManager.getInstance().loading.getAndSet(true);
        if (!loadedFromOpenAd) {
            adRequested = true;
            startCountdown(false);
            StateTask timeoutTask = timeoutRunnable;
            // Removes any earlier posting of this task before scheduling it again for 6600 ms.
            UiUtils.cancelRunnable(timeoutTask);
            UiUtils.postDelayed(timeoutTask, 6600);
        } else {
            // Both skipOpenAdShow and skipOpenAdLoad must have passed. If they have not, the else
            // branch leaves for MainActivity.
            if (System.currentTimeMillis() >= AppConfig.skipOpenAdShow && System.currentTimeMillis() >= AppConfig.skipOpenAdLoad && (AppConfig.defaultFlag || !MainScreen.canConnect())) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }

                boolean adReady = InterstitialManager.getInstance().isAdReady();

                if (adReady) {
                    InterstitialManager adsManager = InterstitialManager.getInstance();

                    Date currentTime = new Date();
                    long diff = currentTime.getTime() - adsManager.lastLoadTime;

                    // Uses whole hours with integer division: 59 minutes since lastLoadTime gives
                    // 0, so the cached ad still counts as ready, while 61 minutes gives 1 and
                    // forces a new load.
                    long numHours = diff / (1000 * 60 * 60);
                    adReady = numHours < 1;
                }

                if (!adReady) {
                    InterstitialManager.getInstance().load(LoadingActivity.this);
                }

                progressView.showText("Loading Ad...", false);
                // The wait is 3000 ms for a fresh cached ad and 6000 ms when a new load has just
                // started.
                countdownTimer = new LoadingTimer(this, adReady ? 3000 : 6000, fromMain).start();
            } else {
                // Leaving here returns before progressView is added, so nothing else is shown.
                if (!fromMain) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                return;
            }
        }

        // Reached only on the two paths that keep the screen open.
        container.addView(progressView, AppUtils.createFrameSize(-1, 100));
    }

    /**
     * Does nothing until onCreate has created progressView. firstConnect picks both the label and
     * the LoadingTimer mode.
     */
    public final void startCountdown(boolean firstConnect) {
        if (progressView == null) return;

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        progressView.showText(firstConnect ? "Importing" : "Getting ready", false);

        countdownTimer = new LoadingTimer(this, firstConnect).start();
    }

    @Override
    public final void onStop() {
        // Stops the 6.6-second timeout from firing after the screen is no longer visible.
        UiUtils.cancelRunnable(timeoutRunnable);
        super.onStop();
    }

    @Override
    public final void onBackPressed() {
        // A second Back within 2000 ms of the first sends the task to the background. For example,
        // presses at 0 ms and 1500 ms leave the app, while presses at 0 ms and 2500 ms only show
        // the toast again.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            movedToBack = true;
            // The task is moved back rather than finished, so the activity survives and onRestart
            // can pick up the countdown.
            moveTaskToBack(true);
        } else {
            Toast.makeText(getBaseContext(), "Please click Back again to exit", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public final void onDestroy() {
        // Stops timer callbacks from reaching an activity that is being destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // A countdown cancelled by the double Back starts again when the screen returns.
        if (movedToBack) {
            movedToBack = false;
            if (countdownTimer != null) {
                // CountDownTimer.start runs from the full duration again, not from the time that
                // was left.
                countdownTimer.start();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The IronSource SDK is told about each resume and pause of this activity.
        IronSource.onResume(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }
}
