package util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.alrito.connection.core.ServiceStatus;

import java.io.DataOutputStream;
import java.io.IOException;

import app.util.ConnectionLevel;
import app.util.ConnectionListener;
import app.util.EventSink;
import app.util.LogItem;
import app.util.NetworkMonitor;
import app.util.ServiceListener;
import app.util.StatusCallbacks;
import app.util.TrafficHistory;

/**
 * The status service, in the VPN service's process. Other processes bind it (action
 * com.alrito.connection.START_SERVICE) to get the log so far and then, through their status
 * callbacks, every new log line, state, byte count and connected profile.
 */
public class CoreService extends Service implements EventSink, ConnectionListener, ServiceListener {

    /**
     * Every parcel starts with this token. The receiving stub checks it against its own
     * descriptor.
     */
    public static final String CALLBACKS_DESCRIPTOR = "com.alrito.connection.core.IStatusCallbacks";

    /** The status callbacks of the bound processes. */
    public static final RemoteCallbackList<StatusCallbacks> registry = new RemoteCallbackList<>();

    public final ServiceStatusImpl binder = new ServiceStatusImpl();
    public String sentProfile;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkMonitor.registerLogListener(this);
        NetworkMonitor.registerTrafficListener(this);
        NetworkMonitor.registerStateListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkMonitor.unregisterLogListener(this);
        NetworkMonitor.unregisterTrafficListener(this);
        NetworkMonitor.unregisterStateListener(this);
        // The list is static, so it is emptied rather than killed: a later instance registers
        // into it again.
        for (int i = registry.getRegisteredCallbackCount() - 1; i >= 0; i--) {
            registry.unregister(registry.getRegisteredCallbackItem(i));
        }
    }

    @Override
    public void logEvent(LogItem item) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(CALLBACKS_DESCRIPTOR);
        // The 1 marks a non-null item ahead of the parceled item, as AIDL-generated readers
        // expect.
        data.writeInt(1);
        item.writeToParcel(data, 0);
        // Transaction codes: 1 log line, 2 state, 3 traffic, 4 connected profile. The readers
        // depend on these numbers.
        broadcast(1, data);
    }

    /**
     * Sends the new state and, when it changed, the connected profile.
     */
    @Override
    public void onStatusIntent(String state, ConnectionLevel level, Intent intent) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(CALLBACKS_DESCRIPTOR);
        data.writeString(state);
        // The order of the writes must match the reader: state, message, resource id, level behind
        // a 1, then the intent behind a 1, or a 0 when there is none.
        data.writeString(NetworkMonitor.lastStateMessage);
        data.writeInt(NetworkMonitor.lastResId);
        data.writeInt(1);
        level.writeToParcel(data, 0);
        if (intent != null) {
            data.writeInt(1);
            intent.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        broadcast(2, data);

        String profile = NetworkMonitor.lastConnectedProfile;
        // Sent only when the profile is non-null and differs from the last one sent. The same
        // profile twice is sent once.
        if (profile != null && !profile.equals(sentProfile)) {
            sentProfile = profile;
            Parcel profileData = Parcel.obtain();
            profileData.writeInterfaceToken(CALLBACKS_DESCRIPTOR);
            profileData.writeString(profile);
            broadcast(4, profileData);
        }
    }

    /**
     * The callbacks get the totals, from which they work out the rest themselves.
     */
    @Override
    public void onTraffic(long downSpeed, long upSpeed, long downBytes, long upBytes) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(CALLBACKS_DESCRIPTOR);
        data.writeLong(NetworkMonitor.bytesIn);
        data.writeLong(NetworkMonitor.bytesOut);
        broadcast(3, data);
    }

    /**
     * Sends the transaction one way to every callback, then recycles the parcel. A callback
     * whose process is gone is skipped; the list drops it by itself.
     */
    public static void broadcast(int code, Parcel data) {
        // RemoteCallbackList allows one beginBroadcast at a time. The lock makes concurrent
        // callers wait instead of throwing.
        synchronized (registry) {
            int count = registry.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    data.setDataPosition(0);
                    try {
                        // A one-way call does not wait for the callback and has no reply, hence
                        // the null.
                        registry.getBroadcastItem(i).asBinder().transact(code, data, null, IBinder.FLAG_ONEWAY);
                    } catch (RemoteException ignored) {
                    }
                }
            } finally {
                registry.finishBroadcast();
                // The parcel is recycled here. Callers must not touch it after broadcast returns.
                data.recycle();
            }
        }
    }

    /**
     * The status binder of the service.
     */
    public static class ServiceStatusImpl extends ServiceStatus.ServiceStatusStub {

        /**
         * Registers the callback and returns a pipe with the log so far: each line as its
         * length (a short) and the parceled line, ended by the length 0x7fff.
         */
        @Override
        public ParcelFileDescriptor openTunnel(StatusCallbacks callback) throws RemoteException {
            // A copy of the log at this moment. The writer thread sends exactly these lines.
            final LogItem[] log = NetworkMonitor.getLogBuffer();
            // A null callback still gets the log so far, but no updates.
            if (callback != null) {
                registry.register(callback);
            }
            try {
                final ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                // Written on a thread of its own. A pipe holds little, so writing everything
                // before returning the read end would block once the pipe fills.
                new Thread(() -> {
                    // try-with-resources closes the write end, so the reader reaches the end of
                    // the stream even after an error.
                    try (DataOutputStream out = new DataOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]))) {
                        for (LogItem item : log) {
                            Parcel parcel = Parcel.obtain();
                            item.writeToParcel(parcel, 0);
                            byte[] bytes = parcel.marshall();
                            parcel.recycle();
                            // A line of 0x7fff bytes or more is dropped. That length is the end
                            // marker, and a short holds no more.
                            if (bytes.length < 0x7fff) {
                                out.writeShort(bytes.length);
                                out.write(bytes);
                            }
                        }
                        out.writeShort(0x7fff);
                    } catch (IOException e) {
                        NetworkMonitor.logException("Sending the log to the status callback", e);
                    }
                }, "pushLogs").start();
                // The read end goes to the client. The thread owns the write end and closes it.
                return pipe[0];
            } catch (IOException e) {
                // Only the message crosses to the client, not the cause.
                throw new RemoteException(e.getMessage());
            }
        }

        /**
         * Logs an error that a client reports for a profile.
         */
        @Override
        public void reportError(String profileName, int result, String errorText) {
            NetworkMonitor.logError(profileName + " (" + result + "): " + errorText);
        }

        @Override
        public String getStatusText() {
            return NetworkMonitor.lastConnectedProfile;
        }

        @Override
        public TrafficHistory getState() {
            return NetworkMonitor.trafficHistory;
        }
    }
}
