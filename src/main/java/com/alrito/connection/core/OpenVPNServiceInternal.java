/*
 * Carries calls to the VPN service across a Binder. asInterface hands back the local object when
 * the binder lives in the same process, and otherwise wraps it in a proxy that marshals arguments
 * into a Parcel. The stub's onTransact unpacks each transaction code and routes it to the VPN
 * service or its binder. Both sides share one descriptor string and must write and read arguments
 * in the same order. The proxy covers only setEnabled (code 3) and sendMessage (code 4), while the
 * stub also answers codes 1, 2, 5 and 6.
 */
package com.alrito.connection.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenVPNServiceInternal extends IInterface {
    boolean setEnabled(boolean enabled) throws RemoteException;

    void sendMessage(String message) throws RemoteException;

    public static abstract class OpenVPNServiceInternalStub extends Binder implements OpenVPNServiceInternal {
        public static final int NONE = 0;

        public OpenVPNServiceInternalStub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object without building a proxy.
            attachInterface(this, "com.alrito.connection.core.IOpenVPNServiceInternal");
        }

        public static OpenVPNServiceInternal asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.alrito.connection.core.IOpenVPNServiceInternal");
            // A local match is returned directly, so same-process callers skip parceling entirely.
            if (iin != null && (iin instanceof OpenVPNServiceInternal)) {
                return (OpenVPNServiceInternal) iin;
            }
            return new OpenVPNServiceInternalProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Binder's standard descriptor query is answered with the same string the proxy
                // writes as its token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.alrito.connection.core.IOpenVPNServiceInternal");
                    return true;
                // Every numbered case casts this to AppVPNService.VpnBinder, so the stub only
                // works as that subclass; enforceInterface first throws SecurityException if the
                // caller's token differs.
                case 1:
                    data.enforceInterface("com.alrito.connection.core.IOpenVPNServiceInternal");
                    int _arg0 = data.readInt();
                    boolean _result = ((AppVPNService.VpnBinder) this).service.protect(_arg0);
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false, and any nonzero value
                    // is read back as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("com.alrito.connection.core.IOpenVPNServiceInternal");
                    boolean z = data.readInt() != 0;
                    // With no management listener set, the flag is dropped but the caller still
                    // gets a success reply.
                    if (((AppVPNService.VpnBinder) this).service.managementListener != null) {
                        ((AppVPNService.VpnBinder) this).service.managementListener.setEnabled(z);
                    }
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.alrito.connection.core.IOpenVPNServiceInternal");
                    boolean _arg02 = data.readInt() != 0;
                    // Code 3 goes to the binder's own setEnabled rather than the service, and it
                    // is the code the proxy's setEnabled sends.
                    boolean _result2 = ((AppVPNService.VpnBinder) this).setEnabled(_arg02);
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface("com.alrito.connection.core.IOpenVPNServiceInternal");
                    String _arg03 = data.readString();
                    ((AppVPNService.VpnBinder) this).service.sendMessage(_arg03);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.alrito.connection.core.IOpenVPNServiceInternal");
                    String _arg04 = data.readString();
                    boolean _result3 = ((AppVPNService.VpnBinder) this).service.isPackageAllowed(_arg04);
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case 6:
                    data.enforceInterface("com.alrito.connection.core.IOpenVPNServiceInternal");
                    String _arg05 = data.readString();
                    ((AppVPNService.VpnBinder) this).service.updateRoute(_arg05);
                    reply.writeNoException();
                    return true;
                // Unknown codes fall back to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class OpenVPNServiceInternalProxy implements OpenVPNServiceInternal {
            public IBinder remote;

            public OpenVPNServiceInternalProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean setEnabled(boolean enabled) throws RemoteException {
                boolean _result;
                // Parcels come from a pool and are recycled in finally, so they are returned even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alrito.connection.core.IOpenVPNServiceInternal");
                    _data.writeInt(enabled ? 1 : 0);
                    this.remote.transact(3, _data, _reply, 0);
                    // readException rethrows any exception the stub recorded; writeNoException on
                    // the other side writes the header this consumes before the result int.
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        _result = false;
                    } else {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendMessage(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alrito.connection.core.IOpenVPNServiceInternal");
                    // The message is the only argument, matching the single readString in case 4,
                    // and the reply carries no result.
                    _data.writeString(message);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
