package model;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.alrito.connection.api.ConfirmDialog;
import com.alrito.connection.core.OpenVPNServiceInternal;
import com.alrito.connection.core.ServiceStatus;
import com.alrito.ui.MainActivity;

import java.io.DataInputStream;
import java.io.IOException;

import app.util.LogItem;
import app.util.NetworkMonitor;
import app.util.TrafficHistory;
import app.util.VpnLogger;

/**
 * The connection of a client to one of the VPN services; kind picks the client. 3: VpnLogger to
 * the status service, 4: MainActivity to the VPN service, 5: ConfirmDialog to the VPN service.
 */
public final class VpnServiceConnection implements ServiceConnection {

    /**
     * The owner's type must match kind. A wrong pair throws ClassCastException when the service
     * connects or disconnects.
     */
    public final Object owner;
    public final int kind;

    public VpnServiceConnection(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        switch (kind) {
            case 3:
                statusServiceConnected((VpnLogger) owner, service);
                return;
            case 4:
                ((MainActivity) owner).vpnController = OpenVPNServiceInternal.OpenVPNServiceInternalStub.asInterface(service);
                return;
            // Any kind other than 3 or 4 is treated as the ConfirmDialog.
            default:
                ((ConfirmDialog) owner).service = OpenVPNServiceInternal.OpenVPNServiceInternalStub.asInterface(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        switch (kind) {
            case 3:
                NetworkMonitor.unregisterLogListener((VpnLogger) owner);
                return;
            case 4:
                ((MainActivity) owner).vpnController = null;
                return;
            default:
                ((ConfirmDialog) owner).service = null;
        }
    }

    /**
     * In the status service's own process the log is already here and is only passed on to
     * logcat. From another process the last connected profile, the traffic history and the log
     * so far are fetched, and the callbacks are registered for what follows.
     */
    private static void statusServiceConnected(VpnLogger logger, IBinder binder) {
        ServiceStatus status = ServiceStatus.ServiceStatusStub.asInterface(binder);
        try {
            if (binder.queryLocalInterface("com.alrito.connection.core.IServiceStatus") == null) {
                NetworkMonitor.setLastConnectedProfile(status.getStatusText());
                TrafficHistory history = status.getState();
                if (history != null) {
                    NetworkMonitor.trafficHistory = history;
                }
                // Besides the pipe, this call registers logger.binder for the status callbacks
                // that follow.
                ParcelFileDescriptor pipe = status.openTunnel(logger.binder);
                if (pipe == null) {
                    return;
                }
                DataInputStream in = new DataInputStream(new ParcelFileDescriptor.AutoCloseInputStream(pipe));
                // 0x7fff is the end marker and the sender drops longer lines, so every line has at
                // most 0x7ffe bytes and fits.
                byte[] buffer = new byte[0x7fff];
                short length = in.readShort();
                while (length != 0x7fff) {
                    in.readFully(buffer, 0, length);
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(buffer, 0, length);
                    // unmarshall leaves the position at the end. Without the rewind, the item
                    // would be read from there.
                    parcel.setDataPosition(0);
                    LogItem item = LogItem.CREATOR.createFromParcel(parcel);
                    parcel.recycle();
                    NetworkMonitor.addLogItem(item, false, false);
                    length = in.readShort();
                }
                // Closing the stream also closes the read end of the pipe.
                in.close();
            } else {
                NetworkMonitor.registerLogListener(logger);
            }
        } catch (RemoteException | IOException e) {
            NetworkMonitor.logException("Connecting to the status service", e);
        }
    }
}
