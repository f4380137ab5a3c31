package com.ironsource.sdk.controller;

import android.content.Context;

import com.alrito.connection.core.QuickTileService;

/**
 * Small helpers of the VPN log and the quick tile.
 */
public abstract class LogAndTileHelpers {

    /**
     * Turns a parceled log level value into the stored level: the level's position in the order
     * INFO, ERROR, WARNING, VERBOSE, DEBUG plus one (INFO is 1), or 0 for an unknown value. The
     * parceled values are INFO 2, ERROR -2, WARNING 1, VERBOSE 3 and DEBUG 4.
     */
    public static int logLevelOf(int value) {
        // Example: a parceled ERROR, -2, becomes 2, its place in the order. An unknown value such
        // as 0 becomes 0.
        switch (value) {
            case 2:
                return 1;
            case -2:
                return 2;
            case 1:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * The context the tile's icon is loaded from.
     */
    public static Context tileContext(QuickTileService service) {
        // The application context lives longer than the tile service itself.
        return service.getApplicationContext();
    }
}
