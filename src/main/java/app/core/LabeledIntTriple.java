/*
 * Variant of IntTriple with id 717836541 whose layout puts label between minor and patch and drops
 * enabled, which read leaves as it was.
 */
package app.core;

import com.alrito.vpn.NativeBuffer;

public final class LabeledIntTriple extends IntTriple {

    @Override
    public final void read(NativeBuffer buffer) {
        major = buffer.readInt();
        minor = buffer.readInt();
        label = buffer.readString();
        patch = buffer.readInt();
    }

    @Override
    public final void write(ValueSink sink) {
        sink.setInt(717836541);
        sink.setInt(major);
        sink.setInt(minor);
        sink.setString(label);
        sink.setInt(patch);
    }
}
