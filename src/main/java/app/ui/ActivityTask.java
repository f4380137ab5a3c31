/*
 * Runnable that applies one of two actions to the activity's mainMenu, picked by kind. Kind 0
 * turns off the language suggestion for good and opens dialog 100. Any other kind stops the spin
 * animation. Each branch does nothing when mainMenu is null.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppConfig;
import app.theme.SpinnerDialog;
import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.MainActivity;

public final class ActivityTask implements Runnable {

    public final MainActivity activity;
    public final int          kind;

    public ActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                SpinnerDialog menu = activity.mainMenu;
                // A missing menu skips everything, including the preference write below, so the
                // flag stays set in memory and on disk.
                if (menu == null) break;

                // "Не показывать больше"
                AppConfig.showSuggestLang = false;

                // commit() writes 'showSuggestLang' to the 'appconfig' file synchronously on the
                // calling thread, before the dialog is shown.
                SharedPreferences prefs = ApplicationLoader.appContext
                        .getSharedPreferences("appconfig", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("showSuggestLang", false).commit();

                // Показываем диалог 100
                menu.showDialog(100, activity, null);
                break;
            }

            case 1: {
                SpinnerDialog menu = activity.mainMenu;
                if (menu != null) {
                    menu.animateSpin(false);
                }
                break;
            }

            default: {
                SpinnerDialog menu = activity.mainMenu;
                if (menu != null) {
                    menu.animateSpin(false);
                }
                break;
            }
        }
    }
}
