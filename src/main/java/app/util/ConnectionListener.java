/*
 * Callback that receives a status type, a connection level and an accompanying intent.
 */
package app.util;

import android.content.Intent;

public interface ConnectionListener {
	void onStatusIntent(String type, ConnectionLevel level, Intent intent);
}
