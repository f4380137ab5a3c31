/*
 * Builds a connection result screen with a title, the current server's location and tier, download
 * and upload totals when not connected, and optional add-time, rating and continue controls.
 * onCreate registers for callback REQUEST_CODE_12 and reads the connected flag and totals from the
 * arguments, and onCreateView uses those to decide which views to build. Most views start
 * transparent and shifted, and onEndAnimations fades them in with delays that depend on the
 * connected flag. onResult moves a built screen into its usage-report state when the service is no
 * longer connected.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.core.AppConfig;
import app.core.CallbackDispatcher;
import app.core.IdCallback;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.BaseFragment;
import app.theme.Theme;
import app.theme.ToolbarView;
import app.ui3.AddTimeView;
import app.ui3.AnchoredIconView;
import app.ui3.ContinueButton;
import app.ui3.CubicBezierInterpolator;
import app.ui3.DurationView;
import app.ui3.RouteController;
import app.util.AdLoadConfig;
import app.layout.AppUtils;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;
import com.alrito.vpn.ConnectionsManager;

public final class ResultFragment extends BaseFragment implements IdCallback {
    public ContinueButton moreButton;
    /**
     * Read from the arguments and cleared by onResult; it selects the title, which cells exist,
     * the toolbar alpha and the animation delays.
     */
    public boolean connected;
    public StatusLayout contentLayout;
    public TextView statusText;
    public DurationView connectedLocationCell;
    public DurationView serverTypeCell;
    public DurationView totalDownloadCell;
    public DurationView totalUploadCell;
    public DurationView footerCell;
    public View dividerView;
    public AddTimeView connectButton;
    public Context context;
    /**
     * onEndAnimations resets animationStartTime, elapsedTime, animationProgress and animating
     * together, and only on a connected screen.
     */
    public long animationStartTime; 
    public Drawable iconDrawable;
    /**
     * Both totals start as the TotalDown and TotalUp argument strings and are overwritten by every
     * REQUEST_CODE_12 event.
     */
    public String totalDownloadText;
    public String totalUploadText;
    public long elapsedTime;
    public float animationProgress;
    public AnchoredIconView ratingPanel;
    public boolean animating;
    public final RectF cardRect;

    public ResultFragment(Bundle args) {
        super();
        this.arguments = args;
        cardRect = new RectF();
        // Starts at 1; onEndAnimations sets it to 0 only when the screen is connected.
        animationProgress = 1;
    }

    /**
     * Opens this app's store page using its own package name, trying the market URI before the web
     * URL; a null activity does nothing.
     */
    public static void openMarket(Activity activity) {
        if (activity == null) {
            return;
        }
        String applicationId = activity.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId));
            activity.startActivity(intent);
            return;
        } catch (ActivityNotFoundException e) {
            // No store app installed, fall back to the web page
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId)));
    }
    
    @Override
    public void onResult(int id, Object... args) {
        // Only REQUEST_CODE_12 is handled; args[0] is cast to the upload text and args[1] to the
        // download text, so fewer than two arguments or a non-String value throws.
        if (id == CallbackDispatcher.REQUEST_CODE_12) {
            totalUploadText = (String) args[0];
            totalDownloadText = (String) args[1];
            // Totals are stored from the event before this check, so a later rebuild shows the
            // newest values even if the connected state skips the view changes below.
            if (ApplicationLoader.serviceState != ConnectionsManager.STATE_CONNECTED) {
                // From here on the screen is in its usage-report state, and cells made below get
                // false as their third argument.
                connected = false;
                if (statusText != null) {
                    statusText.setText(StringLocalizer.getInstance().getString2(R.string.UsageReport, "UsageReport"));
                }
                if (contentLayout != null) {
                    // Each total cell is made only when absent, so a repeated event adds no
                    // duplicate; a cell that already exists keeps the text it was built with.
                    if (totalDownloadCell == null) {
                        totalDownloadCell = new DurationView(context, false, connected);
                        String text = StringLocalizer.getInstance().getFormatted("TotalDownload", R.string.TotalDownload, totalDownloadText);
                        totalDownloadCell.setFormattedText(Theme.getColor("location_text"), text);
                        contentLayout.addView(totalDownloadCell, AppUtils.createFrame(-2, -2, Gravity.TOP | (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT)));
                    }
                    // Example for a screen built connected: children go from location, type,
                    // footer, divider to location, type, divider, download, upload, and the
                    // divider is hidden further down.
                    if (footerCell != null) {
                        contentLayout.removeView(footerCell);
                    }
                    if (moreButton != null) {
                        moreButton.setVisibility(View.VISIBLE);
                    }
                    if (totalUploadCell == null) {
                        totalUploadCell = new DurationView(context, false, connected);
                        String description = StringLocalizer.getInstance().getFormatted("TotalUpload", R.string.TotalUpload, totalUploadText);
                        totalUploadCell.setFormattedText(Theme.getColor("location_text"), description);
                        contentLayout.addView(totalUploadCell, AppUtils.createFrame(-2, -2, Gravity.TOP | (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT)));
                    }
                }
                if (connectButton != null) {
                    // The add-time button exists only on a screen built connected, so this null
                    // check covers every other screen.
                    connectButton.setVisibility(View.GONE);
                }
                if (dividerView != null) {
                    dividerView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Called on create and on resume; nothing happens when parentLayout or its action bar is null.
     */
    public void updateActionBar() {
        if (parentLayout != null) {
            ToolbarView toolbar = parentLayout.actionBar;
            if (toolbar != null) {
                toolbar.setTitle("");
                toolbar.initMenuButton();
                toolbar.setColors(Theme.getColor("actionbar_title"), Theme.getColor("actionbar_title"));
                toolbar.animateIcon(true);
                // On a not-connected screen the toolbar becomes fully transparent, but only when
                // it has a back button.
                if (!connected && toolbar.getBackButton() != null) {
                    toolbar.setAlpha(0.0f);
                }
                toolbar.setOnMenuItemClickListener(new FinishCallback(this));
                toolbar.setBackgroundColor(0);
            }
        }
    }
    
    @Override
    public boolean onBackPressed() {
        // Returns the connected flag: false for a usage report, true for a connected screen.
        if (!connected) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreate() {
        // Registration comes before the view is built, so an event can arrive while statusText and
        // contentLayout are still null; onResult checks both for that case.
        CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_12, this);
        // Without arguments the fields keep their defaults: connected is false and both totals
        // stay null, not empty strings.
        if (getArguments() != null) {
            connected = getArguments().getBoolean("connected", false);
            totalDownloadText = getArguments().getString("TotalDown", "");
            totalUploadText = getArguments().getString("TotalUp", "");
        }
        return true;
    }

    @Override
    public View onCreateView(Context context) {
        updateActionBar();
        this.context = context;
        // Mode 0 gives the root view, and the mode 1 instance below is the content column inside
        // it.
        StatusLayout groupFragmentLayout = new StatusLayout(this, context, 0);
        fragmentView = groupFragmentLayout;
        fragmentView.setWillNotDraw(false);
        fragmentView.setBackgroundResource(Theme.dayTheme ? R.drawable.report_background : R.drawable.report_background_dark);
        contentLayout = new StatusLayout(this, context, 1);
        // Content starts 25dp up and invisible; onEndAnimations moves it to zero translation and
        // alpha 1.
        contentLayout.setTranslationY(-UiUtils.dp(25));
        contentLayout.setAlpha(0f);
        groupFragmentLayout.addView(contentLayout, AppUtils.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT));
        statusText = new TextView(context);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        statusText.setTranslationY(-UiUtils.dp(2.5f));
        statusText.setText(connected ? StringLocalizer.getInstance().getString2(R.string.Connected, "Connected") : StringLocalizer.getInstance().getString2(R.string.UsageReport, "UsageReport"));
        statusText.setTextColor(Theme.getColor("actionbar_title"));
        statusText.setTypeface(UiUtils.getTypeface());
        groupFragmentLayout.addView(statusText, AppUtils.createFrame(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // The flag comes from MainScreen.currentServerKey, the same key shown in the location
        // cell.
        iconDrawable = AppCompatResources.getDrawable(context, UiUtils.getFlagResId(context, MainScreen.currentServerKey));
        connectedLocationCell = new DurationView(context, false, connected);
        String locationText = StringLocalizer.getInstance().getFormatted("ConnectedLocation", R.string.ConnectedLocation, MainScreen.currentServerKey);
        connectedLocationCell.setFormattedText(Theme.getColor("location_text"), locationText);
        contentLayout.addView(connectedLocationCell, AppUtils.createFrame(-2, -2, Gravity.TOP | (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT)));
        serverTypeCell = new DurationView(context, false, connected);
        String serverTypeText = StringLocalizer.getInstance().getFormatted("ServerType", R.string.ServerType, MainScreen.connectionLevel > 0 ? StringLocalizer.getInstance().getString2(R.string.StatePremium, "StatePremium") : StringLocalizer.getInstance().getString2(R.string.StateFree, "StateFree"));
        // A connectionLevel above 0 shows the premium label in a fixed colour; 0 or less shows the
        // free label in the theme's location colour.
        serverTypeCell.setFormattedText(MainScreen.connectionLevel > 0 ? 0xfffba600 : Theme.getColor("location_text"), serverTypeText);
        contentLayout.addView(serverTypeCell, AppUtils.createFrame(-2, -2, Gravity.TOP | (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT)));
        // Totals are built here only for a not-connected screen; on a connected one, onResult may
        // add them later.
        if (!connected) {
            totalDownloadCell = new DurationView(context, false, connected);
            String downloadText = StringLocalizer.getInstance().getFormatted("TotalDownload", R.string.TotalDownload, totalDownloadText);
            totalDownloadCell.setFormattedText(Theme.getColor("location_text"), downloadText);
            contentLayout.addView(totalDownloadCell, AppUtils.createFrame(-2, -2, Gravity.TOP | (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT)));
            totalUploadCell = new DurationView(context, false, connected);
            String uploadText = StringLocalizer.getInstance().getFormatted("TotalUpload", R.string.TotalUpload, totalUploadText);
            totalUploadCell.setFormattedText(Theme.getColor("location_text"), uploadText);
            contentLayout.addView(totalUploadCell, AppUtils.createFrame(-2, -2, Gravity.TOP | (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT)));
        }
        // The footer is the only cell built with true as its second argument, and onResult removes
        // it.
        footerCell = new DurationView(context, true, connected);
        contentLayout.addView(footerCell, AppUtils.createFrame(-2, -2, Gravity.TOP | (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT)));

        dividerView = new View(context);
        dividerView.setBackgroundColor(Theme.getColor("divider_status"));
        contentLayout.addView(dividerView, AppUtils.createMarginParams(-1, 3, Gravity.TOP | Gravity.LEFT, 20, 0, 20, 0));

        // The add-time button needs canConnect to be false, connectionLevel at least 1 and a
        // connected screen.
        if (!MainScreen.canConnect() && MainScreen.connectionLevel >= 1 && connected) {
            connectButton = new AddTimeView(context, statusText);
            if (connected) {
                connectButton.setAlpha(0f); 
                // Without braces only the 30dp offset depends on appRated, so in an unrated app
                // the button fades in without sliding.
                if (AppConfig.appRated)
                connectButton.setTranslationY(UiUtils.dp(30));
            }
            connectButton.setOnClick(new FinishCallback(this));
            groupFragmentLayout.addView(connectButton, AppUtils.createMarginParams(-1, -1, Gravity.TOP | Gravity.LEFT, 20, 0, 20, 0));
        }

        // The rating panel is built only while AppConfig.appRated is false.
        if (!AppConfig.appRated) {
            ratingPanel = new AnchoredIconView(context);
            ratingPanel.iconDrawable = AppCompatResources.getDrawable(context, R.drawable.feeling_lucky);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setWillNotDraw(false);
            ratingPanel.addView(layout, AppUtils.createFrame(-1, -2, Gravity.CENTER | (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT)));

            View dividerView = new View(context);
            dividerView.setBackgroundColor(Theme.getColor("divider_status"));
            layout.addView(dividerView, AppUtils.createLinearWithMargins(-1, 3, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));

            ratingPanel.titleView = new TextView(context);
            ratingPanel.titleView.setGravity(Gravity.CENTER);
            ratingPanel.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            ratingPanel.titleView.setTypeface(UiUtils.getTypeface());
            ratingPanel.titleView.setTextColor(Theme.getColor("actionbar_title"));
            ratingPanel.titleView.setText(StringLocalizer.getInstance().getString2(R.string.AreYouHappy, "AreYouHappy"));
            layout.addView(ratingPanel.titleView, AppUtils.createLinearWithMargins(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30, 0, 0));

            TextView optionTextView = new TextView(context);
            optionTextView.setText(StringLocalizer.getInstance().getString2(R.string.OptionHelpUs, "OptionHelpUs"));
            optionTextView.setTextColor(Theme.getColor("actionbar_title"));
            optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            optionTextView.setGravity(Gravity.CENTER);
            layout.addView(optionTextView, AppUtils.createLinearWithMargins(-1, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 7, 0, 0));

            RouteController ratingView = new RouteController(context);
            ratingView.lastStarBounds = new RectF();
            // mutate gives this drawable its own state, so the colour filter below does not tint
            // other drawables loaded from ic_rate.
            ratingView.starIcon = AppCompatResources.getDrawable(context, R.drawable.ic_rate).mutate();
            ratingView.starIcon.setColorFilter(new PorterDuffColorFilter(-22528, PorterDuff.Mode.MULTIPLY));
            ratingView.setWillNotDraw(false);
            ratingView.setOnClick(new AdLoadConfig(ratingPanel));
            layout.addView(ratingView, AppUtils.createLinearWithMargins(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 16, 0, 24));

            View bottomDivider = new View(context);
            bottomDivider.setBackgroundColor(Theme.getColor("divider_status"));
            layout.addView(bottomDivider, AppUtils.createLinearWithMargins(-1, 3, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));

            ratingPanel.setWillNotDraw(false);
            // The panel stays hidden and 30dp low until onEndAnimations fades it in.
            ratingPanel.setAlpha(0f);
            ratingPanel.setTranslationY(UiUtils.dp(30));
            ratingPanel.setDelegate(new StringLocalizer(this));
            groupFragmentLayout.addView(ratingPanel, AppUtils.createMarginParams(-1, -2, Gravity.TOP | Gravity.LEFT, 20, 0, 20, 0));
        }
        moreButton = new ContinueButton(context);
        // Shown only on a not-connected screen; onResult also makes it visible once the connection
        // drops.
        moreButton.setVisibility(connected ? View.GONE : View.VISIBLE);
        moreButton.setOnClick(new FinishCallback(this));
        groupFragmentLayout.addView(moreButton, AppUtils.createMarginParams(-1, -1, Gravity.BOTTOM | Gravity.LEFT, 15, 0, 15, 0));
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops later REQUEST_CODE_12 events from reaching this destroyed fragment.
        CallbackDispatcher.getInstance().unregister(CallbackDispatcher.REQUEST_CODE_12);
    }
    
    @Override
    public void onEndAnimations() {
        // Before onCreateView has run, contentLayout is null and no animation starts.
        if (contentLayout != null) { 
            if (connected) {
                // Only a connected screen resets the animation fields and asks the root view to
                // redraw.
                animationProgress = 0f;
                animationStartTime = System.currentTimeMillis();
                elapsedTime = 0;
                animating = true;
                if (fragmentView != null) fragmentView.invalidate(); 
            }
            // Content fades in over 450ms, after a 600ms delay when connected and at once
            // otherwise.
            contentLayout.animate().alpha(1).translationY(0f).setInterpolator(CubicBezierInterpolator.INTERPOLATOR).setStartDelay(connected ? 600 : 0).setDuration(450).start();
            
            if (connected && connectButton != null) {
                // connected is true inside this block, so the button starts after 1100ms, 500ms
                // after the content.
                connectButton.animate().alpha(1f).translationY(0f).setDuration(450).setInterpolator(CubicBezierInterpolator.INTERPOLATOR).setStartDelay(connected ? 1100 : 500).start();
            }
            // Delay example: a connected screen with an add-time button waits 1600ms, one without
            // it waits 1100ms, and a not-connected screen waits 500ms, because the button exists
            // only when connected.
            if (ratingPanel != null) { ratingPanel.animate().alpha(1f).translationY(0f).setDuration(450).setInterpolator(CubicBezierInterpolator.INTERPOLATOR).setStartDelay(connectButton != null ? connected ? 1600 : 1000 : connected ? 1100 : 500).start(); }
        }
    }

    @Override
    public void onResume() {
        // Reapplies the title, colours and menu callback each time the fragment resumes.
        updateActionBar();
    }
}
