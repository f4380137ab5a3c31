package com.google.android.gms.internal.ads;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

/**
 * Quick settings tile access, kept apart from the callers for API 24.
 */
public abstract class QuickTileAccess {

    public static Tile getTile(TileService service) {
        // Call only on API 24 or later, where TileService exists.
        return service.getQsTile();
    }
}
