/*
 * Binder base for the certificate provider, holding only a zero flags constant.
 */
package app.ipc;

import android.os.Binder;

public abstract class ExternalCertificateStub extends Binder implements ExternalCertificateProvider {

    public static final int defaultFlags = 0;
}
