package androidx.navigation.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.alrito.connection.core.RequestDelegate;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;

import app.core.AppConfig;
import app.core.AppConfigManager;
import app.core.ConfigRunnable;
import app.core.NativeRecord;
import app.core.RouteRecord;
import app.core.ToastTask;
import app.core.UiUtils;

/**
 * Reply to AppConfigManager.updateUser. A failed request changes nothing. An upload for another
 * user (a referral code that was entered, local false) is confirmed with the success toast; the
 * user's own record (local true) was stored before the upload and is now handed to the screens.
 */
public final class UpdateUserReply implements RequestDelegate {

    public final AppConfigManager manager;
    public final Activity activity;
    public final boolean local;

    public UpdateUserReply(AppConfigManager manager, Activity activity, boolean local) {
        this.manager = manager;
        this.activity = activity;
        this.local = local;
    }

    @Override
    public final void run(NativeRecord response, boolean error) {
        if (error) {
            return;
        }
        if (!this.local) {
            UiUtils.runOnUIThread(new ToastTask(this.activity, 1));
            return;
        }
        // With no stored record there is nothing to hand on.
        if (TextUtils.isEmpty(AppConfig.userConfig)) {
            return;
        }
        try {
            // The stored record is encrypted; it is decrypted in place and read as in
            // AppConfigManager.
            byte[] bytes = Base64.decode(AppConfig.userConfig, 0);
            NativeBuffer buffer = new NativeBuffer(bytes.length);
            buffer.writeBytes(bytes);
            // native_decrypt works on the native memory at buffer.address, and wrap reads that
            // same memory, so the decrypted bytes are what fromBuffer sees.
            ConnectionsManager.native_decrypt(buffer.address);
            NativeBuffer decrypted = NativeBuffer.wrap(buffer.address);
            // The leading int is read first and passed to fromBuffer with the rest of the buffer.
            RouteRecord record = RouteRecord.fromBuffer(decrypted, decrypted.readInt());
            if (record != null) {
                // A null record is not posted. The screens get a record only on the UI thread.
                UiUtils.runOnUIThread(new ConfigRunnable(record, 1));
            }
        } catch (Exception ignored) {
            // An unreadable record is not published.
        }
    }
}
