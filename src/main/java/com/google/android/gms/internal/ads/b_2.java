package com.google.android.gms.internal.ads;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

/**
 * Quick settings tile access, kept apart from the callers for API 24.
 */
public abstract class b_2 {

    public static Tile k(TileService service) {
        return service.getQsTile();
    }
}
