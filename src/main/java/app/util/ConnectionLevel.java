package app.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How far the VPN connection has got. It is parceled by ordinal, so the order of the constants
 * is part of the status binder's format.
 */
public enum ConnectionLevel implements Parcelable {
    /**
     * Adding a level changes no existing ordinal only when it is appended after UNKNOWN_LEVEL.
     */
    LEVEL_CONNECTED,
    LEVEL_VPNPAUSED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NONETWORK,
    LEVEL_NOTCONNECTED,
    LEVEL_START,
    LEVEL_AUTH_FAILED,
    LEVEL_WAITING_FOR_USER_INPUT,
    UNKNOWN_LEVEL;

    public static final Parcelable.Creator<ConnectionLevel> CREATOR = new ParcelableFactory(0);

    /**
     * The level of a state name from the OpenVPN management interface.
     */
    public static ConnectionLevel forState(String state) {
        // Names match case-sensitively. A null state throws. Any name not listed, including ones
        // posted by this app itself, maps to UNKNOWN_LEVEL.
        switch (state) {
            case "CONNECTING":
            case "WAIT":
            case "RECONNECTING":
            case "RESOLVE":
            case "TCP_CONNECT":
                return LEVEL_CONNECTING_NO_SERVER_REPLY_YET;
            case "AUTH":
            case "GET_CONFIG":
            case "ASSIGN_IP":
            case "ADD_ROUTES":
            case "AUTH_PENDING":
                return LEVEL_CONNECTING_SERVER_REPLIED;
            case "CONNECTED":
                return LEVEL_CONNECTED;
            case "DISCONNECTED":
            case "EXITING":
                return LEVEL_NOTCONNECTED;
            case "AUTH_FAILED":
                return LEVEL_AUTH_FAILED;
            default:
                return UNKNOWN_LEVEL;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
