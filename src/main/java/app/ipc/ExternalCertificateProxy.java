/*
 * Client-side binder proxy that sends certificate requests to a remote provider and returns its
 * byte-array reply.
 */
package app.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ExternalCertificateProxy implements ExternalCertificateProvider {

    /**
     * Must be set before either request method is called, since both transact through it.
     */
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final byte[] requestCertificate(byte[] request) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.alrito.connection.api.ExternalCertificateProvider");
            data.writeString(null);
            data.writeByteArray(request);
            remote.transact(1, data, reply, 0);
            // Rethrows an exception reported by the remote side before the reply bytes are read.
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final byte[] requestCertificateWithOptions(byte[] bytes, Bundle opts) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.alrito.connection.api.ExternalCertificateProvider");
            data.writeString(null);
            data.writeByteArray(bytes);
            // Writes the non-null marker AIDL places before a Parcelable, so opts must not be
            // null.
            data.writeInt(1);
            opts.writeToParcel(data, 0);
            remote.transact(4, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
