/*
 * Writes id 1117794285 followed by text; create accepts only a StringHolder and returns null for
 * any other id.
 */
package app.core;

import com.alrito.vpn.NativeBuffer;

public final class StringMessage extends NativeRecord {
    public String text;

    @Override
    public final NativeRecord create(NativeBuffer buffer, int constructorId) {
        return StringHolder.fromBuffer(buffer, constructorId);
    }

    @Override
    public final void write(ValueSink sink) {
        sink.setInt(1117794285);
        sink.setString(text);
    }
}
