/*
 * Gets an API name from the native library, but returns the fixed string ROBO without a native
 * call when Build.FINGERPRINT is robolectric.
 */
package com.alrito.connection.core;

import android.os.Build;

public abstract class NativeUtils {

    private static native String getJNIAPI();

    public static String getApiName() {
        if ("robolectric".equals(android.os.Build.FINGERPRINT)) {
            return "ROBO";
        } else {
            return getJNIAPI();
        }
    }
}
