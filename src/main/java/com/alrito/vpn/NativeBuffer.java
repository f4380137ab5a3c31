package com.alrito.vpn;

import app.core.ValueSink;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A byte buffer that Java and the native layer hand to each other by address. Every buffer gets a
 * new address (1, 2, 3, ...) when it is created and stays registered under it while something
 * holds it, so wrap(address) finds the same buffer again; a buffer that nothing holds any more
 * leaves the registry. 0 is never an address; callers use it for "no buffer".
 *
 * Values are little-endian. A boolean is one of two 32-bit marker values; a string is its UTF-8
 * bytes behind a length prefix of one byte (or 254 followed by a 3-byte length when longer than
 * 253 bytes), zero-padded to a multiple of 4. writeBytes puts raw bytes without any prefix.
 */
public class NativeBuffer extends ValueSink {

    private static final int BOOL_TRUE = -1720552011;
    private static final int BOOL_FALSE = -1132882121;

    private static final AtomicLong lastAddress = new AtomicLong();
    private static final Map<Long, Entry> buffers = new ConcurrentHashMap<>();
    private static final ReferenceQueue<NativeBuffer> released = new ReferenceQueue<>();

    /**
     * A registry entry that does not keep its buffer alive; it is queued once the buffer is
     * collected, and its address is then dropped.
     */
    private static final class Entry extends WeakReference<NativeBuffer> {
        final long address;

        Entry(NativeBuffer buffer) {
            super(buffer, released);
            address = buffer.address;
        }
    }

    /**
     * The key this buffer is registered under.
     */
    public final long address;

    /**
     * The bytes. Reads and writes go at its position; a write that does not fit replaces it with
     * a larger copy.
     */
    public ByteBuffer buffer;

    /**
     * Set by callers that wrapped the address of a native response.
     */
    public boolean wrapped;

    /**
     * size is the starting capacity, normally the exact number of bytes the caller will write.
     */
    public NativeBuffer(int size) {
        buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        address = lastAddress.incrementAndGet();
        for (Reference<? extends NativeBuffer> gone; (gone = released.poll()) != null; ) {
            buffers.remove(((Entry) gone).address);
        }
        buffers.put(address, new Entry(this));
    }

    /**
     * Returns the buffer registered under address with its position moved back to the first byte,
     * so reading starts from the beginning; null when no buffer has that address.
     */
    public static NativeBuffer wrap(long address) {
        Entry entry = buffers.get(address);
        NativeBuffer result = entry != null ? entry.get() : null;
        if (result != null) {
            result.buffer.position(0);
        }
        return result;
    }

    /**
     * The number of bytes setString writes for text.
     */
    public static int stringSize(String text) {
        int length = text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
        int prefix = length <= 253 ? 1 : 4;
        return (prefix + length + 3) & ~3;
    }

    @Override
    public void setInt(int value) {
        ensureRoom(4);
        buffer.putInt(value);
    }

    @Override
    public void setLong(long value) {
        ensureRoom(8);
        buffer.putLong(value);
    }

    @Override
    public void setBoolean(boolean value) {
        setInt(value ? BOOL_TRUE : BOOL_FALSE);
    }

    /**
     * A null string is written as an empty one, so the fields after it stay in place.
     */
    @Override
    public void setString(String text) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        ensureRoom(stringSize(text));
        int prefix;
        if (bytes.length <= 253) {
            buffer.put((byte) bytes.length);
            prefix = 1;
        } else {
            buffer.put((byte) 254);
            buffer.put((byte) bytes.length);
            buffer.put((byte) (bytes.length >> 8));
            buffer.put((byte) (bytes.length >> 16));
            prefix = 4;
        }
        buffer.put(bytes);
        for (int i = prefix + bytes.length; i % 4 != 0; i++) {
            buffer.put((byte) 0);
        }
    }

    /**
     * Raw bytes, no length prefix and no padding.
     */
    public void writeBytes(byte[] bytes) {
        ensureRoom(bytes.length);
        buffer.put(bytes);
    }

    /**
     * 0 when fewer than 4 bytes are left; the position then stays where it was.
     */
    public int readInt() {
        if (buffer.remaining() < 4) {
            return 0;
        }
        return buffer.getInt();
    }

    /**
     * 0 when fewer than 8 bytes are left; the position then stays where it was.
     */
    public long readLong() {
        if (buffer.remaining() < 8) {
            return 0;
        }
        return buffer.getLong();
    }

    /**
     * True only for the true marker; any other int, the false marker included, reads as false.
     */
    public boolean readBoolean() {
        return readInt() == BOOL_TRUE;
    }

    /**
     * Null when the buffer ends before the whole string; the position then stays where it was.
     */
    public String readString() {
        int start = buffer.position();
        if (!buffer.hasRemaining()) {
            return null;
        }
        int length = buffer.get() & 0xFF;
        int prefix = 1;
        if (length >= 254) {
            if (buffer.remaining() < 3) {
                buffer.position(start);
                return null;
            }
            length = (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8 | (buffer.get() & 0xFF) << 16;
            prefix = 4;
        }
        if (buffer.remaining() < length) {
            buffer.position(start);
            return null;
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        int padding = (4 - (prefix + length) % 4) % 4;
        buffer.position(buffer.position() + Math.min(padding, buffer.remaining()));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void ensureRoom(int count) {
        if (buffer.remaining() >= count) {
            return;
        }
        int position = buffer.position();
        ByteBuffer larger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, position + count))
            .order(ByteOrder.LITTLE_ENDIAN);
        larger.put(buffer.array(), 0, buffer.capacity());
        larger.position(position);
        buffer = larger;
    }
}
