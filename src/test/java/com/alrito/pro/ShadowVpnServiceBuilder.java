package com.alrito.pro;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The system's side of VpnService.Builder, which Robolectric lacks (the framework's builder
 * parses addresses with a method only Android's libcore has): it keeps the interface settings
 * the service gives, and establish() hands out a descriptor standing for the tun interface (a
 * file; nothing is routed through it). The settings of the last established interface are in
 * {@link #established}.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    /** The settings of the interface established last, or null. */
    public static volatile ShadowVpnServiceBuilder established;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public int mtu;
    public String session;

    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        // Returns the real builder so the service's chained calls keep working.
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        this.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        try {
            // A fresh temp file per interface, deleted when the JVM exits.
            File tun = File.createTempFile("tun", null);
            tun.deleteOnExit();
            // Set before the file is opened, so it already points here if the open fails and null
            // is returned.
            established = this;
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
            // Closing it closes the file. The framework's close would then release a descriptor
            // that Robolectric can only release with java.io opened to it, which this build's
            // JVM is not, so the descriptor has none of its own.
            ReflectionHelpers.setField(descriptor, "mFd", null);
            return descriptor;
        } catch (IOException e) {
            // An I/O failure yields null rather than an exception.
            return null;
        }
    }
}
