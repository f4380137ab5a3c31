/*
 * Holds one string; fromBuffer reads it only for header id -3055444 and returns null without
 * reading for any other id.
 */
package app.core;

import com.alrito.vpn.NativeBuffer;

public final class StringHolder extends NativeRecord {

    public String text;

    public static StringHolder fromBuffer(NativeBuffer buffer, int constructorId) {
        if (-3055444 != constructorId) {
            return null;
        }

        final StringHolder dialog = new StringHolder();
        dialog.read(buffer);
        return dialog;
    }

    @Override
    public final void read(NativeBuffer buffer) {
        text = buffer.readString();
    }
}
