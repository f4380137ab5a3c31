package app.util;

import com.alrito.connection.core.AppVPNService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

/**
 * Runs the openvpn executable (thread "OpenVPNProcessThread"): starts it with the command line,
 * hands its stdin to whoever writes the config (outputFuture), logs what it prints and, when it
 * exits, reports that no process runs any more and tells the service.
 */
public final class OpenVpnProcess implements Runnable {

    public final AppVPNService service;
    public final String[] argv;
    public final String nativeLibraryDir;
    public final String tmpDir;
    /** Completes with the process's stdin, or with the error that kept it from starting. */
    public final CompletableFuture<OutputStream> outputFuture = FutureUtils.newFuture();
    /**
     * Set by this thread. It stays null when the start fails, which the finally block checks.
     */
    public Process process;

    public OpenVpnProcess(AppVPNService service, String[] argv, String nativeLibraryDir, String tmpDir) {
        this.service = service;
        this.argv = argv;
        this.nativeLibraryDir = nativeLibraryDir;
        this.tmpDir = tmpDir;
    }

    @Override
    public void run() {
        try {
            startProcess();
        } catch (Exception e) {
            NetworkMonitor.logException("Starting OpenVPN Thread", e);
            FutureUtils.failFuture(outputFuture, e);
        } finally {
            // Stays 0 when no process started, so no exit error is logged in that case.
            int exitValue = 0;
            try {
                if (process != null) {
                    // The process may still be running after its output has closed.
                    exitValue = process.waitFor();
                }
            } catch (InterruptedException e) {
                NetworkMonitor.logError("InterruptedException: " + e.getMessage());
                // process is non-null here, because waitFor is only reached when a process exists.
                process.destroy();
            }
            if (exitValue != 0) {
                NetworkMonitor.logError("Process exited with exit value " + exitValue);
            }
            // Posted whatever happened, so listeners always see the end of a run.
            NetworkMonitor.postState("NOPROCESS", "No process running.", 0, ConnectionLevel.LEVEL_NOTCONNECTED);
            service.onProcessExited();
        }
    }

    /**
     * The process reads its libraries from the app's native library dir and keeps temporary
     * files in tmpDir; its output is read until it ends. An interrupt of this thread stops the
     * process.
     */
    private void startProcess() {
        ProcessBuilder builder = new ProcessBuilder(Arrays.asList(argv));
        builder.environment().put("LD_LIBRARY_PATH", nativeLibraryDir);
        builder.environment().put("TMPDIR", tmpDir);
        // stderr is merged into stdout, so both are logged as "P:" lines from a single reader.
        builder.redirectErrorStream(true);
        try {
            process = builder.start();
            // Handed over before any output is read, so the config can be written before openvpn
            // prints anything.
            FutureUtils.completeFuture(outputFuture, process.getOutputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                NetworkMonitor.log(LogItem.DEBUG, "P:" + line);
                // An interrupt is noticed only after a line arrives; a silent process keeps this
                // thread blocked in readLine. Thread.interrupted also clears the flag.
                if (Thread.interrupted()) {
                    throw new InterruptedException("OpenVpn process was killed from java code");
                }
            }
        } catch (InterruptedException | IOException e) {
            NetworkMonitor.logException("Error reading from output of OpenVPN process", e);
            FutureUtils.failFuture(outputFuture, e);
            if (process != null) {
                process.destroy();
            }
        }
    }
}
