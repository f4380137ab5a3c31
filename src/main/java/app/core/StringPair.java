/*
 * Writes a key and a value under a header id chosen by kind: kinds 0, 1 and 2 each have their own
 * id, and every other kind shares 1974521822.
 */
package app.core;

import com.alrito.vpn.NativeBuffer;

public final class StringPair extends NativeRecord {

    public final int kind;

    public String key;
    public String value;

    public StringPair(int kind) {
        this.kind = kind;
    }

    @Override
    public NativeRecord create(NativeBuffer buffer, int constructorId) {
        // Only kinds 0, 1 (sendMessage, whose reply is the next allowed time) and 2 accept a
        // StringHolder reply; other kinds defer to the base class.
        switch (kind) {
            case 0:
                return StringHolder.fromBuffer(buffer, constructorId);
            case 1:
            case 2:
                return StringHolder.fromBuffer(buffer, constructorId);
            default:
                // Kinds other than 0, 1 and 2 use NativeRecord's own create.
                return super.create(buffer, constructorId);
        }
    }

    @Override
    public final void write(ValueSink sink) {
        switch (kind) {
            case 0:
                sink.setInt(1405800412);
                sink.setString(key);
                sink.setString(value);
                return;
            case 1:
                sink.setInt(631823052);
                sink.setString(key);
                sink.setString(value);
                return;
            case 2:
                sink.setInt(1117794284);
                sink.setString(key);
                sink.setString(value);
                return;
            default:
                // The body is the same as for the other kinds; only the header id differs.
                sink.setInt(1974521822);
                sink.setString(key);
                sink.setString(value);
        }
    }
}
