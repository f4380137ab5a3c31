package model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.alrito.connection.core.AppVPNService;

/**
 * Statics of the OpenVPN side: its shared preferences and the start of the VPN service for a
 * profile.
 */
public final class AppUtils {

    /**
     * The preferences of the VPN layer (lastConnectedProfile, alwaysOnVpn, allowed_apps,
     * screenoff). The file is opened in multi-process mode because the VPN service runs in its
     * own process and reads what the UI wrote.
     */
    public static SharedPreferences getPrefs(Context context) {
        // This name is the default preferences file of the package. Multi-process mode makes each
        // open check the file again for writes from the other process.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }

    /**
     * Starts AppVPNService for the profile. The service finds the profile again by the UUID and
     * version extras, keyed with the package name as prefix. From Android O on the service is
     * started as a foreground service.
     */
    public static void applyProfile(Context context, Profile profile) {
        String prefix = context.getPackageName();
        Intent intent = new Intent(context, AppVPNService.class);
        intent.putExtra(prefix + ".profileUUID", profile.getUuid());
        intent.putExtra(prefix + ".profileVersion", profile.version);
        // From O on, startService can throw from the background. A foreground start requires the
        // service to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
