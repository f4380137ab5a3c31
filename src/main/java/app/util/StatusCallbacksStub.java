/*
 * Binder stub that receives status callbacks and forwards each one to NetworkMonitor. onTransact
 * checks the interface token for user transaction codes. It then decodes code 1 as a log item, 2
 * as a state update with optional level and intent, 3 as a pair of byte counts and 4 as a profile
 * name. The interface query code answers with the descriptor. asInterface turns a received binder
 * back into the callbacks type.
 */
package app.util;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class StatusCallbacksStub extends Binder implements StatusCallbacks {
	/**
	 * The callbacks behind a binder: the stub itself in its own process, otherwise an object
	 * that only carries the binder, whose transactions go to the other process.
	 */
	public static StatusCallbacks asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface local = obj.queryLocalInterface("com.alrito.connection.core.IStatusCallbacks");
		if (local instanceof StatusCallbacks) {
			return (StatusCallbacks) local;
		}
		return () -> obj;
	}

	public final IBinder asBinder() {
		return this;
	}

	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Codes 1 through 16777215 are the user range; the caller must have written the matching
		// interface token first, or enforceInterface throws.
		if (code >= 1 && code <= 16777215) {
			data.enforceInterface("com.alrito.connection.core.IStatusCallbacks");
		}
		switch (code) {
			case 1:
				// A leading int flags whether a parcelable follows; zero yields null, and the same
				// scheme applies to the level and intent in code 2.
				LogItem logItem = data.readInt() != 0 ? (LogItem) LogItem.CREATOR.createFromParcel(data) : null;
				NetworkMonitor.addLogItem(logItem, false, false);
				return true;
			case 2:
				String state = data.readString();
				String message = data.readString();
				int resId = data.readInt();
				ConnectionLevel connectionLevel = data.readInt() != 0 ? (ConnectionLevel) ConnectionLevel.CREATOR.createFromParcel(data) : null;
				Intent intent = data.readInt() != 0 ? (Intent) Intent.CREATOR.createFromParcel(data) : null;
				NetworkMonitor.postState(state, message, resId, connectionLevel, intent);
				return true;
			case 3:
				// Arguments are read in parcel order, so the sender must write the two longs in
				// the order updateByteCount expects.
				NetworkMonitor.updateByteCount(data.readLong(), data.readLong());
				return true;
			case 4:
				NetworkMonitor.setLastConnectedProfile(data.readString());
				return true;
			case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
				reply.writeString("com.alrito.connection.core.IStatusCallbacks");
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
		}
	}
}
