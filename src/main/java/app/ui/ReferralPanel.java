/*
 * Referral panel that shows the user's invite link, invite count and a row of invite cells.
 * sendRequest encodes a RouteRecord into AppConfig and starts an async user check. onResult takes
 * the record delivered with REQUEST_CODE_4: it fades out the pending hint and builds the Play
 * Store referral link from the record's address. It then posts the count update and highlights one
 * cell.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.core.AppConfig;
import app.core.AppConfigManager;
import app.core.CallbackDispatcher;
import app.core.IdCallback;
import app.core.RouteRecord;
import app.core.UiUtils;
import app.core.UserCheckCallback;
import app.ui2.InviteButton;
import app.ui3.ClickListener;
import app.ui3.SpinnerTextView;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;

public final class ReferralPanel extends EmptyStateFrame implements IdCallback {

    public InviteButton[] cells;
    public TextView totalInvitesText;
    public LinearLayout container;
    public ScrollView scrollView;
    public SpinnerTextView hintView;

    public ClickListener clickListener;
    public String referralLink;
    public TextView titleText;

    /**
     * onResult fades the hint only while this is true. AnimationEndListener kind 0 clears it when
     * the fade ends.
     */
    public boolean hintPending;
    public ScreenLayout presenter;

    public ReferralPanel(Context ctx, int style) {
        super(ctx, style);
    }

    /**
     * True once a push token has been stored in AppConfig.
     */
    public static boolean hasPushToken() {
        return !TextUtils.isEmpty(AppConfig.pushString);
    }

    /**
     * True when any Build field carries a known emulator marker. Most checks lower-case the field
     * first; the FINGERPRINT, BRAND/DEVICE, SDK-model and exact PRODUCT checks are case-sensitive.
     */
    public static boolean isEmulator() {
        return Build.BOARD.toLowerCase().contains("nox")
                || Build.BOOTLOADER.toLowerCase().contains("nox")
                || Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.toLowerCase().contains("google_sdk")
                || Build.MODEL.toLowerCase().contains("droid4x")
                || Build.MODEL.toLowerCase().contains("emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.toLowerCase().contains("genymotion")
                || Build.HARDWARE.toLowerCase().contains("goldfish")
                || Build.HARDWARE.toLowerCase().contains("vbox86")
                || Build.HARDWARE.toLowerCase().contains("android_x86")
                || Build.HARDWARE.toLowerCase().contains("nox")
                || Build.PRODUCT.equals("sdk")
                || Build.PRODUCT.equals("google_sdk")
                || Build.PRODUCT.equals("sdk_x86")
                || Build.PRODUCT.equals("vbox86p")
                || Build.PRODUCT.toLowerCase().contains("nox")
                || Build.SERIAL.toLowerCase().contains("nox")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static void sendRequest(String id, RouteRecord existing) {
        RouteRecord data;
        // A null record is replaced by a fresh one named by id with a random address. An existing
        // record is used as is.
        if (existing == null) {
            data = new RouteRecord();
            data.name = id;
            data.address = AppConfigManager.generateRandomId();
        } else {
            data = existing;
        }
        try {
            // The buffer is sized by the record's own size() before write fills it. The encrypted
            // result replaces AppConfig.userConfig and is saved.
            NativeBuffer buf = new NativeBuffer(data.size());
            data.write(buf);
            AppConfig.userConfig = ConnectionsManager.native_encrypt(buf.address, false);
            AppConfig.savePreferences();
            // With a referrer set, the hint is marked viewed and the check runs for the login id
            // from AppConfig, with the referrer and no record. Otherwise it runs for id and
            // carries the record.
            if (!TextUtils.isEmpty(MainActivity.referrerSource)) {
                AppConfig.markHintViewed();
                AppConfigManager cm = AppConfigManager.getInstance();
                String loginId = AppConfig.size();
                AppConfigManager.checkUserAsync(loginId,
                        new UserCheckCallback(cm, MainActivity.referrerSource, loginId, null));
            } else {
                AppConfigManager cm = AppConfigManager.getInstance();
                AppConfigManager.checkUserAsync(id,
                        new UserCheckCallback(cm, null, id, data));
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onResult(int eventId, Object... args) {
        // Other event ids are ignored. args[0] must be a RouteRecord or the cast throws.
        if (eventId == CallbackDispatcher.REQUEST_CODE_4) {
            RouteRecord info = (RouteRecord) args[0];
            if (info == null || TextUtils.isEmpty(info.address)) return;

            // The 400 ms fade runs only when the hint is pending and visible. Its listener then
            // makes the hint INVISIBLE.
            if (hintPending && hintView != null && hintView.getVisibility() == View.VISIBLE) {
                hintView.animate().alpha(0.0f)
                        .setListener(new AnimationEndListener(this, 0))
                        .setDuration(400)
                        .start();
            }

            referralLink = "https://play.google.com/store/apps/details?id="
                    + "com.alrito.pro"
                    + "&referrer=" + info.address;

            UiUtils.runOnUIThread(new InvitesTextTask(this, info, 0));

            // routeId picks the active cell, capped at 3. Zero or less gives 0, while 1 and 2 map
            // to themselves; routeId 7 gives 3.
            int index;
            if (info.routeId <= 0) {
                index = 0;
            } else if (info.routeId == 1) {
                index = 1;
            } else if (info.routeId == 2) {
                index = 2;
            } else if (info.routeId >= 3) {
                index = 3;
            } else {
                index = 0;
            }

            // Only the cell at index is activated and every other non-null cell is deactivated. If
            // cells has fewer than index + 1 entries, all of them end up inactive.
            if (cells != null && cells.length > 0) {
                for (int i = 0; i < cells.length; i++) {
                    InviteButton cell = cells[i];
                    if (cell != null) {
                        cell.setActiveCell(i == index);
                    }
                }
            }
        }
    }

    /**
     * Locks the drawer closed so it cannot be opened by swipe; a null drawer is ignored.
     */
    public void setDrawer(DrawerLayout drawer) {
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }
}
