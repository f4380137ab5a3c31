package app.util;

import android.os.IInterface;

/**
 * The status callback binder interface (descriptor com.alrito.connection.core.IStatusCallbacks).
 * Its calls are plain transactions: 1 a log line, 2 a state, 3 the byte counts, 4 the connected
 * profile, as StatusCallbacksStub reads them.
 */
public interface StatusCallbacks extends IInterface {
}
