/*
 * Defines the Binder channel through which a client opens the tunnel and queries or reports
 * status. asInterface returns the local stub in the same process and a ServiceStatusProxy
 * otherwise. The proxy writes the descriptor token and arguments into a Parcel, and the stub's
 * onTransact reads them back in the same order. Status text and traffic state are served from
 * shared static NetworkMonitor fields, and callbacks are removed through the shared
 * CoreService.registry. Tunnel opening and error reports go to the CoreService.ServiceStatusImpl
 * subclass.
 */
package com.alrito.connection.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import app.util.NetworkMonitor;
import app.util.StatusCallbacks;
import app.util.StatusCallbacksStub;
import app.util.TrafficHistory;
import util.CoreService;

public interface ServiceStatus extends IInterface {
    ParcelFileDescriptor openTunnel(StatusCallbacks callback) throws RemoteException;

    void reportError(String profileName, int result, String errorText) throws RemoteException;

    String getStatusText() throws RemoteException;

    TrafficHistory getState() throws RemoteException;

    public static abstract class ServiceStatusStub extends Binder implements ServiceStatus {
        public static final int NONE = 0;

        public ServiceStatusStub() {
            // Attaching under the descriptor lets queryLocalInterface in asInterface return this
            // object directly for same-process callers.
            attachInterface(this, "com.alrito.connection.core.IServiceStatus");
        }

        public static ServiceStatus asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.alrito.connection.core.IServiceStatus");
            // The instanceof check guards against a local interface of another type registered
            // under the same descriptor.
            if (iin != null && (iin instanceof ServiceStatus)) {
                return (ServiceStatus) iin;
            }
            return new ServiceStatusProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes: 1 opens the tunnel, 2 unregisters a callback, 3 returns the status text, 4
            // reports an error and 5 returns the state. Cases 1 and 4 require this to be
            // CoreService.ServiceStatusImpl.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.alrito.connection.core.IServiceStatus");
                    return true;
                case 1:
                    data.enforceInterface("com.alrito.connection.core.IServiceStatus");
                    // The callback arrives as a binder and is rewrapped as a StatusCallbacks
                    // before openTunnel sees it.
                    StatusCallbacks _arg0 = StatusCallbacksStub.asInterface(data.readStrongBinder());
                    ParcelFileDescriptor _result = ((CoreService.ServiceStatusImpl) this).openTunnel(_arg0);
                    reply.writeNoException();
                    // A leading int flags whether a descriptor follows: 1 and then the descriptor,
                    // or 0 alone for null; the proxy's openTunnel reads the same flag.
                    if (_result != null) {
                        reply.writeInt(1);
                        // The descriptor is marked as a
                        // return value.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // Code 2 is sent by no method of ServiceStatusProxy, so only callers that write
                // the code themselves reach it.
                case 2:
                    data.enforceInterface("com.alrito.connection.core.IServiceStatus");
                    StatusCallbacks _arg02 = StatusCallbacksStub.asInterface(data.readStrongBinder());
                    CoreService.registry.unregister(_arg02);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.alrito.connection.core.IServiceStatus");
                    // The status text and state come straight from static NetworkMonitor fields,
                    // not from the interface methods.
                    String _result2 = NetworkMonitor.lastConnectedProfile;
                    reply.writeNoException();
                    // writeString accepts null, so a missing profile name reaches getStatusText as
                    // null.
                    reply.writeString(_result2);
                    return true;
                case 4:
                    data.enforceInterface("com.alrito.connection.core.IServiceStatus");
                    // Arguments are read as string, int, string, the order in which the proxy's
                    // reportError writes profilename, appid and error.
                    String _arg03 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    ((CoreService.ServiceStatusImpl) this).reportError(_arg03, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.alrito.connection.core.IServiceStatus");
                    TrafficHistory _result3 = NetworkMonitor.trafficHistory;
                    reply.writeNoException();
                    // This uses the same presence flag as case 1: a null history writes only 0,
                    // and getState returns null.
                    if (_result3 != null) {
                        reply.writeInt(1);
                        _result3.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    // Unrecognised codes go to Binder's default handler.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class ServiceStatusProxy implements ServiceStatus {
            /**
             * remote is the binder every transaction goes to, and asBinder returns it so the proxy
             * can be passed on as a binder.
             */
            public IBinder remote;

            public ServiceStatusProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public ParcelFileDescriptor openTunnel(StatusCallbacks callback) throws RemoteException {
                // Each proxy call takes two pooled Parcels and recycles them in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alrito.connection.core.IServiceStatus");
                    // A null callback is sent as a null binder rather than failing on asBinder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // readException rethrows any exception the stub reported; otherwise the flag
                    // decides between decoding a descriptor and returning null.
                    return _reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportError(String profilename, int appid, String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alrito.connection.core.IServiceStatus");
                    _data.writeString(profilename);
                    _data.writeInt(appid);
                    _data.writeString(error);
                    // Code 4 carries no result, so only the exception header is read back.
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getStatusText() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alrito.connection.core.IServiceStatus");
                    // Only the token is sent, and the stub answers from
                    // NetworkMonitor.lastConnectedProfile whoever the caller is.
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public TrafficHistory getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alrito.connection.core.IServiceStatus");
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    // A nonzero flag means a TrafficHistory follows and is rebuilt through its
                    // CREATOR; 0 yields null.
                    return _reply.readInt() != 0 ? TrafficHistory.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
