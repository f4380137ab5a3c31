/*
 * At class load, concatenates the build fingerprint and the device serial and encodes them as
 * UTF-8; nothing is stored beyond a zero constant.
 */
package app.util;

import android.os.Build;

import java.io.UnsupportedEncodingException;

public abstract class DeviceIdentity {

    public static final int NO_VALUE = 0;

    // Builds a device fingerprint from the build fingerprint and serial; the encoded bytes are not kept
    static {
        final StringBuilder stringBuilder = new StringBuilder();
        String fingerprint = Build.FINGERPRINT;
        if (fingerprint != null) {
            stringBuilder.append(fingerprint);
        }
        String serial;
        try {
            // Reads SERIAL by reflection; any failure, such as the field being absent, leaves it
            // null and it is skipped.
            serial = (String) Build.class.getField("SERIAL").get((Object) null);
        } catch (Exception e) {
            serial = null;
        }
        if (serial != null) {
            stringBuilder.append(serial);
        }
        try {
            stringBuilder.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException unused) {
            throw new RuntimeException("UTF-8 encoding not supported");
        }
    }
}
