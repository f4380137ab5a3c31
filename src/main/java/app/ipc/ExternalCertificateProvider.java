/*
 * Marker binder interface for the external certificate provider, declaring no methods.
 */
package app.ipc;

import android.os.IInterface;

public interface ExternalCertificateProvider extends IInterface {}
