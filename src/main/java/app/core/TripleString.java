/*
 * Writes id 278986716 followed by alpha, beta and gamma in that order; create accepts only a
 * StringHolder and returns null for any other id.
 */
package app.core;

import com.alrito.vpn.NativeBuffer;

public final class TripleString extends NativeRecord {

    public String alpha;
    public String beta;
    public String gamma;

    @Override
    public final NativeRecord create(NativeBuffer buffer, int constructorId) {
        return StringHolder.fromBuffer(buffer, constructorId);
    }

    @Override
    public final void write(ValueSink sink) {
        sink.setInt(278986716);
        sink.setString(alpha);
        sink.setString(beta);
        sink.setString(gamma);
    }
}
