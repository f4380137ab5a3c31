/*
 * Dialog that builds its whole view tree in onCreate from fields assigned beforehand: title and
 * message text, an optional custom view, and button texts and listeners. Dialog runs onCreate on
 * the first show(), so fields changed after that do not reach the views. onCreate right-aligns
 * text for Arabic and Persian locales and puts a rounded background behind a vertical
 * DialogLayout. It places the title and message, or the custom view instead, in a scrolling
 * column, and adds a button row when positiveText is set. Buttons click through
 * DialogButtonListener, and each dismiss also cancels lifecycleOwner through UiUtils.
 */
package app.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.layout.AppUtils;
import app.core.UiUtils;

public final class MessageDialog extends Dialog {

    /**
     * Handed to UiUtils.cancelRunnable on every dismiss.
     */
    public androidx.lifecycle.ScreenTasks lifecycleOwner;

    public LinearLayout messageContainer;

    public ScrollView scrollView;

    /**
     * When non-null it replaces the title and message entirely; neither text view is created.
     */
    public View customView;

    public TextView titleView;

    public TextView messageView;

    public CharSequence titleText;

    public CharSequence messageText;

    public CharSequence positiveText;

    public CharSequence negativeText;

    public DialogInterface.OnClickListener positiveListener;

    public DialogInterface.OnClickListener negativeListener;

    public DialogLayout contentLayout;

    public DialogLayout buttonLayout;

    /**
     * Set in onCreate: true when the default language is Arabic or Persian. It gives the title and
     * message right gravity.
     */
    public boolean isRtl;

    public MessageDialog(Context context, int themeId) {
        super(context, themeId);
    }

    @Override
    public final void dismiss() {
        // Anything thrown by super.dismiss is swallowed so that the cancel below still runs.
        try {
            super.dismiss();
        } catch (Throwable ignored) {
        }
        UiUtils.cancelRunnable(this.lifecycleOwner);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed cancels the dialog only when it is cancelable. Calling dismiss here
        // as well closes it and runs the cleanup in every case, and the catch in dismiss absorbs a
        // repeated call.
        dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language;
        // A missing locale or language falls back to "en", which counts as left-to-right.
        if (java.util.Locale.getDefault() == null) {
            language = null;
        } else {
            language = java.util.Locale.getDefault().getLanguage();
        }
        if (language == null) {
            language = "en";
        }

        this.isRtl = android.text.TextUtils.equals(language, "ar")
                || android.text.TextUtils.equals(language, "fa");

        this.contentLayout = new DialogLayout(this, this.getContext(), 0);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);

        // Background with rounded corners
        DialogLayout parentLayout = this.contentLayout;
        int backgroundColor = Theme.getColor("dialog_background");
        // The eight radii give an x and a y value for each of the four corners, all 15. They are
        // raw pixels, since they are not passed through UiUtils.dp.
        float radius = 15.0f;
        ShapeDrawable shapeDrawable = new ShapeDrawable(
                new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        shapeDrawable.getPaint().setColor(backgroundColor);
        parentLayout.setBackgroundDrawable(shapeDrawable);

        this.setContentView(this.contentLayout);

        // Create scroll view for body content
        this.scrollView = new ScrollView(getContext());
        // The body scroll view is added first, so it sits above the empty secondary scroll view
        // and the optional button row.
        this.contentLayout.addView(this.scrollView, AppUtils.createFillParams());

        // Linear layout for message/title inside scroll view
        this.messageContainer = new LinearLayout(getContext());
        this.messageContainer.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the column spans the scroll view's width
        // and grows with its content.
        this.scrollView.addView(this.messageContainer, new FrameLayout.LayoutParams(-1, -2));

        // Second scroll view, left empty
        ScrollView secondaryScrollView = new ScrollView(getContext());
        this.contentLayout.addView(secondaryScrollView, AppUtils.createFillParams());

        if (this.customView != null) {
            // Detach from any previous parent before adding
            if (this.customView.getParent() != null) {
                ((ViewGroup) this.customView.getParent()).removeView(this.customView);
            }
            this.messageContainer.addView(this.customView, AppUtils.createLinear(-1, -2));
        } else {
            if (this.titleText != null) {
                this.titleView = new TextView(getContext());
                this.titleView.setTextColor(Theme.getColor("dialog_title"));
                this.titleView.setText(this.titleText);
                this.titleView.setGravity(isRtl ? Gravity.RIGHT : Gravity.LEFT);
                this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                this.titleView.setTypeface(UiUtils.getTypeface());

                int gravity = isRtl ? Gravity.RIGHT : Gravity.LEFT;
                // The title is added before the message, so it always sits above it; its top
                // margin is 18 against the message's 12.
                this.messageContainer.addView(
                        this.titleView,
                        AppUtils.createLinearWithMargins(-1, -2, gravity, 20, 18, 20, 0));
            }

            if (this.messageText != null) {
                this.messageView = new TextView(getContext());
                this.messageView.setTextColor(Theme.getColor("dialog_message"));
                this.messageView.setText(this.messageText);
                this.messageView.setGravity(isRtl ? Gravity.RIGHT : Gravity.LEFT);
                this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                int gravity = isRtl ? Gravity.RIGHT : Gravity.LEFT;
                // Unlike the title, which fills the width, the message view wraps its text width
                // (-2); the message and title share the same horizontal alignment rule.
                this.messageContainer.addView(
                        this.messageView,
                        AppUtils.createLinearWithMargins(-2, -2, gravity, 20, 12, 20, 0));
            }
        }

        // The row depends on positiveText alone, so a dialog with only negativeText set gets no
        // buttons at all.
        if (this.positiveText != null) {
            this.buttonLayout = new DialogLayout(this, getContext(), 1);
            this.buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            this.buttonLayout.setPadding(
                    UiUtils.dp(8.0f), UiUtils.dp(8.0f), UiUtils.dp(8.0f), UiUtils.dp(12.0f));

            this.contentLayout.addView(this.buttonLayout, AppUtils.createLinear(-1, 52));

            // Positive button
            if (this.positiveText != null) {
                ColoredTextView positiveButton = new ColoredTextView(this.getContext(), 0);
                positiveButton.setMinWidth(UiUtils.dp(64.0f));
                positiveButton.setTag(-1);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                positiveButton.setGravity(Gravity.CENTER);
                positiveButton.setTextColor(Theme.getColor("dialog_positive_text"));
                positiveButton.setText(this.positiveText);
                positiveButton.setEllipsize(android.text.TextUtils.TruncateAt.END);
                positiveButton.setSingleLine(true);
                positiveButton.setPadding(
                        UiUtils.dp(10.0f), 0, UiUtils.dp(10.0f), 0);

                // In a horizontal LinearLayout only the vertical part of this gravity applies, so
                // order fixes position: the negative button, added second, sits to the right of
                // the positive one.
                this.buttonLayout.addView(
                        positiveButton, AppUtils.createLinear(-2, 36, Gravity.TOP | Gravity.RIGHT));

                positiveButton.setOnClickListener(new DialogButtonListener(this, 0));
            }

            // Negative button
            if (this.negativeText != null) {
                ColoredTextView negativeButton = new ColoredTextView(this.getContext(), 1);
                negativeButton.setMinWidth(UiUtils.dp(64.0f));
                negativeButton.setTag(-2);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                negativeButton.setGravity(Gravity.CENTER);
                negativeButton.setText(this.negativeText);
                negativeButton.setEllipsize(android.text.TextUtils.TruncateAt.END);
                negativeButton.setSingleLine(true);
                negativeButton.setTextColor(Theme.getColor("dialog_negative_text"));
                negativeButton.setPadding(
                        UiUtils.dp(10.0f), 0, UiUtils.dp(10.0f), 0);

                this.buttonLayout.addView(
                        negativeButton, AppUtils.createLinear(-2, 36, Gravity.TOP | Gravity.RIGHT));

                negativeButton.setOnClickListener(new DialogButtonListener(this, 1));
            }
        }
    }
}
