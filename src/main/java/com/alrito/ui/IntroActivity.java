/*
 * Shows the first-run introduction: a theme icon, the logo, a welcome line, four text blocks and a
 * start button, all inside a ScreenLayout. While the view is being built, it also connects to the
 * Play install referrer service. When setup finishes, the referrer string is copied to
 * MainActivity.referrerSource unless it contains utm_source. The first text block gets link spans
 * for its privacy and terms phrases and bold styling on "Start". Resume and pause events are
 * forwarded to the IronSource SDK.
 */
package com.alrito.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.inputmethod.AppCallbacks;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.alrito.connection.core.ApplicationLoader;
import com.ironsource.mediationsdk.IronSource;
import com.v2ray.ang.R;

import app.layout.AppUtils;

import app.ui.GradientButton;
import app.ui.ScreenItemView;
import app.ui.ScreenLayout;

import app.theme.Theme;

import app.ui3.BoldSpan;
import app.ui3.PolicyLinkSpan;

import app.core.SafeLinkMovementMethod;
import app.core.StringLocalizer;
import app.core.UiUtils;

public class IntroActivity extends Activity implements InstallReferrerStateListener {
    public ScreenLayout rootLayout;
    public ImageView logoView;
    public TextView welcomeText;
    public GradientButton startButton;
    public ImageView themeIcon;
    /**
     * Fixed at four entries. The loop in onCreate gives each one a Paint payload and a TextView
     * target.
     */
    public final ScreenItemView[] pageViews = new ScreenItemView[4];
    /**
     * Opened in onCreate and closed in onInstallReferrerSetupFinished, but only after an OK
     * response.
     */
    public InstallReferrerClient referrerClient;

    /**
     * Index of the text block that gets the policy, terms and bold spans.
     */
    public static final int INITIAL_PAGE_INDEX = 0;
    public boolean isFinished;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ApplicationLoader.initConnectivity();

        UiUtils.setupActivity(this);

        // requestWindowFeature has to run before setContentView. setTheme is called before
        // super.onCreate so the theme applies when the window is created.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.AppTheme);
        // getIdentifier returns 0 when the dimension is missing. In that case statusBarHeight
        // keeps whatever value it already had.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            UiUtils.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        super.onCreate(savedInstanceState);

        UiUtils.checkDisplaySize();

        rootLayout = new ScreenLayout(this, 2, this);

        // Any failure in this block skips the rest of the bar styling, but the activity carries
        // on.
        try {
            Window window = getWindow();
            int barColor = 0;
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Theme.dayTheme) {
                // The light navigation-bar flag exists only from API 26, which is why
                // setLightNavigationBar below is guarded. Older versions on the day theme get the
                // darker grey instead.
                barColor = Build.VERSION.SDK_INT < 26 ? 0xffacacac : 0xfffafafa;
            } else {
                barColor = 0xff373737;
            }

            window.setNavigationBarColor(barColor);
        } catch (Exception ignored) {
        }

        setContentView(rootLayout);

        // This activity is the listener, so the setup result comes back through
        // onInstallReferrerSetupFinished.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(this);

        UiUtils.setLightStatusBar(getWindow(), Theme.dayTheme);
        if (Build.VERSION.SDK_INT >= 26) {
            UiUtils.setLightNavigationBar(getWindow(), Theme.dayTheme);
        }

        themeIcon = new ImageView(this);
        // Shows the day icon while the night theme is active, and the night icon on the day theme.
        themeIcon.setImageResource(!Theme.dayTheme ? com.alrito.pro.R.drawable.ic_day : com.alrito.pro.R.drawable.ic_night);
        themeIcon.setBackgroundDrawable(UiUtils.createRipple(0x0f000000, 1));
        themeIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor("main_text"), PorterDuff.Mode.MULTIPLY));
        themeIcon.setOnClickListener(new androidx.navigation.ViewClickListeners(this, 3));
        rootLayout.addView(themeIcon, AppUtils.createFrame(26, 26, Gravity.RIGHT | Gravity.TOP));

        logoView = new ImageView(this);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoView.setImageResource(Theme.dayTheme ? com.alrito.pro.R.drawable.logo_w : com.alrito.pro.R.drawable.logo);
        rootLayout.addView(logoView, AppUtils.createFrame(130, 130, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        welcomeText = new TextView(this);
        welcomeText.setText(StringLocalizer.getInstance().getString2(com.alrito.pro.R.string.WelcomeText, "WelcomeText"));
        welcomeText.setGravity(Gravity.CENTER);
        welcomeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        welcomeText.setTextColor(Theme.getColor("intro_title"));
        rootLayout.addView(welcomeText, AppUtils.createFrame(-1, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        // Builds one block per pageViews slot. The text is picked by index: 0 uses title1 with
        // spans, and 1 to 3 use title2 to title4 as plain text.
        for (int i = 0; i < pageViews.length; i++) {
            ScreenItemView pageView = new ScreenItemView(this, 0);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The fill paint is kept as the view's payload. setWillNotDraw(false) below is needed
            // for the view group's own onDraw to run at all.
            pageView.payload = paint;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Theme.getColor("intro_text"));

            TextView textView = new TextView(this);
            pageView.target = textView;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setTextColor(Theme.getColor("intro_title"));
            textView.setHighlightColor(0x3350b1f8);
            textView.setMovementMethod(new SafeLinkMovementMethod());
            pageView.addView(textView, AppUtils.createMarginParams(-2, -2, Gravity.LEFT, 18, 0, 25, 0));
            pageView.setWillNotDraw(false);
            pageViews[i] = pageView;

            if (i == INITIAL_PAGE_INDEX) {
                String text = StringLocalizer.getInstance().getString2(com.alrito.pro.R.string.title1, "title1");
                SpannableString spannable = new SpannableString(text);

                // The span lengths 14, 16 and 5 match the phrases searched for. If a phrase is
                // missing, lastIndexOf gives -1 and setSpan throws. The catch then skips that span
                // and every span after it; for example, a missing "Privacy Policy" leaves the
                // whole text unstyled.
                try {
                    int privacyIndex = text.lastIndexOf("Privacy Policy");
                    spannable.setSpan(new PolicyLinkSpan("privacy"), privacyIndex, privacyIndex + 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int termsIndex = text.lastIndexOf("Terms of service");
                    spannable.setSpan(new PolicyLinkSpan("terms"), termsIndex, termsIndex + 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int startIndex = text.lastIndexOf("Start");
                    spannable.setSpan(new BoldSpan(), startIndex, startIndex + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ignored) {
                }

                ((TextView) pageViews[i].target).setText(spannable);

            } else if (i == 1) {
                String text = StringLocalizer.getInstance().getString2(com.alrito.pro.R.string.title2, "title2");
                ((TextView) pageViews[i].target).setText(text);

            } else if (i == 2) {
                String text = StringLocalizer.getInstance().getString2(com.alrito.pro.R.string.title3, "title3");
                ((TextView) pageViews[i].target).setText(text);

            } else if (i == 3) {
                String text = StringLocalizer.getInstance().getString2(com.alrito.pro.R.string.title4, "title4");
                ((TextView) pageViews[i].target).setText(text);
            }

            // Each block is added to the root layout as soon as it is built, which keeps them in
            // index order.
            rootLayout.addView(pageViews[i], AppUtils.createMarginParams(-1, -2, Gravity.LEFT, 0, 0, 25, 0));
        }

        startButton = new GradientButton(this);
        startButton.setText(StringLocalizer.getInstance().getString2(com.alrito.pro.R.string.Start, "Start"));
        rootLayout.addView(startButton, AppUtils.createFrame(250, 44, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        startButton.setOnClick(new AppCallbacks(this, 13));
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        // Guards against a callback arriving when no client is held.
        if (referrerClient == null) {
            return;
        }

        // Only the OK response reads the referrer, and endConnection runs on that path even if
        // reading threw.
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                String source = referrerDetails.getInstallReferrer();

                // Referrers containing utm_source are ignored and leave
                // MainActivity.referrerSource unchanged.
                if (!source.contains("utm_source")) {
                    MainActivity.referrerSource = source;
                }
            } catch (Exception ignored) {}
            referrerClient.endConnection();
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

    @Override
    public final void onInstallReferrerServiceDisconnected() {
    }

}
