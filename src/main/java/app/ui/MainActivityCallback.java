/*
 * Handles two MainActivity events. onFinished opens the main menu dialog, but only while the
 * splash view is visible and fully opaque. Before that, if triesCounter is below 15 it hands the
 * splash view to the dialog as the ad button view, otherwise it turns the dialog's ad state off.
 * onActivityResult reads the result as a Boolean permission grant and shows a localized toast when
 * permission was denied.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import app.core.AppConfig;
import app.core.StringLocalizer;
import app.theme.ItemClickListener;
import app.theme.SpinnerDialog;
import app.ui3.ActionCallback;
import app.ui3.CubicBezierInterpolator;

import com.alrito.ui.MainActivity;
import com.v2ray.ang.R;

public final class MainActivityCallback implements ActionCallback, ItemClickListener, ActivityResultCallback {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        MainActivity activity = this.activity;
        // The alpha has to be exactly 1.0, so a splash that is still fading does nothing.
        if((activity.splashView.getVisibility() == View.VISIBLE) && (activity.splashView.getAlpha() == 1.0f)) {

            // With 15 or more tries the ad is switched off instead of being attached to the splash
            // view.
            if(AppConfig.triesCounter < 15) {
                SpinnerDialog dVar = activity.mainMenu;
                if (dVar != null) {
                    dVar.setAdButtonView(activity.splashView);
                }
            }else {
                SpinnerDialog dVar = activity.mainMenu;
                if (dVar != null) {
                    dVar.setAdState(false, false, false);
                }
            }

            SpinnerDialog dVar = activity.mainMenu;
            if (dVar != null) {
                CubicBezierInterpolator cubicBezierInterpolator = SpinnerDialog.CUBIC_BEZIER;
                dVar.showDialog(50, activity, null);
            }
        }
    }

    @Override
    public void onActivityResult(Object o) {
        // The result has to be a non-null Boolean for this unboxing cast to work.
        final boolean granted = (Boolean) o;
        String currentLanguage = MainActivity.currentLanguage;
        MainActivity activity = this.activity;
        if (!granted) {
            // Only a denial gives feedback; a granted result does nothing here.
            Toast.makeText(activity, StringLocalizer.getInstance().getString2(R.string.toast_permission_denied, "toast_permission_denied"), Toast.LENGTH_SHORT).show();
        }
    }
}
