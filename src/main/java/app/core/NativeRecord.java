package app.core;

import com.alrito.vpn.NativeBuffer;

/**
 * Base of the records that travel through a NativeBuffer. write puts the constructor id first and
 * then the fields; read fills the fields from a buffer whose constructor id was already consumed;
 * create parses the reply a record gets back when it is sent as a request.
 */
public abstract class NativeRecord {

    /**
     * constructorId is the first int of the reply. The base parses nothing and gives null, which
     * is what records with no reply type pass on.
     */
    public NativeRecord create(NativeBuffer buffer, int constructorId) {
        return null;
    }

    /**
     * Records that are only sent read nothing.
     */
    public void read(NativeBuffer buffer) {
    }

    /**
     * Records that are only received write nothing.
     */
    public void write(ValueSink sink) {
    }

    /**
     * The number of bytes write puts into a NativeBuffer, found by writing into a counter.
     */
    public int size() {
        // The counter uses the buffer's sizes: 4 bytes for an int or a boolean, 8 for a long, and
        // NativeBuffer.stringSize for a string. An id plus one string comes to 4 plus that
        // string's size.
        SizeCounter counter = new SizeCounter();
        write(counter);
        return counter.size;
    }

    private static final class SizeCounter extends ValueSink {

        public int size;

        @Override
        public void setString(String text) {
            size += NativeBuffer.stringSize(text);
        }

        @Override
        public void setLong(long value) {
            size += 8;
        }

        @Override
        public void setBoolean(boolean value) {
            // A boolean takes a full 4 bytes, the same as an int.
            size += 4;
        }

        @Override
        public void setInt(int value) {
            size += 4;
        }
    }
}
