package com.google.android.exoplayer2.audio;

import com.alrito.connection.core.AppVPNService;

import app.util.ManagementListener;

/**
 * Runs on the VPN service's handler once a new management session is up (kind 17): the device
 * state listener of the previous session, if any, is unregistered, and the new one registered and
 * kept.
 */
public final class DeviceStateListenerSwap implements Runnable {

    /**
     * Stored but not read in run.
     */
    public final int kind;
    public final AppVPNService service;
    public final ManagementListener previous;
    public final ManagementListener current;

    public DeviceStateListenerSwap(AppVPNService service, int kind, ManagementListener previous, ManagementListener current) {
        this.kind = kind;
        this.service = service;
        this.previous = previous;
        this.current = current;
    }

    @Override
    public final void run() {
        AppVPNService vpnService = this.service;
        // Null for the first session, when no listener is registered yet.
        if (this.previous != null) {
            vpnService.unregisterDeviceStateReceiver(this.previous);
        }
        // Registers first and records afterwards, so managementListener only names a listener that
        // registration has returned from.
        vpnService.registerDeviceStateReceiver(this.current);
        vpnService.managementListener = this.current;
    }
}
