package app.core;

import com.alrito.vpn.NativeBuffer;

/**
 * One element of a kind-0 Batch: a server name.
 */
public final class ServerAuth extends NativeRecord {

    public String name;

    @Override
    public final void read(NativeBuffer buffer) {
        // Only the name follows the id, so size() is 4 plus the string's size.
        name = buffer.readString();
    }

    @Override
    public final void write(ValueSink sink) {
        // The id Batch checks before it reads an element.
        sink.setInt(715147519);
        sink.setString(name);
    }
}
