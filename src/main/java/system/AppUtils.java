package system;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loader of the app's native library. ApplicationLoader holds the lock of this class while it
 * loads, and nativeLoaded records that a load succeeded.
 */
public final class AppUtils {

    /**
     * Set once the library is loaded, by ApplicationLoader itself or by loadFromApk.
     */
    public static volatile boolean nativeLoaded = false;

    /**
     * Copies lib/ABI/libdelightvpn.so out of the installed APK into libFile (inside libDir, which
     * the caller has created) and loads the copy. Returns true only when the copy was loaded, and
     * then nativeLoaded is set; a missing entry, an I/O error or a failed load returns false, so
     * the caller can try its last fallback.
     */
    public static boolean loadFromApk(Context context, File libDir, File libFile, String abi) {
        ZipFile zipFile = null;
        InputStream stream = null;
        OutputStream out = null;
        try {
            // sourceDir is the base APK. A library packed anywhere else is not found here, and
            // false is returned.
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            // Zip entry names always use forward slashes.
            ZipEntry entry = zipFile.getEntry("lib/" + abi + "/libdelightvpn.so");
            if (entry == null) {
                return false;
            }
            stream = zipFile.getInputStream(entry);
            out = new FileOutputStream(libFile);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = stream.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Closed before loading so the whole file is on disk. Setting out to null keeps
            // finally from closing it a second time.
            out.close();
            out = null;

            // With false, read and execute are given to all users. setWritable with one argument
            // applies only to the owner.
            libFile.setReadable(true, false);
            libFile.setExecutable(true, false);
            libFile.setWritable(true);

            // System.load needs an absolute path. A failed load throws UnsatisfiedLinkError.
            System.load(libFile.getAbsolutePath());
            // Set only after System.load has returned.
            nativeLoaded = true;
            return true;
        } catch (Throwable e) {
            // Throwable is caught, not Exception, so the Error of a failed load also ends in
            // false.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }
}
