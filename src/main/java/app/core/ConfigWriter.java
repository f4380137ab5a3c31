/*
 * Serializes values into an in-memory byte buffer, least significant byte first. The no-argument
 * constructor wraps a ByteArrayOutputStream in a DataOutputStream, and every write method appends
 * through that writer. writeBoolean defers to writeInt, and writeString defers to writeBytes.
 * Reading goes through readInt32 on the public dataInput stream, which neither constructor sets.
 * Write failures are swallowed, so callers get no error signal.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ConfigWriter {

    public ByteArrayInputStream inputStream;
    /**
     * Source for readInt32. It must be assigned from outside, and a null stream makes readInt32
     * return 0 through its catch.
     */
    public DataInputStream dataInput;
    public ByteArrayOutputStream output;
    public DataOutputStream writer;

    public ConfigWriter() {
        output = new ByteArrayOutputStream();
        writer = new DataOutputStream(output);
    }

    /**
     * Assembles four bytes least significant first, so bytes 01 00 00 00 give 1. Any exception
     * returns 0 rather than a partial value.
     */
    public final int readInt32() {
        int result = 0;
        for (int a = 0; a < 4; a++) {
            try {
                result |= dataInput.read() << (a * 8);
            } catch (Exception e) {
                return 0;
            }
        }
        return result;
    }

    // Booleans are stored as one of two fixed 32-bit marker values
    public final void writeBoolean(boolean value) {
        if (value) {
            writeInt(-1720552011);
        } else {
            writeInt(-1132882121);
        }
    }

    // Length-prefixed (1 or 4 bytes) and zero-padded to a multiple of 4
    public final void writeBytes(byte[] b) {
        try {
            int returnValue = 0;
            // Lengths up to 253 fit in one prefix byte. Longer arrays use marker 254 followed by a
            // 3-byte little-endian length.
            if (b.length <= 253) {
                writer.write(b.length);
                returnValue = 1;
            } else {
                writer.write(254);
                writer.write(b.length);
                writer.write(b.length >> 8);
                writer.write(b.length >> 16);
                returnValue = 4;
            }
            writer.write(b);
            // Pads prefix plus data up to a multiple of 4. For 5 bytes, 1 + 5 = 6, so two zero
            // bytes follow, for 8 in total.
            for (int i = b.length + returnValue; i % 4 != 0; i++) {
                writer.write(0);
            }
        } catch (Exception ignore) {
        }
    }

    public final void writeInt(int x) {
        try {
            DataOutputStream dos = writer;
            for (int i = 0; i < 4; i++) {
                // DataOutputStream.write keeps only the low 8 bits of each shifted value, which
                // emits the int least significant byte first.
                dos.write(x >> (i * 8));
            }
        } catch (Exception ignore) {
        }
    }

    public final void writeLong(long x) {
        try {
            DataOutputStream dos = writer;
            for (int i = 0; i < 8; i++) {
                dos.write((int) (x >> (i * 8)));
            }
        } catch (Exception ignore) {
        }
    }

    public final void writeString(String s) {
        try {
            byte[] utf = s.getBytes("UTF-8");
            writeBytes(utf);
        } catch (Exception ignore) {
        }
    }

    public ConfigWriter(int size) {
    }
}
