package app.util;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;

import com.alrito.connection.core.AppVPNService;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

import model.Profile;

/**
 * The app's side of the OpenVPN management interface for one run of the openvpn process
 * (thread "OpenVPNManagementThread"). OpenVPN connects to the socket in the cache dir and sends
 * lines starting with "&gt;": HOLD (waiting to be released), STATE, BYTECOUNT, LOG, PASSWORD,
 * NEED-OK (the tun setup), PROXY and FATAL. The session answers them and passes state, traffic
 * and log to NetworkMonitor.
 */
public final class ManagementSession implements Runnable {

    /** Proxy types of setProxy. */
    public static final int PROXY_NONE = 1;
    public static final int PROXY_HTTP = 2;
    public static final int PROXY_SOCKS5 = 3;

    public final Profile profile;
    public final AppVPNService service;
    /** The bound socket the server socket listens on. */
    public LocalSocket localSocket;
    public LocalServerSocket serverSocket;
    /** The connection from openvpn. */
    public LocalSocket socket;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Connects without Orbot when Orbot does not report in time. */
    public final Runnable pendingRunnable = new StateTask(this, 1);
    public final OrbotListener stateListener = new OrbotListener(this);
    /** Releases a hold once OpenVPN's wait is over. */
    public final Runnable resumeHold = () -> {
        if (shouldBeRunning()) {
            releaseHoldCommand();
        }
    };
    /** The device watcher that decides whether the session should run. */
    public ManagementListener pauseCallback;
    public boolean waitingForRelease;
    /**
     * Shown as NONETWORK when no other reason was set.
     */
    public int pauseReason = ManagementListener.PAUSE_NO_NETWORK;
    public boolean shuttingDown;
    /** File descriptors OpenVPN sent along with its lines, in order. */
    public final LinkedList<FileDescriptor> receivedFds = new LinkedList<>();

    public ManagementSession(Profile profile, AppVPNService service) {
        this.profile = profile;
        this.service = service;
    }

    @Override
    public void run() {
        // Lines may be split across reads; the unfinished rest is carried in pending.
        byte[] buffer = new byte[2048];
        String pending = "";
        try {
            // Blocks until openvpn connects; serverSocket must be set before run starts.
            socket = serverSocket.accept();
            InputStream in = socket.getInputStream();
            // Only the one openvpn process connects; the listening socket is not needed any more.
            try {
                serverSocket.close();
            } catch (IOException e) {
                NetworkMonitor.logException(null, e);
            }
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    // End of stream: openvpn closed the connection. The finally block closes the
                    // sockets.
                    return;
                }
                // Descriptors come with the data of this read. They are queued in order, so each
                // PROTECTFD takes the oldest.
                FileDescriptor[] fds = socket.getAncillaryFileDescriptors();
                if (fds != null) {
                    Collections.addAll(receivedFds, fds);
                }
                pending = processInput(pending + new String(buffer, 0, read, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // Nothing is logged after stopVpn, nor for the messages of an ordinary close.
            if (!shuttingDown && !"socket closed".equals(e.getMessage()) && !"Connection reset by peer".equals(e.getMessage())) {
                NetworkMonitor.logException("Management interface", e);
            }
        } finally {
            closeSockets();
        }
    }

    /**
     * Handles the complete lines and returns the unfinished rest.
     */
    private String processInput(String input) {
        int end;
        while ((end = input.indexOf('\n')) != -1) {
            // trim also drops the '\r' of CRLF lines.
            String line = input.substring(0, end).trim();
            input = input.substring(end + 1);
            if (!line.isEmpty()) {
                processCommand(line);
            }
        }
        return input;
    }

    private void processCommand(String line) {
        // Split only at the first colon: ">HOLD:Waiting for hold release:10" gives HOLD and
        // "Waiting for hold release:10".
        if (line.startsWith(">") && line.contains(":")) {
            String[] parts = line.split(":", 2);
            String command = parts[0].substring(1);
            String argument = parts[1];
            switch (command) {
                case "INFO":
                    return;
                case "HOLD":
                    handleHold(argument);
                    return;
                case "STATE":
                    processState(argument);
                    return;
                case "BYTECOUNT":
                    processByteCount(argument);
                    return;
                case "LOG":
                    processLog(argument);
                    return;
                case "PASSWORD":
                    processPassword(argument);
                    return;
                case "NEED-OK":
                    processNeedCommand(argument);
                    return;
                case "PROXY":
                    // The profile names no proxy of its own, so OpenVPN connects directly.
                    setProxy(null, PROXY_NONE, null, false);
                    return;
                case "FATAL":
                    NetworkMonitor.logError(argument);
                    return;
                default:
                    NetworkMonitor.logWarning("MGMT: Got unrecognized command " + line);
            }
        } else if (line.startsWith("SUCCESS:")) {
            // The acknowledgement of a command sent from here.
        } else if (line.startsWith("PROTECTFD: ")) {
            // A bare PROTECTFD: line also takes the oldest queued descriptor.
            protectReceivedFd();
        } else {
            NetworkMonitor.logWarning("MGMT: Got unrecognized line from management: " + line);
        }
    }

    /**
     * ">HOLD:Waiting for hold release:N": OpenVPN waits. It is released after its N seconds when
     * the session should run, and stays held while the session is paused.
     */
    private void handleHold(String argument) {
        waitingForRelease = true;
        int waitSeconds = 0;
        // From the example above, parts[1] is "10", a 10 s wait. A missing or bad number means 0.
        String[] parts = argument.split(":");
        if (parts.length > 1) {
            try {
                waitSeconds = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException ignored) {
            }
        }
        if (shouldBeRunning()) {
            // Waits of 0 or 1 s are released at once. Longer ones are shown as CONNECTRETRY and
            // released later.
            if (waitSeconds > 1) {
                NetworkMonitor.postState("CONNECTRETRY", String.valueOf(waitSeconds), 0, ConnectionLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
                // 1000L makes the product long, so large waits do not overflow int.
                handler.postDelayed(resumeHold, waitSeconds * 1000L);
            } else {
                releaseHoldCommand();
            }
        } else {
            // It stays held; resume releases it later.
            postPauseState();
        }
    }

    private boolean shouldBeRunning() {
        return pauseCallback == null || pauseCallback.shouldBeConnected();
    }

    /**
     * Lets OpenVPN go on and asks it for state changes, byte counts every 2 s and its log.
     */
    private void releaseHoldCommand() {
        // Removed first, so a scheduled release cannot send a second "hold release".
        handler.removeCallbacks(resumeHold);
        waitingForRelease = false;
        sendCommand("hold release\n");
        sendCommand("bytecount 2\n");
        sendCommand("state on\n");
        sendCommand("log on\n");
    }

    /**
     * ">STATE:time,NAME,description,...".
     */
    private void processState(String argument) {
        String[] parts = argument.split(",", 3);
        if (parts.length < 2) {
            return;
        }
        String state = parts[1];
        // ",," stands for an empty description.
        String message = parts.length > 2 && !parts[2].equals(",,") ? parts[2] : "";
        NetworkMonitor.postState(state, message, 0, ConnectionLevel.forState(state));
    }

    /**
     * ">BYTECOUNT:in,out" with the totals of the connection.
     */
    private void processByteCount(String argument) {
        int comma = argument.indexOf(',');
        if (comma == -1) {
            return;
        }
        try {
            // These are running totals, not increments; "2048,512" means 2048 bytes in and 512 out
            // so far.
            NetworkMonitor.updateByteCount(Long.parseLong(argument.substring(0, comma).trim()), Long.parseLong(argument.substring(comma + 1).trim()));
        } catch (NumberFormatException e) {
            NetworkMonitor.logWarning("MGMT: bad byte count " + argument);
        }
    }

    /**
     * ">LOG:time,flags,message"; the flags give the level: I info, W warning, N or F error, D
     * debug.
     */
    private void processLog(String argument) {
        String[] parts = argument.split(",", 3);
        if (parts.length < 3) {
            NetworkMonitor.logInfo(argument);
            return;
        }
        int level;
        switch (parts[1]) {
            case "I":
                level = LogItem.INFO;
                break;
            case "W":
                level = LogItem.WARNING;
                break;
            case "D":
                level = LogItem.DEBUG;
                break;
            case "F":
            case "N":
                level = LogItem.ERROR;
                break;
            default:
                level = LogItem.INFO;
        }
        LogItem item = new LogItem();
        item.level = level;
        item.message = parts[2];
        try {
            // OpenVPN gives seconds; an unparsable time keeps the creation time.
            item.timestamp = Long.parseLong(parts[0]) * 1000;
        } catch (NumberFormatException ignored) {
        }
        NetworkMonitor.addLogItem(item, false, false);
    }

    /**
     * ">PASSWORD:Need 'Auth' username/password" is answered from the profile;
     * ">PASSWORD:Verification Failed: 'Auth'" means the server refused them.
     */
    private void processPassword(String argument) {
        // Auth-Token notices need no answer.
        if (argument.startsWith("Auth-Token:")) {
            return;
        }
        // The quoted part names the auth type, e.g. 'Auth' in "Need 'Auth' username/password".
        int start = argument.indexOf('\'');
        int end = argument.indexOf('\'', start + 1);
        if (start == -1 || end == -1) {
            NetworkMonitor.logError("Could not parse management Password command: " + argument);
            return;
        }
        String needed = argument.substring(start + 1, end);
        if (argument.startsWith("Verification Failed")) {
            // For "Verification Failed: 'Auth'" the message is just "Auth".
            NetworkMonitor.postState("AUTH_FAILED", needed + argument.substring(end + 1), 0, ConnectionLevel.LEVEL_AUTH_FAILED);
            return;
        }
        // Only 'Auth' is answered. Any other type gets no credentials and is logged.
        String password = needed.equals("Auth") ? profile.password : null;
        if (password == null) {
            NetworkMonitor.logError(String.format(Locale.ENGLISH, "Openvpn requires Authentication type '%s' but no password/key information available", needed));
            return;
        }
        // The user name goes first, and is skipped when null; both values pass through
        // Profile.escape.
        if (profile.username != null) {
            sendCommand(String.format(Locale.ENGLISH, "username '%s' %s\n", needed, Profile.escape(profile.username)));
        }
        sendCommand(String.format(Locale.ENGLISH, "password '%s' %s\n", needed, Profile.escape(password)));
    }

    /**
     * ">NEED-OK:Need 'WHAT' confirmation MSG:args": the steps of setting up the tun interface.
     * The addresses, routes and DNS servers are collected by the service, OPENTUN builds the
     * interface and hands its descriptor to OpenVPN, PROTECTFD keeps OpenVPN's own socket out of
     * the tunnel.
     */
    private void processNeedCommand(String argument) {
        int start = argument.indexOf('\'');
        int end = argument.indexOf('\'', start + 1);
        if (start == -1 || end == -1) {
            NetworkMonitor.logError("Could not parse management NEED-OK command: " + argument);
            return;
        }
        String needed = argument.substring(start + 1, end);
        // A limit of 2 keeps later colons, as in IPv6 addresses, inside extra.
        String[] split = argument.split(":", 2);
        String extra = split.length > 1 ? split[1].trim() : "";
        String status = "ok";
        switch (needed) {
            case "PROTECTFD":
                protectReceivedFd();
                break;
            case "DNSSERVER":
            case "DNS6SERVER":
                service.addDnsServer(extra);
                break;
            case "DNSDOMAIN":
                service.setDomain(extra);
                break;
            case "ROUTE": {
                String[] route = extra.split(" ");
                // A ROUTE needs at least network and netmask.
                if (route.length >= 2) {
                    Subnet subnet = new Subnet(route[0], route[1]);
                    subnet.applyMask();
                    service.updateRoute(subnet.toString());
                } else {
                    NetworkMonitor.logError("Unrecognized ROUTE cmd: " + argument);
                }
                break;
            }
            case "ROUTE6":
                // Only the first word, the network with its prefix, is used.
                service.updateRoute(extra.split(" ")[0]);
                break;
            case "IFCONFIG": {
                String[] ifconfig = extra.split(" ");
                if (ifconfig.length >= 3) {
                    // The three fields are address, netmask and MTU.
                    service.setLocalIp(ifconfig[0], ifconfig[1], Integer.parseInt(ifconfig[2]));
                }
                break;
            }
            case "IFCONFIG6":
                service.setLocalIpv6(extra.split(" ")[0]);
                break;
            case "PERSIST_TUN_ACTION":
                // The interface is always built anew from the new configuration.
                status = "OPEN_BEFORE_CLOSE";
                break;
            case "OPENTUN":
                if (sendTunFd(needed, extra)) {
                    // OPENTUN's confirmation already went out with the descriptor, so no second
                    // needok is sent.
                    return;
                }
                // The tun could not be opened or sent, so OpenVPN gets "cancel".
                status = "cancel";
                break;
            default:
                NetworkMonitor.logWarning("Unknown needok command " + argument);
        }
        sendCommand(String.format(Locale.ENGLISH, "needok '%s' %s\n", needed, status));
    }

    /**
     * Opens the tun interface and sends its descriptor with the confirmation.
     */
    private boolean sendTunFd(String needed, String extra) {
        if (!extra.equals("tun")) {
            NetworkMonitor.logError("Device type " + extra + " requested, but only tun is possible with the Android API");
            return false;
        }
        ParcelFileDescriptor tun = service.openTun();
        if (tun == null) {
            return false;
        }
        try {
            // The descriptor rides as ancillary data on this very write. It is cleared right
            // after, so later commands carry none.
            socket.setFileDescriptorsForSend(new FileDescriptor[]{tun.getFileDescriptor()});
            sendCommand(String.format(Locale.ENGLISH, "needok '%s' %s\n", needed, "ok"));
            socket.setFileDescriptorsForSend(null);
            // Only the local copy is closed; openvpn holds the descriptor it received.
            tun.close();
            return true;
        } catch (IOException e) {
            NetworkMonitor.logException("Could not send fd over socket", e);
            return false;
        }
    }

    /**
     * Keeps the socket OpenVPN sent out of the VPN, then closes the received descriptor.
     */
    private void protectReceivedFd() {
        FileDescriptor fd = receivedFds.pollFirst();
        if (fd == null) {
            return;
        }
        try {
            // protect needs an int descriptor. Both the duplicate and the received original are
            // closed, so none stays open per protected socket.
            ParcelFileDescriptor copy = ParcelFileDescriptor.dup(fd);
            // Keeps OpenVPN's own traffic from being routed back into the tunnel.
            if (!service.protect(copy.getFd())) {
                NetworkMonitor.logWarning("Could not protect VPN socket");
            }
            copy.close();
            Os.close(fd);
        } catch (IOException | ErrnoException e) {
            NetworkMonitor.logException("Failed to protect the VPN socket", e);
        }
    }

    /**
     * Tells OpenVPN which proxy to use (type PROXY_NONE, PROXY_HTTP or PROXY_SOCKS5); without
     * a host it connects directly. With useAuth OpenVPN asks for the proxy's credentials.
     */
    public void setProxy(String host, int type, String port, boolean useAuth) {
        if (type != PROXY_NONE && host != null) {
            NetworkMonitor.logInfo("Using proxy " + host + " " + port);
            // For example "proxy HTTP host 8080 auto".
            sendCommand(String.format(Locale.ENGLISH, "proxy %s %s %s%s\n", type == PROXY_HTTP ? "HTTP" : "SOCKS", host, port, useAuth ? " auto" : ""));
        } else {
            sendCommand("proxy NONE\n");
        }
    }

    /**
     * Pauses the connection for the reason (a ManagementListener PAUSE_ value): OpenVPN is
     * restarted with SIGUSR1 and then kept at its hold.
     */
    public void onStatusChanged(int reason) {
        pauseReason = reason;
        // A release scheduled by a HOLD wait is cancelled, so it cannot override the pause.
        handler.removeCallbacks(resumeHold);
        // A running OpenVPN restarts and comes back with HOLD, where handleHold keeps it. One
        // already held only gets its pause state posted.
        if (!waitingForRelease) {
            sendCommand("signal SIGUSR1\n");
        } else {
            postPauseState();
        }
    }

    /**
     * Ends a pause: a held OpenVPN is released.
     */
    public void resume() {
        if (waitingForRelease) {
            releaseHoldCommand();
        }
        // Reset, so a later pause without a reason shows NONETWORK.
        pauseReason = ManagementListener.PAUSE_NO_NETWORK;
    }

    /**
     * Makes OpenVPN connect again, for example on a new network.
     */
    public void reconnect() {
        sendCommand("signal SIGUSR1\n");
    }

    private void postPauseState() {
        switch (pauseReason) {
            case ManagementListener.PAUSE_SCREEN_OFF:
                NetworkMonitor.postState("SCREENOFF", "", 0, ConnectionLevel.LEVEL_VPNPAUSED);
                break;
            case ManagementListener.PAUSE_USER:
                NetworkMonitor.postState("USERPAUSE", "", 0, ConnectionLevel.LEVEL_VPNPAUSED);
                break;
            default:
                NetworkMonitor.postState("NONETWORK", "", 0, ConnectionLevel.LEVEL_NONETWORK);
        }
    }

    /**
     * Asks OpenVPN to exit. True when the request could be sent.
     */
    public boolean stopVpn(boolean replaceConnection) {
        boolean sent = sendCommand("signal SIGINT\n");
        if (sent) {
            // Set only when sent, so errors of a stop that never went out are still logged.
            shuttingDown = true;
        }
        return sent;
    }

    /**
     * Synchronized, so commands written from the main thread and the management thread do not mix
     * their bytes.
     */
    public synchronized boolean sendCommand(String command) {
        try {
            if (socket != null && socket.getOutputStream() != null) {
                socket.getOutputStream().write(command.getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
                return true;
            }
        } catch (IOException ignored) {
        }
        // False when there is no connection yet or the write failed; nothing is logged.
        return false;
    }

    private void closeSockets() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (localSocket != null) {
                localSocket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
