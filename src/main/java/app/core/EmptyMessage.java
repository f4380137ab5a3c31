/*
 * Writes only the header id -1499385874 with no body; create accepts just a StringHolder and
 * returns null for any other id.
 */
package app.core;

import com.alrito.vpn.NativeBuffer;

public final class EmptyMessage extends NativeRecord {

    @Override
    public final NativeRecord create(NativeBuffer buffer, int constructorId) {
        return StringHolder.fromBuffer(buffer, constructorId);
    }

    @Override
    public final void write(ValueSink sink) {
        sink.setInt(-1499385874);
    }
}
