/*
 * Record of three ints and a flag, written as id -805809923 followed by major, minor, patch and
 * enabled; read takes the same fields, without the id.
 */
package app.core;

import com.alrito.vpn.NativeBuffer;

public class IntTriple extends NativeRecord {

    public static final int KIND = 0;

    public int major;
    public int minor;
    public int patch;
    /**
     * LabeledIntTriple never reads or writes this flag.
     */
    public boolean enabled;
    /**
     * Only LabeledIntTriple reads and writes it; a plain IntTriple leaves it null.
     */
    public String label;

    @Override
    public void read(NativeBuffer buffer) {
        major = buffer.readInt();
        minor = buffer.readInt();
        patch = buffer.readInt();
        enabled = buffer.readBoolean();
    }

    @Override
    public void write(ValueSink sink) {
        sink.setInt(-805809923);
        sink.setInt(major);
        sink.setInt(minor);
        sink.setInt(patch);
        sink.setBoolean(enabled);
    }
}
