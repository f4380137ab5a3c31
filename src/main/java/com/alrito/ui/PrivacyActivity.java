/*
 * Shows either a privacy policy or terms of service, chosen by the boolean "privacy" extra.
 * onCreate styles an edge-to-edge window before super.onCreate. It then builds a root FrameLayout
 * whose onLayout pushes the ScrollView below a 56dp toolbar plus the status bar, and whose onDraw
 * draws a divider along that same line. The title and the body are localized strings looked up by
 * key, with a resource-id fallback. The body is parsed as HTML, and its links are rewrapped in new
 * URLSpans that a SafeLinkMovementMethod makes tappable.
 */
package com.alrito.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.v2ray.ang.R;

import app.core.StringLocalizer;
import app.core.SafeLinkMovementMethod;
import app.core.UiUtils;
import app.theme.ToolbarView;
import app.theme.Theme;
import app.layout.AppUtils;

/**
 * Activity that displays the Privacy Policy or Terms of Service.
 *
 * Intent extra:
 *   - privacy (boolean) : true = Privacy Policy, false = Terms of Service
 */
public class PrivacyActivity extends Activity {
    /**
     * False until onCreate reads the intent, and it stays false if getIntent returns null, which
     * shows the terms.
     */
    public boolean privacyMode;
    /**
     * Holds the body TextView inside the ScrollView.
     */
    public FrameLayout textContainer;
    public static final int NONE = 0;

    /**
     * requestWindowFeature must be called before any content is set or it throws, so it runs
     * first, together with the theme and window flags.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Edge-to-edge window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.AppTheme);
        try {
            Window window = getWindow();
            // These flags let content draw under the status bar, which is why the layout adds
            // UiUtils.statusBarHeight by hand.
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            // The window must draw system bar backgrounds for the navigation bar colour set below
            // to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // In the day theme, API 26 and later get a near-white bar because the light navigation
            // bar flag set below makes its icons dark; older versions, which don't get that flag,
            // use a grey bar instead.
            window.setNavigationBarColor(
                Theme.dayTheme
                    ? (Build.VERSION.SDK_INT < 26 ? 0xffacacac : 0xfffafafa)
                    : 0xff373737
            );
        } catch (Exception ignored) {}

        super.onCreate(savedInstanceState);

        // Root
        FrameLayout contentView = new FrameLayout(this) {
            @Override
            public void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The divider sits at the bottom of the 56dp action bar, pushed down by
                // UiUtils.statusBarHeight; with statusBarHeight 24 on a density-2 screen it is drawn
                // at y = 112 + 24 = 136.
                int y = UiUtils.dp(56) + UiUtils.statusBarHeight;
                canvas.drawLine(0, y, getMeasuredWidth(), y, UiUtils.dividerPaint);
            }
            @Override
            public void onLayout(boolean changed, int l, int t, int r, int b) {
                int count = getChildCount();
                // This is the same offset as the divider in onDraw, so the scrolling text starts
                // right under the line.
                int actionBarPlusInset = UiUtils.dp(56) + UiUtils.statusBarHeight;
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    // Only ScrollView children are pushed below the toolbar; the column that holds
                    // the toolbar is placed by gravity at the top.
                    if (child instanceof ScrollView) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                        int cl = lp.leftMargin;
                        int ct = actionBarPlusInset + lp.topMargin;
                        child.layout(cl, ct, cl + child.getMeasuredWidth(), lp.topMargin + child.getMeasuredHeight());
                        continue;
                    }
                    int cl, ct;
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                    final int ww = child.getMeasuredWidth();
                    final int hh = child.getMeasuredHeight();
                    int gravity = lp.gravity;
                    // -1 is FrameLayout's unspecified gravity, which is treated here as top-left.
                    if (gravity == -1) gravity = Gravity.TOP | Gravity.LEFT;
                    final int absoluteGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL:
                            // Centres with margins: a 300px child in a 1080px frame with no
                            // margins gets cl = (1080 - 300) / 2 = 390.
                            cl = (r - l - ww) / 2 + lp.leftMargin - lp.rightMargin;
                            break;
                        case Gravity.RIGHT:
                            cl = (r - l) - ww - lp.rightMargin;
                            break;
                        default:
                            cl = lp.leftMargin;
                            break;
                    }
                    switch (verticalGravity) {
                        case Gravity.CENTER_VERTICAL:
                            ct = (b - t - hh) / 2 + lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.BOTTOM:
                            ct = (b - t) - hh - lp.bottomMargin;
                            break;
                        default:
                            ct = lp.topMargin;
                            break;
                    }
                    child.layout(cl, ct, cl + ww, ct + hh);
                }
            }
        };
        // FrameLayout skips onDraw without this, so the divider line would never appear.
        contentView.setWillNotDraw(false);
        setContentView(contentView);

        UiUtils.setLightStatusBar(getWindow(), Theme.dayTheme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            UiUtils.setLightNavigationBar(getWindow(), Theme.dayTheme);
        }

        // Read intent: privacy (true) vs terms (false)
        // An intent without the extra shows the privacy policy
        Intent intent = getIntent();
        if (intent != null) {
            privacyMode = getIntent().getBooleanExtra("privacy", true);
        }

        // Column layout: ActionBar + scrollable content
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        // The column is added before the ScrollView, so the ScrollView draws above it; only the
        // onLayout offset keeps the ScrollView from covering the toolbar.
        contentView.addView(column, AppUtils.createFrame(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP));

        // ActionBar
        ToolbarView actionBar = new ToolbarView(this);
        actionBar.setOccupyStatusBar(true);
        // The same privacyMode value picks both the title and the body below, so the two always
        // describe the same document.
        String titleKey = privacyMode ? "privacy" : "terms";
        // The fallback resource ids are used when StringLocalizer has no string for the key.
        int titleFallback = privacyMode ? 2131820944 : 2131821066;
        actionBar.setTitle(StringLocalizer.getInstance().getString2(titleFallback, titleKey));
        actionBar.initMenuButton();
        actionBar.animateIcon(true);
        actionBar.setTitleColor(Theme.getColor("main_text"));
        actionBar.setOnMenuItemClickListener(new androidx.core.view.inputmethod.AppCallbacks(this, 15));
        FrameLayout.LayoutParams actionBarParams =
            new FrameLayout.LayoutParams(-1, -2, Gravity.TOP);
        column.addView(actionBar, actionBarParams);

        // ScrollView with text container
        ScrollView scrollView = new ScrollView(this);
        // The ScrollView is added to the root rather than to the column, so the root's onLayout
        // recognises it as a ScrollView and offsets it.
        contentView.addView(scrollView, AppUtils.createFrame(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP));

        textContainer = new FrameLayout(this);
        scrollView.addView(textContainer, AppUtils.createFrame(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP));

        TextView innerTextView = new TextView(this);
        innerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        innerTextView.setTextColor(Theme.getColor("intro_privacy"));

        String textKey = privacyMode ? "PrivacyText" : "TermsOfService";
        int textFallback = privacyMode ? 2131820640 : 2131820666;
        String htmlStr = StringLocalizer.getInstance().getString2(textFallback, textKey);
        // The localized string is treated as HTML, and its anchor tags become the URLSpans
        // collected below.
        Spanned htmlSpanned = Html.fromHtml(htmlStr);
        SpannableString spannableString = new SpannableString(htmlSpanned);
        // Handle link clicks using default browser behavior
        URLSpan[] urls = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        for (URLSpan span : urls) {
            int start = spannableString.getSpanStart(span);
            int end = spannableString.getSpanEnd(span);
            spannableString.removeSpan(span);
            spannableString.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                }
            }, start, end, 0);
        }
        innerTextView.setText(spannableString);
        innerTextView.setGravity(Gravity.LEFT);
        innerTextView.setLinkTextColor(0xff50b1f8);
        // The highlight reuses the link colour at alpha 0x33, about 20% opacity, as the background
        // of a pressed link.
        innerTextView.setHighlightColor(0x3350b1f8);
        // A movement method is needed for the link spans to receive taps; without one they render
        // but do nothing.
        innerTextView.setMovementMethod(new SafeLinkMovementMethod());

        textContainer.addView(innerTextView, AppUtils.createLinearWithMargins(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 20, 20, 20, 0));
    }
}
