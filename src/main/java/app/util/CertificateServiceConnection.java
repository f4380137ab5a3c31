/*
 * Turns a bound service's binder into a certificate provider and hands it to another thread
 * through the shared queue. Only the first onServiceConnected call does work. It uses the
 * in-process object when queryLocalInterface returns a provider, or else wraps the binder in a
 * proxy. It then puts the result on the queue, where a waiting consumer can take it.
 */
package app.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.ipc.ExternalCertificateProvider;
import app.ipc.ExternalCertificateProxy;
import app.ipc.ExternalCertificateStub;

public final class CertificateServiceConnection implements ServiceConnection {

    /**
     * Set on the first connection so that repeated callbacks put nothing more on the queue;
     * volatile so other threads see the change.
     */
    public volatile boolean connected;
    public final BlockingQueue queue;

    public CertificateServiceConnection(LinkedBlockingQueue queue) {
        this.queue = queue;
        this.connected = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (connected) return;
        connected = true;
        try {
            BlockingQueue<Object> q = queue;
            int flags = ExternalCertificateStub.defaultFlags;
            ExternalCertificateProvider result;
            if (service == null) {
                result = null;
            } else {
                String queryInterfaceDescriptor = "com.alrito.connection.api.ExternalCertificateProvider";
                IInterface iInterface = service.queryLocalInterface(queryInterfaceDescriptor);
                if (iInterface != null && (iInterface instanceof ExternalCertificateProvider)) {
                    result = (ExternalCertificateProvider) iInterface;
                } else {
                    ExternalCertificateProxy provider = new ExternalCertificateProxy();
                    provider.remote = service;
                    result = provider;
                }
            }
            q.put(result);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Do nothing
    }
}
