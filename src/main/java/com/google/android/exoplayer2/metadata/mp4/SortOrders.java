package com.google.android.exoplayer2.metadata.mp4;

import com.alrito.vpn.ExcludeApp;

import java.util.Comparator;

import app.core.ConfigEntry;

/**
 * Sort orders of the app's lists; kind picks the order. Kind 3 sorts installed apps by name,
 * ignoring case; every other kind sorts servers by their measured ping (startTime), lowest first.
 * Unmeasured (0) and failed (-1) servers sort first, and the callers skip them.
 */
public final class SortOrders implements Comparator {

    public final int kind;

    public SortOrders(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 3:
                // Both names must be non-null; a null name throws NullPointerException.
                return ((ExcludeApp) first).name.compareToIgnoreCase(((ExcludeApp) second).name);
            default:
                // Long.compare avoids the overflow of subtracting. -1 sorts before 0, so failed
                // servers come before unmeasured ones.
                return Long.compare(((ConfigEntry) first).startTime, ((ConfigEntry) second).startTime);
        }
    }
}
