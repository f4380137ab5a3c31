package app.util;

/**
 * Waits, in CheckListener's list, for Orbot to report that it is running; the management session
 * it belongs to then gets Orbot's SOCKS proxy.
 */
public final class OrbotListener {

    /**
     * Set once in the constructor; this is the session that gets Orbot's proxy.
     */
    public final ManagementSession buttons;

    public OrbotListener(ManagementSession session) {
        this.buttons = session;
    }
}
