/*
 * Owns a status callbacks binder stub and a service connection handler, and routes log items to
 * logcat. The constructor attaches the stub to itself under the callbacks descriptor, so
 * asInterface finds it locally in this process. logExitReason turns exit info into a log item in
 * NetworkMonitor; logEvent maps an item's level to a logcat priority.
 */
package app.util;

import android.app.ApplicationExitInfo;
import android.content.Context;

import java.io.File;

import app.service.LogLevelMapper;
import model.VpnServiceConnection;

public final class VpnLogger implements EventSink {
	public final StatusCallbacksStub binder;
	public Context context;
	public final VpnServiceConnection handler;
	public File cacheDir;

	public VpnLogger() {
		StatusCallbacksStub statusCallbacksStub = new StatusCallbacksStub();
		statusCallbacksStub.attachInterface(statusCallbacksStub, "com.alrito.connection.core.IStatusCallbacks");
		this.binder = statusCallbacksStub;
		this.handler = new VpnServiceConnection(this, 3);
	}

	public static void logExitReason(ApplicationExitInfo info, String prefix) {
		if (info != null) {
			String message = prefix + info;
			long timestamp = info.getTimestamp();
			LogItem item = new LogItem();
			item.args = null;
			item.message = null;
			item.level = 1;
			System.currentTimeMillis();
			item.detailLevel = -1;
			// Items end up at level 5 with detail -1, stamped with the exit time instead of the
			// current time.
			item.level = 5;
			item.message = message;
			item.timestamp = timestamp;
			NetworkMonitor.addLogItem(item, false, true);
		}
	}

	public final void logEvent(LogItem item) {
		// Ordinals 0, 1, 3 and 4 go to info, error, verbose and debug; any other ordinal,
		// including 2, goes to warning, all under the OpenVPN tag.
		int index = LogLevelMapper.ordinalOf(item.level);
		if (index == 0) {
			android.util.Log.i("OpenVPN", item.describe(this.context));
		} else if (index == 1) {
			android.util.Log.e("OpenVPN", item.describe(this.context));
		} else if (index != 3) {
			if (index != 4) {
				android.util.Log.w("OpenVPN", item.describe(this.context));
			} else {
				android.util.Log.d("OpenVPN", item.describe(this.context));
			}
		} else {
			android.util.Log.v("OpenVPN", item.describe(this.context));
		}
	}
}
