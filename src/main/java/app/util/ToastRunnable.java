/*
 * Cancels the toast held in service.toast, then builds a short toast of the profile name, " - "
 * and the text. It shows this toast and stores it back in service.toast, so the next run can
 * cancel it.
 */
package app.util;

import android.widget.Toast;

import com.alrito.connection.core.AppVPNService;

import java.util.Locale;

/**
 * A Runnable that displays a Toast prefixed with the service's profile name.
 */
public final class ToastRunnable implements Runnable {

    public final AppVPNService service;
    public final String text;

    public ToastRunnable(AppVPNService service, String text) {
        this.service = service;
        this.text = text;
    }

    @Override
    public void run() {
        AppVPNService s = service;
        if (s.toast != null) {
            s.toast.cancel();
        }
        Locale.getDefault();
        String message = android.support.v4.media.AppHelpers.builderOf(s.profile.name, " - ").append(text).toString();
        s.toast = Toast.makeText(s.getBaseContext(), message, Toast.LENGTH_SHORT);
        s.toast.show();
    }
}
