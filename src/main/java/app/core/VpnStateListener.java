package app.core;

import app.util.ConnectionListener;
import app.util.ServiceListener;

/**
 * A screen that follows the VPN: its state changes and its traffic.
 */
public interface VpnStateListener extends ConnectionListener, ServiceListener {
}
