/*
 * Builds a full-screen overlay whose content is chosen by the integer passed to showDialog: an
 * update prompt (0), an about panel (22), a time-spin panel (50), a language chooser (100), a
 * routing-rule editor (598), a problem form (8) or a satisfaction prompt with a hidden problem
 * form (2). showDialog must run before show or hide, because it creates the container those
 * methods animate. show and hide fade a backdrop drawable and slide the card, canceling any
 * running transition first. animateSpin drives three staggered picker animations that isAnimating
 * reports. setAdState keeps the reward button in step with ad availability and the tries counter.
 */
package app.theme;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.alrito.pro.R;
import com.alrito.ui.MainActivity;
import com.ironsource.mediationsdk.IronSource;
import com.v2ray.ang.dto.Route;

import app.ui.FreeSpinView;
import app.ui.MainScreen;
import app.ui.ScreenItemView;
import app.ui3.AdButtonView;
import app.ui3.CubicBezierInterpolator;
import app.ui3.HintBubbleView;
import app.ui3.ProgressBarView;
import app.ui3.QuickConnectView;
import app.ui3.TimePickerLayout;
import app.ui3.TimeWheelPicker;
import app.ui3.CheckToggleView;
import app.ui3.RoutingInputField;
import app.ui3.DialogButton;
import app.ui3.AnimationProperties;
import app.core.AppConfig;
import app.core.KeyboardHeightWatcher;
import app.core.SafeLinkMovementMethod;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.ui2.DrawerHeaderView;
import app.layout.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SpinnerDialog extends FrameLayout {
    public Paint paint;
    /**
     * Message bubble anchored to the ad button; created only by the type 50 branch of showDialog,
     * so it is null for the other types until then.
     */
    public HintBubbleView statusBar;
    public RectF bounds;
    public float[] cornerRadii;
    public Path path;
    /**
     * Type last passed to showDialog; show, hide and onTouchEvent read it to choose keyboard
     * handling and outside-tap dismissal.
     */
    public int dialogType;
    /**
     * Backdrop drawable whose alpha show animates up to 170 or 220 and hide animates down to 0.
     */
    public InvalidateColorDrawable contentPanel;
    /**
     * Rounded card holding the current type's views. Each showDialog call replaces it, and
     * onTouchEvent hit-tests against its screen rectangle.
     */
    public LinearLayout container;
    /**
     * hide returns at once while this is true; show clears it.
     */
    public boolean hidden;
    /**
     * Set by show and used to stop show from replaying its entrance. animateSpin calls show when
     * it is false, and setAdState posts its no-ad message only while it is true.
     */
    public boolean adShown;
    /**
     * Current show or hide transition; each new transition cancels it first so only one set drives
     * the card's alpha and translation.
     */
    public AnimatorSet mainAnimator;
    public Context context;
    public AdButtonView adButton;
    public TimePickerLayout timePanel;
    public QuickConnectView luckyButton;
    /**
     * Scratch buffer that onTouchEvent fills with the card's screen position; it must be non-null
     * before touches arrive while a container exists.
     */
    public int[] locationOnScreen;
    /**
     * Raw screen coordinates of the last ACTION_DOWN; the hit test on ACTION_UP uses these, not
     * the lift-off point.
     */
    public int downX;
    public int downY;
    /**
     * Created by showDialog for types 8, 4 and 598, wired to ActionRunnable code 5.
     */
    public KeyboardHeightWatcher dismissHelper;
    public Toast toast;
    /**
     * Reused rectangle for the outside-tap test; like locationOnScreen, it must be set before
     * touches are handled.
     */
    public Rect touchRect;
    public float scale;
    public static final CubicBezierInterpolator CUBIC_BEZIER = new CubicBezierInterpolator(0.19919472913616398, 0.010644531250000006, 0.27920937042459737, 0.91025390625);
    public ProgressBarView progressBar;
    /**
     * One set per picker column in animateSpin; isAnimating checks all three.
     */
    public AnimatorSet hoursAnimator;
    public AnimatorSet minAnimator;
    public AnimatorSet secAnimator;
    /**
     * Second card for type 2 that holds the problem form. It starts gone, transparent and shifted
     * 60 dp down.
     */
    public LinearLayout problemPanel;
    /**
     * Strip under the time panel for type 50, drawn with the arrow paint built in showDialog.
     */
    public TimerView arrowView;
    /**
     * External timer view supplied through setAdButtonView; hide restores it when a type 50 dialog
     * closes.
     */
    public app.ui3.TimerView adButtonView;

    public abstract void initContent();
    public abstract void reset();

    /**
     * Only forwards the context to FrameLayout; the context field is not set here, yet showDialog,
     * show and hide read it, so a subclass must assign it first.
     */
    public SpinnerDialog(Context context) {
        super(context);
    }

    /**
     * Starts the exit transition unless the dialog is already hidden or a spin is running.
     */
    public final void hide() {
        if (hidden) return;

        // Refuses to close mid-spin so the picker animations are not cut off while their listeners
        // still expect the panel.
        if (isAnimating()) return;

        // Closes an open bubble first so it does not stay on screen after the card has faded.
        if (statusBar != null && statusBar.isActive) {
            statusBar.setShown(false);
        }

        // Every type except the update prompt resets the window to ADJUST_NOTHING, which undoes
        // the ADJUST_RESIZE that show sets for types 2, 8 and 598, then hides the keyboard of the
        // focused view.
        if (dialogType != 0) {
            // The cast assumes the context is an Activity; any other context throws
            // ClassCastException here.
            Activity activity = (Activity) context;
            if (activity != null) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                View currentFocus = activity.getCurrentFocus();
                UiUtils.hideKeyboard(currentFocus);
            }
        }

        // Closing the spin dialog makes the external timer view fully opaque and visible again if
        // it was hidden, then runs its attach hook.
        if (dialogType == 50) {
            if (adButtonView != null) {
                boolean b = MainScreen.isConnectRequested;

                if (adButtonView.getVisibility() != View.VISIBLE) {
                    adButtonView.setAlpha(1.0f);
                    adButtonView.setVisibility(View.VISIBLE);
                }
                adButtonView.onAttachedToWindow();
            }
        }

        // Stops a still-running show so two sets do not fight over the same properties.
        if (mainAnimator != null) {
            mainAnimator.cancel();
        }

        // Renders the overlay in a hardware layer while alpha and translation animate.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        mainAnimator = new AnimatorSet();

        // Mirror of show: backdrop alpha to 0, card alpha from 1 to 0, and a 50 dp downward slide.
        ObjectAnimator[] animataors = new ObjectAnimator[3];
        animataors[0] = ObjectAnimator.ofInt(contentPanel, AnimationProperties.ALPHA, 0);
        animataors[1] = ObjectAnimator.ofFloat(container, View.ALPHA, 1.0f, 0.0f);
        animataors[2] = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0, UiUtils.dp(50.0f));
        mainAnimator.playTogether(animataors);

        mainAnimator.setInterpolator(CubicBezierInterpolator.DEFAULT);
        // 350 ms, half of show's 700 ms, so dismissal is quicker than the entrance.
        mainAnimator.setDuration(350);
        // Code 2 selects the end-of-hide behavior in AnimationEndListener; show passes 1.
        mainAnimator.addListener(new AnimationEndListener(this, 2));
        mainAnimator.start();
        invalidate();
    }

    /**
     * Opens this app's store listing. It tries the market scheme first and, if no activity handles
     * it, opens the web listing for the same package name. A null context returns silently. The
     * fallback startActivity is not inside the try, so if no browser handles it either,
     * ActivityNotFoundException reaches the caller.
     */
    public static void openStoreListing(Context context) {

        if (null == context)
            return;

        String pm = context.getPackageName();

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pm)));
        } catch (ActivityNotFoundException anf) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pm)));
        }
    }

    /**
     * Builds the views for the given type inside a fresh card. proxy matters only for type 598,
     * and activity is used by types 0, 22 and 100. Ends by posting AdHintRunnable code 1 for every
     * type.
     */
    public final void showDialog(int type, Activity activity, Route proxy) {

        dialogType = type;
        // Drops the previous type's card and extra panels, so a second call replaces the dialog
        // instead of stacking views.
        removeAllViews();
        // This local shadows the field with the same value; the type 50 branch later declares a
        // local container, which is why it writes this.container explicitly.
        Context context = this.context;

        container = new RoundedBackgroundLayout(this, context, type);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setWillNotDraw(false);
        // -1 and -2 match LayoutParams.MATCH_PARENT and WRAP_CONTENT: full width, content height,
        // centered, with side margins of 10 for the spin panel and 20 for the others.
        addView(container, AppUtils.createMarginParams(-1, -2.0f, Gravity.CENTER, type == 50 ? 10.0f : 20.0f, 0, type == 50 ? 10.0f : 20.0f, 0));

        // Update prompt: title, the configured custom message and a row with a cancel button and
        // an update button.
        if (type == 0) {
            TextView textView = new TextView(context);
            textView.setText(StringLocalizer.getInstance().getString2(R.string.NewVersionAvailable, "NewVersionAvailable"));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextColor(Theme.getColor("main_text"));
            container.addView(textView, AppUtils.createLinearWithMargins(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 20, 0, 0));

            TextView customMessage = new TextView(context);
            customMessage.setText(AppConfig.customMessage);
            customMessage.setTextColor(Theme.getColor("dialog_message"));
            customMessage.setGravity(Gravity.CENTER);
            customMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            container.addView(customMessage, AppUtils.createLinearWithMargins(-2, -2, Gravity.LEFT | Gravity.TOP, 20, 10, 20, 0));

            LinearLayout buttonRow = new LinearLayout(context);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(buttonRow, AppUtils.createLinearWithMargins(-1, -2, Gravity.LEFT | Gravity.BOTTOM, 20, 20, 20, 20));

            RippleButton cancelBtn = new RippleButton(context);
            cancelBtn.setText(StringLocalizer.getInstance().getString2(R.string.Cancel, "Cancel"));
            cancelBtn.setSelectorDrawable(Theme.getColor("dialog_negative_text"));
            cancelBtn.setTextColor(Theme.getColor("dialog_negative_text"));
            // ActionRunnable codes identify actions on this dialog; code 4 is the update prompt's
            // cancel.
            cancelBtn.setOnClick(new ActionRunnable(this, 4));
            cancelBtn.setTextSize(17);
            ViewGroup.MarginLayoutParams lparams = AppUtils.createLinearWithMargins(120, 41, Gravity.LEFT, 0, 0, 5, 0);
            buttonRow.addView(cancelBtn, lparams);

            RippleButton confirmBtn = new RippleButton(context);
            confirmBtn.setText(StringLocalizer.getInstance().getString2(R.string.UpdateNow, "UpdateNow"));
            confirmBtn.setSelectorDrawable(-15079328);
            confirmBtn.setTextColor(Theme.getColor("dialog_positive_text"));
            confirmBtn.setTextSize(17);
            // The update action gets the hosting activity together with this dialog.
            confirmBtn.setOnClick(new UpdateCheckAction(this, activity));
            ViewGroup.MarginLayoutParams lparams2 = AppUtils.createLinearWithoutBottom(-2, 41, Gravity.LEFT, 5, 0, 0);
            buttonRow.addView(confirmBtn, lparams2);
        }
        else if (type == 22) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(com.v2ray.ang.R.mipmap.ic_launcher);
            container.addView(imageView, AppUtils.createLinearWithMargins(65, 65, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 20, 0, 0));

            TextView appName = new TextView(context);
            appName.setText(StringLocalizer.getInstance().getString2(com.v2ray.ang.R.string.app_name, "app_name"));
            appName.setGravity(Gravity.CENTER);
            appName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            appName.setTextColor(0xffffffff);
            container.addView(appName, AppUtils.createLinearWithMargins(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 10, 0, 0));

            LinearLayout aboutRow = new LinearLayout(context);
            aboutRow.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(aboutRow, AppUtils.createLinearWithMargins(-1, -2, Gravity.BOTTOM, 0, 20, 0, 10));

            TextView emailLink = new TextView(context);
            emailLink.setText("support@app.example");
            emailLink.setGravity(Gravity.LEFT);
            emailLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            emailLink.setTypeface(UiUtils.getTypeface());
            emailLink.setTextColor(Theme.getColor("dialog_about_link"));
            // The text gets both a link movement method and a click listener (code 7, given the
            // activity) that handles the tap.
            emailLink.setMovementMethod(new SafeLinkMovementMethod());
            emailLink.setOnClickListener(new androidx.navigation.ViewClickListeners(activity, 7));
            // ORs the underline flag in so the paint's existing flags are kept.
            emailLink.setPaintFlags(emailLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            aboutRow.addView(emailLink, AppUtils.createLinearWithMargins(-2, -2, Gravity.LEFT | Gravity.TOP, 10, 20, 0, 0));

            TextView version = new TextView(context);
            version.setText("v9.6");
            version.setGravity(Gravity.RIGHT);
            version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            version.setTypeface(UiUtils.getTypeface());
            version.setTextColor(Theme.getColor("dialog_about_version"));
            aboutRow.addView(version, AppUtils.createLinearWithoutBottom(-1, -2, Gravity.TOP | Gravity.RIGHT, 0, 20, 10));
        } else if (type == 50) {
            statusBar = new HintBubbleView(context);
            timePanel = new TimePickerLayout(context);
            // Paint(1) is Paint.ANTI_ALIAS_FLAG. TimePickerLayout draws with this paint and clip
            // path, so both are created before the panel is added.
            Paint timePanelPaint = timePanel.backgroundPaint = new Paint(1);
            timePanel.clipPath = new Path();
            timePanel.setOrientation(LinearLayout.HORIZONTAL);

            timePanelPaint.setStyle(Paint.Style.FILL);

            // Vertical gradient over 220 dp used as the shader of the divider stroke paint.
            LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0.0f, UiUtils.dp(220.0f), new int[]{-5635841, -11820563}, null, Shader.TileMode.CLAMP);

            Paint strokePaint = new Paint(1);
            timePanel.dividerPaint = strokePaint;
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(UiUtils.dp(1.0f));
            strokePaint.setShader(gradient);

            TimeWheelPicker hoursPicker = (timePanel).hoursPicker = new TimeWheelPicker(context);

            // Hours labels; entry 0 is a "?" placeholder. animateSpin reinstalls this same list
            // for a normal spin.
            String[] hours = new String[]{"?", "24", "01", "02", "01", "03", "01", "04", "01", "05", "01", "02", "03", "01", "03", "01",
                    "04", "01", "05", "01", "02", "01", "03", "01", "04", "01", "12", "05"};

            // Arrays.asList gives a fixed-size view, so it is copied into a mutable ArrayList. The
            // 28 entries set the hours picker's range to 1..28, starting at 1 so the placeholder
            // sits outside it.
            List<String> values = Arrays.asList(hours);
            ArrayList<String> stringArrayList = new ArrayList<>(values);

            (hoursPicker).setDisplayedValues(stringArrayList);
            (hoursPicker).setMinValue(1);
            (hoursPicker).setTextColor(Theme.dayTheme ? -6842473 : -1);
            (hoursPicker).setSelectorColor(Theme.getColor("request_time_spin_text"));
            (hoursPicker).setMaxValue(stringArrayList.size());
            (hoursPicker).setValue(1);
            (hoursPicker).setOnValueChangedListener(new androidx.core.view.inputmethod.AppCallbacks(timePanel, 23));

            timePanel.addView(hoursPicker, AppUtils.createLinear(50, -1));

            // Minutes labels: "?" then 14 pairs of "00" and "30", 29 entries, giving the picker
            // range 1..29.
            ArrayList<String> stringArrayList2 = new ArrayList<>();
            stringArrayList2.add("?");
            for (int i = 0; i < 14; i++) {
                stringArrayList2.add("00");
                stringArrayList2.add("30");
            }

            // Same styling rules as the hours picker; only the hours picker gets a value-changed
            // listener (AppCallbacks code 23 on the panel).
            TimeWheelPicker minutedPicker = (timePanel).minPicker = new TimeWheelPicker(context);
            (minutedPicker).setDisplayedValues(stringArrayList2);
            (minutedPicker).setMinValue(1);
            (minutedPicker).setTextColor(Theme.dayTheme ? -6842473 : -1);
            (minutedPicker).setSelectorColor(Theme.getColor("request_time_spin_text"));
            (minutedPicker).setMaxValue(stringArrayList2.size());
            (minutedPicker).setValue(1);
            timePanel.addView(minutedPicker, AppUtils.createLinear(50, -1));

            // Seconds labels built like the minutes: "?" then 14 pairs, 29 entries.
            ArrayList<String> stringArrayList3 = new ArrayList<>();
            stringArrayList3.add("?");
            for (int i = 0; i < 14; i++) {
                stringArrayList3.add("60");
                stringArrayList3.add("00");
            }

            TimeWheelPicker secondPicker = (timePanel).secPicker = new TimeWheelPicker(context);
            (secondPicker).setDisplayedValues(stringArrayList3);
            (secondPicker).setMinValue(1);
            (secondPicker).setTextColor(Theme.dayTheme ? -6842473 : -1);
            (secondPicker).setSelectorColor(Theme.getColor("request_time_spin_text"));
            (secondPicker).setMaxValue(stringArrayList3.size());
            (secondPicker).setValue(1);
            timePanel.addView(secondPicker, AppUtils.createLinear(50, -1));
            // ViewGroups skip onDraw by default; clearing this flag lets the panel paint its
            // background and dividers.
            timePanel.setWillNotDraw(false);

            // Ad availability is read once here; later changes reach the button through
            // setAdState.
            boolean isAdReady = IronSource.isRewardedVideoAvailable();

            // Paints, path, rects and matrix for the reward button are created here, before it is
            // attached, because the button draws with them.
            AdButtonView spinButton = adButton = new AdButtonView(context);
            TextPaint labelPaint = spinButton.labelPaint = new TextPaint(1);
            TextPaint labelPaint2 = spinButton.adPaint = new TextPaint(1);
            Paint buttonPaint = spinButton.backgroundPaint = new Paint(1);
            Paint addadPaint = spinButton.overlayPaint = new Paint(1);
            Paint backgroundPaint = spinButton.borderPaint = new Paint(1);
            spinButton.buttonPath = new Path();
            spinButton.adBadgeRect = new RectF();
            spinButton.bounds = new RectF();
            spinButton.progress = 1.0f;
            spinButton.gradientMatrix = new Matrix();
            // Above 14 tries the button shows the limit label and never flashes. At 14 or fewer it
            // flashes with the add-time label only when an ad is ready. Example: triesCounter 15
            // gives LimitReached whatever isAdReady says.
            if (AppConfig.triesCounter <= 14) {
                boolean b = MainScreen.isConnectRequested;
                spinButton.flashing = isAdReady;
                spinButton.label = isAdReady ? StringLocalizer.getInstance().getString2(R.string.SpinAddTime, "SpinAddTime") : StringLocalizer.getInstance().getString2(R.string.loadingAd, "loadingAd");
            } else {
                spinButton.flashing = false;
                spinButton.label = StringLocalizer.getInstance().getString2(R.string.LimitReached, "LimitReached");
            }
            backgroundPaint.setStyle(Paint.Style.FILL);
            labelPaint.setTextSize(UiUtils.dp(15.0f));
            labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            labelPaint2.setTextSize(UiUtils.dp(13.0f));
            labelPaint2.setColor(-1);
            labelPaint2.setTypeface(Typeface.DEFAULT_BOLD);
            // Flashing uses white border and label; otherwise a fixed grey pair. setAdState
            // applies the same pair.
            if (spinButton.flashing) {
                backgroundPaint.setColor(-1);
                labelPaint.setColor(-1);
            } else {
                backgroundPaint.setColor(-6579301);
                labelPaint.setColor(-7763575);
            }
            // Horizontal gradient twice the button width with matching end colors, installed on
            // the overlay paint.
            spinButton.gradient = new LinearGradient(0.0f, 0.0f, spinButton.buttonWidth * 2, 0.0f, new int[]{-14306561, -5037060, -14306561}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
            addadPaint.setShader(spinButton.gradient);
            // Vertical fill gradient over 120 dp for the button body.
            spinButton.backgroundPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, UiUtils.dp(120.0f), new int[]{-1, -6776680}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
            spinButton.setWillNotDraw(false);

            // Quick-connect row: an icon drawable plus a vertical stack with a title and a helper
            // line.
            QuickConnectView feelingLuckyButton = luckyButton = new QuickConnectView(context);
            (luckyButton).icon = AppCompatResources.getDrawable(context, R.drawable.feeling_lucky);

            // Local stack for the row's texts; it shadows the card field, which the later lines
            // reach as this.container.
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setWillNotDraw(false);

            // All row alignment flips to the right when StringLocalizer.langChanged is set.
            feelingLuckyButton.addView(container, AppUtils.createFrame(-1, -2, (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER));

            TextView labl = feelingLuckyButton.labelView = new TextView(context);
            labl.setGravity(StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT);
            labl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
            labl.setTypeface(UiUtils.getTypeface());
            labl.setTextColor(Theme.getColor("actionbar_title"));
            labl.setText(StringLocalizer.getInstance().getString2(R.string.Feelinglucky, "Feelinglucky"));

            // The 37 margin goes on the left normally and on the right when langChanged, so the
            // offset follows the text side.
            ViewGroup.MarginLayoutParams lparams2 = AppUtils.createLinearWithMargins(-2, -2, (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, (StringLocalizer.langChanged ? 0 : 37), 4, (StringLocalizer.langChanged ? 37 : 0), 0);
            container.addView(labl, lparams2);

            TextView anchor = (luckyButton).anchorView = new TextView(context);
            anchor.setText(StringLocalizer.getInstance().getString2(R.string.SpinHelper2, "SpinHelper2"));
            anchor.setTextColor(Theme.getColor("actionbar_title"));
            anchor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            anchor.setGravity(StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT);
            lparams2 = AppUtils.createLinearWithMargins(-1, -2, (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 0, 7, 0, 0);
            container.addView(anchor, lparams2);

            luckyButton.setWillNotDraw(false);

            // Arrow image handed to ScreenItemView, which is also the frame that holds the time
            // panel and both buttons.
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.spin_arrow);
            // Paint passed to arrowView, the strip added just below.
            TextPaint arrowPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            arrowPaint.setColor(-3881788);
            arrowPaint.setTextSize(UiUtils.dp(14.0f));
            ScreenItemView ad = new ScreenItemView(this, context, imageView);

            ad.addView(imageView, AppUtils.createFrame(20, 50, Gravity.CENTER_VERTICAL | Gravity.LEFT));
            this.container.addView(ad, AppUtils.createLinearWithMargins(-1, -2, Gravity.TOP, 0, 0, 0, 0));

            // Tapping the time panel runs ViewClickListeners code 6 on this dialog.
            timePanel.setOnClickListener(new androidx.navigation.ViewClickListeners(this, 6));
            ad.addView(timePanel, AppUtils.createMarginParams(-2, -2.0f, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 40));

            // 30-high strip placed under the spin frame in the card.
            arrowView = new TimerView(this, context, arrowPaint);
            arrowView.setWillNotDraw(false);
            this.container.addView(arrowView, AppUtils.createLinear(-1, 30, Gravity.TOP));

            // Progress bar under the strip: path, gradient paint and per-corner radii are set
            // before it is added.
            ProgressBarView ch = progressBar = new ProgressBarView(context);
            progressBar.barPath = new Path();
            (ch).progress = 1.0f;
            Paint paint = (ch).barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The gradient spans the full display width, not the bar's width.
            float screenWidth = UiUtils.displaySize.x;
            paint.setShader(new LinearGradient(0.0f, 0.0f, screenWidth, 0.0f, new int[]{-6340353, -16732417}, null, Shader.TileMode.CLAMP));
            float cornerRadius = UiUtils.dp(6.0f);
            // Eight values are (x, y) radius pairs for top-left, top-right, bottom-right and
            // bottom-left; the zero first pair keeps the top-left corner square.
            progressBar.cornerRadii = new float[]{0.0f, 0.0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
            // Progress ends at 0 and not animating, so the bar starts empty and still until
            // setProgress starts it.
            progressBar.setWillNotDraw(false);
            (ch).progress = 0.0f;
            (ch).animating = false;
            (ch).invalidate();
            // Full width, 6 high.
            this.container.addView(progressBar, AppUtils.createLinear(-1, 6, Gravity.TOP));

            (adButton).setOnClick(new ActionRunnable(this, 0));

            // The bubble goes on the root FrameLayout, not inside the card, top-centered with 17
            // side margins.
            HintBubbleView au = statusBar;
            au.setVisibility(View.VISIBLE);
            au = statusBar;
            ViewGroup.MarginLayoutParams lparams = AppUtils.createMarginParams(-1, -2.0f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 17.0f, 0.0f, 17.0f, 0.0f);
            addView(au, lparams);

            // Both buttons go into the spin frame after the time panel.
            ad.addView(luckyButton, AppUtils.createFrameSize(-2, -2.0f));
            ad.addView(adButton, AppUtils.createFrameSize(-2, -2.0f));

            // The automatic hint is posted 500 ms later (AdHintRunnable code 0) only while
            // adHintViewShown is 3 or less and getTimeExpire() is below 1.
            if (AppConfig.adHintViewShown <= 3 && DrawerHeaderView.getTimeExpire() < 1) {
                UiUtils.postDelayed(new AdHintRunnable(this, 0), 500);
            }
        } else if (type == 100) {
            TextView header = new TextView(context);
            header.setText(StringLocalizer.getInstance().getString2(R.string.ChooseYourLanguage, "ChooseYourLanguage"));
            header.setGravity(Gravity.CENTER);
            header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
            header.setTypeface(UiUtils.getTypeface());
            header.setTextColor(Theme.getColor("dialog_lang_title"));
            container.addView(header, AppUtils.createLinearWithMargins(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 15, 0, 0));

            CheckToggleView checkView1 = new CheckToggleView(context);
            CheckToggleView checkView2 = new CheckToggleView(context);

            ViewGroup.MarginLayoutParams checkLayoutParams1 = AppUtils.createLinearWithMargins(-1, -2, Gravity.TOP | Gravity.LEFT, 0, 15, 0, 0);

            String s3 = "English";
            checkView1.label = s3;
            checkView1.checked = false;
            // Each CheckListener receives the other toggle first, then its own, plus an index: 0
            // for English and 1 for the current language.
            checkView1.listener = new CheckListener(checkView2, checkView1, activity, 0);

            container.addView(checkView1, checkLayoutParams1);

            // Maps the current language code to its native name; any other code leaves s3 as
            // "English", so both toggles then read the same.
            switch (MainActivity.currentLanguage) {
                case "ar":
                    s3 = "العربية";
                    break;
                case "fa":
                    s3 = "فارسی";
                    break;
                case "ru":
                    s3 = "Русский";
                    break;
                case "zh":
                    s3 = "中文";
                    break;
                default:
            }

            checkView2.label = s3;
            checkView2.checked = false;
            checkView2.listener = new CheckListener(checkView1, checkView2, activity, 1);
            container.addView(checkView2, AppUtils.createLinearWithMargins(-1, -2, Gravity.TOP | Gravity.LEFT, 0, 10, 0, 0));

            TextView byGoogle = new TextView(context);
            byGoogle.setText(StringLocalizer.getInstance().getString2(R.string.ByGoogleTranslated, "ByGoogleTranslated"));
            byGoogle.setGravity(Gravity.CENTER);
            byGoogle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            byGoogle.setTextColor(Theme.getColor("dialog_by_google_translated"));

            // Frame at the bottom of the card that holds only the attribution note.
            FrameLayout checkButton = new FrameLayout(context);
            container.addView(checkButton, AppUtils.createLinearWithMargins(-1, -2, Gravity.BOTTOM | Gravity.LEFT, 10, 10, 10, 9));

            ViewGroup.MarginLayoutParams lparams = AppUtils.createMarginParams(-2, -2.0f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 5.0f, 0, 0);
            checkButton.addView(byGoogle, lparams);
        } else if (type == 598) {
            TextView title = new TextView(context);
            title.setText(StringLocalizer.getInstance().getString2(R.string.RoutingRule, "RoutingRule"));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            title.setTypeface(UiUtils.getTypeface());
            title.setTextColor(Theme.getColor("dialog_title"));
            container.addView(title, AppUtils.createLinearWithMargins(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 10, 0, 0));

            RoutingInputField remarksField = new RoutingInputField(context, false, false);
            remarksField.setHint(StringLocalizer.getInstance().getString2(R.string.Rmarks, "Rmarks"));
            if (proxy != null) remarksField.setEditText(proxy.getRouteName());
            container.addView(remarksField, AppUtils.createLinearWithMargins(-1, 40, Gravity.TOP | Gravity.LEFT, 15, 15, 15, 0));

            RoutingInputField urlField = new RoutingInputField(context, false, true);
            urlField.setHint(StringLocalizer.getInstance().getString2(R.string.EnterDomainOrIp, "EnterDomainOrIp"));
            if (proxy != null) urlField.setEditText(proxy.getRoute());
            container.addView(urlField, AppUtils.createLinearWithMargins(-1, 40, Gravity.TOP | Gravity.LEFT, 15, 8, 15, 0));

            FrameLayout btnRow = new FrameLayout(context);
            container.addView(btnRow, AppUtils.createLinearWithMargins(-2, 34, Gravity.RIGHT, 0, 13, 15, 15));

            LinearLayout innerRow = new LinearLayout(context);
            innerRow.setOrientation(LinearLayout.HORIZONTAL);
            btnRow.addView(innerRow, AppUtils.createFrame(-1, -2, Gravity.TOP));

            String cancelLabel = StringLocalizer.getInstance().getString2(R.string.Cancel, "Cancel");
            int btnFillColor = Theme.getColor("dialog_route_apply_background");
            int btnTextColor = Theme.getColor("dialog_route_cancel_text");

            DialogButton cancelBtn = new DialogButton(context, cancelLabel, null, btnFillColor, -1118482, btnTextColor);
            // Code 3 is the routing editor's cancel.
            cancelBtn.setOnClick(new ActionRunnable(this, 3));
            innerRow.addView(cancelBtn, AppUtils.createLinearWithMargins(100, -1, Gravity.LEFT, 0, 0, 5, 0));

            String applyLabel = StringLocalizer.getInstance().getString2(R.string.Apply, "Apply");
            int[] btnGradient = new int[]{Theme.getColor("dialog_route_apply_background")};
            int applyTextColor = Theme.getColor("dialog_route_apply_text");

            DialogButton submitBtn = new DialogButton(context, applyLabel, btnGradient, 0, -12031791, applyTextColor);
            // The apply action gets both fields and the original proxy, which may be null when a
            // new rule is being added.
            submitBtn.setOnClick(new RouteSaveAction(this, urlField, remarksField, proxy));
            innerRow.addView(submitBtn, AppUtils.createLinearWithMargins(100, -1, Gravity.LEFT, 5, 0, 0, 0));
        } else if (type == 8) {
            TextView title = new TextView(context);
            title.setText(StringLocalizer.getInstance().getString2(R.string.HaveAProblem, "HaveAProblem"));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            title.setTypeface(UiUtils.getTypeface());
            title.setTextColor(Theme.getColor("dialog_title"));
            container.addView(title, AppUtils.createLinearWithMargins(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 10, 0, 0));

            RoutingInputField problemField = new RoutingInputField(context, true, false);
            problemField.setHint(StringLocalizer.getInstance().getString2(R.string.ProblemHint, "ProblemHint"));
            container.addView(problemField, AppUtils.createLinearWithMargins(-1, 200, Gravity.LEFT | Gravity.TOP, 20, 10, 20, 0));

            RippleButton sendBtn = new RippleButton(context);
            sendBtn.setText(StringLocalizer.getInstance().getString2(R.string.Send, "Send"));
            sendBtn.setSelectorDrawable(Theme.getColor("dialog_negative_text"));
            sendBtn.setTextColor(Theme.getColor("dialog_negative_text"));
            sendBtn.setOnClick(new EditTextAction(this, problemField, 1));
            sendBtn.setTextSize(16);
            container.addView(sendBtn, AppUtils.createLinearWithMargins(150, 36, Gravity.CENTER, 0, 8, 5, 8));
        } else if (type == 2) {
            problemPanel = new RoundedBackgroundLayout(this, context, 2);
            problemPanel.setOrientation(LinearLayout.VERTICAL);
            problemPanel.setVisibility(View.GONE);
            problemPanel.setAlpha(0.0f);
            // Matches the 60 dp offset the panel would slide up from when revealed.
            problemPanel.setTranslationY(UiUtils.dp(60.0f));
            problemPanel.setWillNotDraw(false);

            addView(problemPanel, AppUtils.createMarginParams(-1, -2.0f, Gravity.CENTER, 20.0f, 0.0f, 20.0f, 0.0f));

            TextView title = new TextView(context);
            title.setText(StringLocalizer.getInstance().getString2(R.string.HaveAProblem, "HaveAProblem"));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            title.setTypeface(UiUtils.getTypeface());
            title.setTextColor(Theme.getColor("dialog_title"));
            problemPanel.addView(title, AppUtils.createLinearWithMargins(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 10, 0, 0));

            RoutingInputField problemField = new RoutingInputField(context, true, false);
            problemField.setHint(StringLocalizer.getInstance().getString2(R.string.ProblemHint, "ProblemHint"));
            problemPanel.addView(problemField, AppUtils.createLinearWithMargins(-1, 200, Gravity.LEFT | Gravity.TOP, 20, 10, 20, 0));

            RippleButton sendBtn = new RippleButton(context);
            sendBtn.setText(StringLocalizer.getInstance().getString2(R.string.Send, "Send"));
            sendBtn.setSelectorDrawable(Theme.getColor("dialog_negative_text"));
            sendBtn.setTextColor(Theme.getColor("dialog_negative_text"));
            sendBtn.setOnClick(new EditTextAction(this, problemField, 0));
            sendBtn.setTextSize(16);
            problemPanel.addView(sendBtn, AppUtils.createLinearWithMargins(150, 36, Gravity.CENTER, 0, 8, 5, 8));

            TextView ratePrompt = new TextView(context);
            ratePrompt.setText(StringLocalizer.getInstance().getString2(R.string.AreYouHappy, "AreYouHappy"));
            ratePrompt.setGravity(Gravity.CENTER);
            ratePrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            ratePrompt.setTypeface(UiUtils.getTypeface());
            ratePrompt.setTextColor(Theme.getColor("main_text"));
            // The question goes into the main card, not problemPanel, so it is what show reveals.
            container.addView(ratePrompt, AppUtils.createLinearWithMargins(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 20, 0, 0));

            TextView helpUsText = new TextView(context);
            helpUsText.setText(StringLocalizer.getInstance().getString2(R.string.OptionHelpUs, "OptionHelpUs"));
            helpUsText.setGravity(Gravity.LEFT);
            helpUsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            helpUsText.setTextColor(Theme.getColor("dialog_message"));
            container.addView(helpUsText, AppUtils.createLinearWithMargins(-2, -2, Gravity.LEFT | Gravity.TOP, 20, 10, 20, 0));

            LinearLayout answerRow = new LinearLayout(context);
            answerRow.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(answerRow, AppUtils.createLinearWithMargins(-1, -2, Gravity.BOTTOM | Gravity.LEFT, 20, 20, 20, 20));

            RippleButton notReallyBtn = new RippleButton(context);
            notReallyBtn.setText(StringLocalizer.getInstance().getString2(R.string.NotReally, "NotReally"));
            notReallyBtn.setSelectorDrawable(Theme.getColor("dialog_negative_text"));
            notReallyBtn.setTextColor(Theme.getColor("dialog_negative_text"));
            notReallyBtn.setPadding(UiUtils.dp(20.0f), 0, UiUtils.dp(20.0f), 0);
            // Codes 1 and 2 are the "not really" and "great" answers.
            notReallyBtn.setOnClick(new ActionRunnable(this, 1));
            notReallyBtn.setTextSize(17);
            answerRow.addView(notReallyBtn, AppUtils.createLinearWithMargins(120, 41, Gravity.LEFT, 0, 0, 5, 0));

            RippleButton greatBtn = new RippleButton(context);
            greatBtn.setText(StringLocalizer.getInstance().getString2(R.string.Great, "Great"));
            greatBtn.setSelectorDrawable(-15079328);
            greatBtn.setTextColor(Theme.getColor("dialog_positive_text"));
            greatBtn.setTextSize(17);
            greatBtn.setOnClick(new ActionRunnable(this, 2));
            answerRow.addView(greatBtn, AppUtils.createLinearWithoutBottom(-2, 41, Gravity.LEFT, 5, 0, 0));
        }

        // Keyboard height watcher for types 8, 4 and 598, wired to ActionRunnable code 5.
        if (type == 8 || type == 4 || type == 598) {
            ActionRunnable r = new ActionRunnable(this, 5);
            dismissHelper = new KeyboardHeightWatcher(this, r);
        }

        // Posted 50 ms later for every type, after the new views are attached.
        UiUtils.postDelayed(new AdHintRunnable(this, 1), 50);
    }

    /**
     * Starts the entrance transition once per showing; adShown blocks repeats.
     */
    public final void show() {

        if (adShown) return;

        // Types with text fields switch the window to ADJUST_RESIZE so it shrinks for the
        // keyboard; hide sets ADJUST_NOTHING again.
        if (dialogType == 2 || dialogType == 8 || dialogType == 598) {
            Activity activity = (Activity) context;
            if (activity != null) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }

        // Both flags are set before animating, so a show then an immediate hide runs the exit
        // instead of being dropped as already hidden.
        adShown = true;
        hidden = false;
        if (mainAnimator != null) {
            mainAnimator.cancel();
        }

        setLayerType(LAYER_TYPE_HARDWARE, null);
        setVisibility(View.VISIBLE);
        mainAnimator = new AnimatorSet();
        ObjectAnimator[] animators = new ObjectAnimator[3];
        // Backdrop alpha on a 0..255 scale: 170 in day theme, 220 otherwise.
        animators[0] = ObjectAnimator.ofInt(contentPanel, AnimationProperties.ALPHA, Theme.dayTheme ? 170 : 220);
        animators[1] = ObjectAnimator.ofFloat(container, View.ALPHA, 0.0f, 1.0f);
        // Slides up from 50 dp below while fading in; hide runs the reverse.
        animators[2] = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, UiUtils.dp(50.0f), 0.0f);
        mainAnimator.playTogether(animators);
        mainAnimator.setInterpolator(CubicBezierInterpolator.DEFAULT);
        mainAnimator.setDuration(700);
        // Code 1 selects the end-of-show behavior; hide uses 2.
        mainAnimator.addListener(new AnimationEndListener(this, 1));
        mainAnimator.start();
        invalidate();
    }

    /**
     * Shows a fixed no-network message in the bubble above the ad button. Only the spin panel
     * creates adButton and statusBar, and an active bubble is not replaced.
     */
    public final void showNoNetwork() {
        if (adButton != null && statusBar != null && !statusBar.isActive) {
            statusBar.anchorTo(9, adButton);
            String str = "No network, Please check your internet connection";
            statusBar.show(str, 2);
            statusBar.setShown(true);
        }
    }

    /**
     * Runs one spin. It resets the hours list (randomized when hiTimeSpin), then starts three 4000
     * ms sets with 0, 250 and 500 ms delays, so hours end at 4000, minutes at 4250 and seconds at
     * 4500 ms. Only the spin panel has a timePanel, so other types return at once.
     */
    public final void animateSpin(boolean hiTimeSpin) {
        if (timePanel == null) {
            return;
        }
        // A second spin while any column still runs is ignored.
        if (isAnimating()) return;
        if (!adShown) {
            show();
        }
        // Puts the button in its non-flashing state before any set starts; later setAdState calls
        // are ignored while isAnimating holds.
        setAdState(false, false, false);
        ArrayList<String> oldHours;

        // A high-time spin swaps several fixed hour labels for random single digits prefixed with
        // "0", so each run can land on different labels.
        if (hiTimeSpin) {
            String[] items = new String[]{"?", "24", "01", "02", "01", "01", "01", "01", "05", "01", "04", "02", "03", "01", "03", "01",
                    "04", "01", "05", "0" + UiUtils.randomInt(1, 5), "0" + UiUtils.randomInt(1, 2), "01", "0" + UiUtils.randomInt(1, 3), "0" + UiUtils.randomInt(1, 5), "04", "01", "12", "05"};

            List<String> values = Arrays.asList(items);
            oldHours = new ArrayList<>(values);

        } else {
            String[] hours = new String[]{"?", "24", "01", "02", "01", "03", "01", "04", "01", "05", "01", "02", "03", "01", "03", "01",
                    "04", "01", "05", "01", "02", "01", "03", "01", "04", "01", "12", "05"};
            List<String> values = Arrays.asList(hours);
            oldHours = new ArrayList<>(values);
        }

        (timePanel).getHoursPicker().setDisplayedValues(oldHours);
        (timePanel).getHoursPicker().setValue(1);
        (timePanel).getHoursPicker().requestLayout();

        // Snapshots of each picker's displayed list after the reset, passed to the listeners
        // below.
        ArrayList<String> oldHouresDisplayedValues = (timePanel).getHoursPicker().getDisplayedValues();
        ArrayList<String> oldMinutesDisplayedValuesValues = (timePanel).getMinPicker().getDisplayedValues();
        ArrayList<String> oldSecondsDisplayedValuesValues = (timePanel).getSecPicker().getDisplayedValues();

        if (AppConfig.triesCounter > 14) setAdState(false, false, false);

        TimeWheelPicker hoursPicker = (timePanel).getHoursPicker();
        TimeWheelPicker minutesPicker = (timePanel).getMinPicker();
        TimeWheelPicker secondsPicker = (timePanel).getSecPicker();
        hoursAnimator = new AnimatorSet();
        minAnimator = new AnimatorSet();
        secAnimator = new AnimatorSet();

        // A high-time spin also flings the hours scroller upward by 497 item heights plus 5 dp
        // over 4000 ms, the same length as the hours set.
        if (hiTimeSpin) {
            Scroller scroller = (hoursPicker).flingScroller;
            if (scroller != null) {
                scroller.startScroll(0, 0, 0, -(hoursPicker).itemHeight * 497 - UiUtils.dp(5.0f), 4000);
                hoursPicker.invalidate();
            }
        }

        // Each column is a -80..0 ValueAnimator whose update listener redraws its picker every
        // frame; the hours one also receives hiTimeSpin.
        ValueAnimator mValueAnimatorHour = ValueAnimator.ofInt(-80, 0);
        // The cast requires this dialog to be a FreeSpinView; any other subclass throws
        // ClassCastException here.
        FreeSpinView spinView = (FreeSpinView) this;
        mValueAnimatorHour.addUpdateListener(new ValueUpdateListener(spinView, hiTimeSpin, hoursPicker));
        ValueAnimator mValueAnimatorMinute = ValueAnimator.ofInt(-80, 0);
        mValueAnimatorMinute.addUpdateListener(new InvalidateUpdateListener(spinView, minutesPicker, 0));

        ValueAnimator mValueAnimatorSecond = ValueAnimator.ofInt(-80, 0);
        mValueAnimatorSecond.addUpdateListener(new InvalidateUpdateListener(spinView, secondsPicker, 1));

        (hoursAnimator).play(mValueAnimatorHour);

        (minAnimator).setStartDelay(250);
        (minAnimator).play(mValueAnimatorMinute);
        (secAnimator).setStartDelay(500);
        (secAnimator).play(mValueAnimatorSecond);

        // Single-element arrays are mutable holders shared by the listeners: the hours and minutes
        // listeners fill index and label, and the seconds listener, whose set ends last at 4500
        // ms, receives all four.
        int[] hourIndex = new int[1];
        int[] minuteIndex = new int[1];
        String[] hourLabel = new String[1];
        String[] minuteLabel = new String[1];

        (hoursAnimator).addListener(new ShuffleAnimationListener(hiTimeSpin, hoursPicker, hourLabel, hourIndex, oldHouresDisplayedValues));
        (minAnimator).addListener(new PickerAnimationListener(minutesPicker, minuteLabel, minuteIndex, oldMinutesDisplayedValuesValues));
        (secAnimator).addListener(new ScheduledAnimationListener(spinView, oldSecondsDisplayedValuesValues, secondsPicker, hourIndex, minuteIndex, hourLabel, minuteLabel));

        (hoursAnimator).setDuration(4000);
        (minAnimator).setDuration(4000);
        (secAnimator).setDuration(4000);

        (hoursAnimator).start();
        (minAnimator).start();
        (secAnimator).start();
    }

    /**
     * True while any of the three picker sets runs; before the first spin all three are null and
     * it returns false.
     */
    public final boolean isAnimating() {
        if (hoursAnimator != null && hoursAnimator.isRunning()) {
            return true;
        }

        if (minAnimator != null && minAnimator.isRunning()) {
            return true;
        }
        return secAnimator != null && secAnimator.isRunning();
    }

    /**
     * Restarts the bar from empty. The argument is stored as its duration next to a fresh
     * millisecond timestamp and zero elapsed time. It does nothing when no progress bar was built.
     */
    public final void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.animating = true;
            progressBar.progress = 0.0f;
            progressBar.lastFrameTime = System.currentTimeMillis();
            progressBar.elapsed = 0L;
            progressBar.duration = progress;
            progressBar.invalidate();
        }
    }

    /**
     * Consumes ACTION_DOWN so the matching ACTION_UP is delivered, then decides on lift-off using
     * the down position.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // Types 22, 50 and 598 close when the tap started outside the card.
            if (dialogType == 22 || dialogType == 50 || dialogType == 598) {
                boolean inside;
                if (container == null) {
                    inside = true;
                } else {
                    // getDrawingRect is in the card's own coordinates; offsetting it by the card's
                    // screen position makes it comparable with raw coordinates. Example: card at
                    // (20, 300) sized 680x400 gives (20, 300)-(700, 700), so a press at (10, 500)
                    // is outside and triggers hide.
                    container.getDrawingRect(touchRect);
                    container.getLocationOnScreen(locationOnScreen);
                    touchRect.offset(locationOnScreen[0], locationOnScreen[1]);
                    inside = touchRect.contains(downX, downY);
                }
                if (!inside) {
                    hide();
                    return true;
                }
            }
            // Other types never close on outside taps: they consume outside touches (true) and
            // leave inside ones unconsumed (false).
            boolean inside;
            if (container == null) {
                inside = true;
            } else {
                container.getDrawingRect(touchRect);
                container.getLocationOnScreen(locationOnScreen);
                touchRect.offset(locationOnScreen[0], locationOnScreen[1]);
                inside = touchRect.contains(downX, downY);
            }
            return !inside;
        }
        // Moves and other actions are not consumed.
        return false;
    }

    /**
     * Updates the reward button for a new ad state and may post a no-ad message in the bubble.
     * Calls during a spin are dropped.
     */
    public final void setAdState(boolean showAddTime, boolean isPendingCheck, boolean noAd) {
        // Example of the refresh test: flashing true with showAddTime true, failed false and noAd
        // false matches the current state and skips the refresh; flashing true with showAddTime
        // false differs and refreshes.
        if (isAnimating()) return;

        // Refresh the button only when it is forced or its ad state actually changes
        if (adButton != null && ((adButton.failed || noAd) || !(adButton.flashing && showAddTime || !adButton.flashing && !showAddTime))) {
            // A missing ad shows the loading label without flashing and sets failed, so each later
            // call still passes the refresh test until a call clears failed.
            if (noAd) {
                adButton.label = StringLocalizer.getInstance().getString2(R.string.loadingAd, "loadingAd");
                adButton.flashing = false;
                adButton.failed = true;
            } else {
                // Same tries cap as showDialog: above 14 the limit label wins over showAddTime.
                if (AppConfig.triesCounter <= 14) {
                    boolean b = MainScreen.isConnectRequested;
                    adButton.label = showAddTime ? StringLocalizer.getInstance().getString2(R.string.SpinAddTime, "SpinAddTime") : StringLocalizer.getInstance().getString2(R.string.loadingAd, "loadingAd");
                    adButton.flashing = showAddTime;
                } else {
                    adButton.label = StringLocalizer.getInstance().getString2(R.string.LimitReached, "LimitReached");
                    adButton.flashing = false;
                }
                // Here noAd is false, so this clears failed.
                adButton.failed = noAd;
            }

            boolean flashing = adButton.flashing;
            Paint labl = adButton.labelPaint;
            Paint background = adButton.borderPaint;
            Paint buttonPaint = adButton.overlayPaint;

            // Border and label colors follow flashing; the flashing branch also installs a
            // gradient.
            if (flashing) {
                buttonPaint.setShader(adButton.gradient = new LinearGradient(0.0f, 0.0f, adButton.buttonWidth * 2, 0.0f, new int[]{-14306561, -5037060, -14306561}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
                background.setColor(-1);
                labl.setColor(-1);
            } else {
                background.setColor(-6579301);
                labl.setColor(-7763575);
            }

            // The gradient is rebuilt from the current buttonWidth on every refresh, flashing or
            // not.
            adButton.gradient = new LinearGradient(0.0f, 0.0f, adButton.buttonWidth * 2, 0.0f, new int[]{-14306561, -5037060, -14306561}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
            buttonPaint.setShader(adButton.gradient);

            Shader adButtonPaintShader = new LinearGradient(0.0f, 0.0f, 0.0f, UiUtils.dp(120.0f), new int[]{-1, -6776680}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
            adButton.backgroundPaint.setShader(adButtonPaintShader);

            // A pending check restarts the button's progress animation from 0 with a fresh
            // timestamp.
            if (isPendingCheck) {
                adButton.progress = 0.0f;
                adButton.lastFrameTime = System.currentTimeMillis();
                adButton.elapsedTime = 0L;
            }
            adButton.invalidate();
        }

        // The no-ad message appears only when no add time is offered, noAd is set, the button and
        // an idle bubble exist, and the dialog is showing.
        if (!showAddTime && noAd && adButton != null && statusBar != null && !statusBar.isActive) {
            if (adShown) {
                statusBar.anchorTo(9, adButton);
                String str = StringLocalizer.getInstance().getString2(R.string.NoAdAvailableTryLater, "NoAdAvailableTryLater");
                statusBar.setMessage(str, 2, false);
                statusBar.setShown(true);
            }
        }
    }

    public void setAdButtonView(app.ui3.TimerView adButtonView) {
        this.adButtonView = adButtonView;
    }
}
