// Stand-in for the V2Ray engine's speed test helper (com.v2ray.ang.util.SpeedtestUtil; the engine is not
// served by any registry). testConnection is the member this app calls; socketConnectTime is the TCP
// latency measurement the engine's find-server service uses. Both measure for real and fail quickly
// (a message, or -1) when nothing answers.
package com.v2ray.ang.util;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;

public final class SpeedtestUtil {

    public static final SpeedtestUtil INSTANCE = new SpeedtestUtil();

    /** The page the connection test asks for; it answers 204 with no content. */
    private static final String TEST_URL = "https://www.google.com/generate_204";

    private static final int TEST_TIMEOUT_MS = 10000;

    private SpeedtestUtil() {
    }

    /**
     * Requests the test page through the engine's local SOCKS inbound on 127.0.0.1:port and
     * describes the outcome: the time it took, the unexpected status, or why it failed.
     */
    public String testConnection(Context context, int port) {
        HttpURLConnection connection = null;
        // The context is ignored here: the test page and English messages are fixed, while the
        // real helper takes its messages from the app's string resources.
        try {
            Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", port));
            connection = (HttpURLConnection) new URL(TEST_URL).openConnection(proxy);
            connection.setConnectTimeout(TEST_TIMEOUT_MS);
            connection.setReadTimeout(TEST_TIMEOUT_MS);
            connection.setRequestProperty("Connection", "close");
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            long start = System.nanoTime();
            int code = connection.getResponseCode();
            long elapsed = (System.nanoTime() - start) / 1000000L;
            if (code == 204 || (code == 200 && connection.getContentLength() == 0)) {
                return "Success: HTTP connection took " + elapsed + "ms";
            }
            return "Fail to detect internet connection: HTTP status code " + code;
        } catch (IOException | RuntimeException e) {
            return "Fail to detect internet connection: " + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Time in ms to open a TCP connection to host:port (at least 1), or -1 when the host does not
     * resolve or nothing accepts within timeoutMs.
     */
    public long socketConnectTime(String host, int port, int timeoutMs) {
        try (Socket socket = new Socket()) {
            InetSocketAddress address = new InetSocketAddress(host, port);
            if (address.isUnresolved()) {
                return -1;
            }
            long start = System.nanoTime();
            socket.connect(address, timeoutMs);
            return Math.max(1L, (System.nanoTime() - start) / 1000000L);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
