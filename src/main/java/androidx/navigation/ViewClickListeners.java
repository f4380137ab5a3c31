package androidx.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import com.alrito.pro.R;
import com.alrito.ui.IntroActivity;
import com.alrito.ui.MainActivity;

import app.core.CallbackDispatcher;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.SpinnerDialog;
import app.theme.Theme;
import app.theme.ToolbarView;
import app.ui.MainScreen;

/**
 * Click listeners of single views; kind picks the body and target must be of the type that body
 * casts to.
 */
public final class ViewClickListeners implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ViewClickListeners(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 2 to 6 have their own bodies; every other kind opens the mail, so its target must
        // be an Activity.
        switch (this.kind) {
            case 2: {
                // The theme button of the main screen switches day and night. The screens are
                // built in code with the colors of the moment, so they are built again.
                MainScreen screen = (MainScreen) this.target;
                Theme.dayTheme = !Theme.dayTheme;
                // The flag is flipped first, so applyTheme gets the new value.
                Theme.applyTheme(Theme.dayTheme);
                Activity activity = screen.getParentActivity();
                if (activity != null) {
                    UiUtils.setLightStatusBar(activity.getWindow(), Theme.dayTheme);
                    // The light navigation bar is set only on API 26 and above, where the platform
                    // supports it; the status bar is set on every version.
                    if (Build.VERSION.SDK_INT >= 26) {
                        UiUtils.setLightNavigationBar(activity.getWindow(), Theme.dayTheme);
                    }
                }
                // The rebuild is dispatched even when the screen has no activity.
                CallbackDispatcher.getInstance().dispatch(CallbackDispatcher.REQUEST_CODE_10);
                return;
            }
            case 3: {
                // The theme button of the intro screen; the activity builds its views in
                // onCreate, so it is recreated with the new colors.
                IntroActivity activity = (IntroActivity) this.target;
                Theme.dayTheme = !Theme.dayTheme;
                Theme.applyTheme(Theme.dayTheme);
                // The flag is flipped before recreate, so the new onCreate reads the new colors.
                activity.recreate();
                return;
            }
            case 4: {
                // The app icon in the drawer header opens the about dialog.
                MainActivity activity = (MainActivity) this.target;
                if (activity.drawerLayout != null) {
                    // The drawer is closed before the dialog opens, so the dialog is not left
                    // behind it.
                    activity.drawerLayout.closeDrawer(Gravity.START);
                }
                if (activity.mainMenu != null) {
                    // Without a main menu the drawer still closes, but no dialog opens.
                    activity.mainMenu.showDialog(22, activity, null);
                }
                return;
            }
            case 5: {
                // The toolbar's back/menu button reports to the listener the screen set.
                ToolbarView toolbar = (ToolbarView) this.target;
                if (toolbar.menuItemListener != null) {
                    toolbar.menuItemListener.onAction();
                }
                return;
            }
            case 6: {
                // A tap on the wheels of the spin dialog points at the button that spins them.
                SpinnerDialog dialog = (SpinnerDialog) this.target;
                // Both views are needed; otherwise the tap is ignored.
                if (dialog.statusBar != null && dialog.adButton != null) {
                    dialog.statusBar.anchorTo(5, dialog.adButton);
                    // R.string.extendTime is used when the key has no translation.
                    dialog.statusBar.show(StringLocalizer.getInstance().getString2(R.string.extendTime, "extendTime"), 1);
                    dialog.statusBar.setShown(true);
                }
                return;
            }
            default: {
                // The support address in the about dialog opens a mail to it.
                Activity activity = (Activity) this.target;
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
                try {
                    // ACTION_SENDTO with a mailto Uri is offered only to apps that handle mail.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // No mail app: the address stays readable in the dialog.
                }
                return;
            }
        }
    }
}
