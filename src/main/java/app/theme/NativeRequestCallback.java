/*
 * Bridges a native response to a Java callback. run receives a native buffer address, and when it
 * is nonzero reads a leading int as the record signature and has the parser build the record from
 * the rest. The delegate then receives the record and an error flag, which is true only for a zero
 * address.
 */
package app.theme;

import com.alrito.connection.core.RequestDelegate;
import com.alrito.connection.core.RequestDelegateInternal;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;

import app.core.NativeRecord;
import app.ui3.OnCellClickListener;

import java.security.SecureRandom;

public final class NativeRequestCallback implements OnCellClickListener, RequestDelegateInternal {
    
    /**
     * Both fields are held as Object: parser must be a NativeRecord and delegate a
     * RequestDelegate, or the casts in run throw.
     */
    public final Object parser;
    public final Object delegate;
    
    public NativeRequestCallback(Object parser, Object delegate) {
        this.parser = parser;
        this.delegate = delegate;
    }
    
    @Override
    public void run(long address) {
        SecureRandom random = ConnectionsManager.random;
        NativeRecord message = null;
        boolean error = true;
        if (address != 0L) {
            NativeBuffer data = NativeBuffer.wrap(address);
            data.wrapped = true;
            int signature = data.readInt();
            message = ((NativeRecord) this.parser).create(data, signature);
            error = false;
        }
        RequestDelegate delegate = (RequestDelegate) this.delegate;
        if (delegate != null) {
            delegate.run(message, error);
        }
    }
}
