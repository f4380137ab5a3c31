package app.core;

import com.alrito.vpn.NativeBuffer;

/**
 * The user record kept encrypted in AppConfig.userConfig: name is the user id, address the
 * referral code, routeId the plan level, enabled whether the user is activated, and region the
 * extra string a user check stores.
 */
public class RouteRecord extends NativeRecord {

    /**
     * write puts this id first and fromBuffer matches it. Changing it makes fromBuffer return null
     * for every userConfig written before.
     */
    private static final int CONSTRUCTOR = 178764018;

    public String name;
    public String address;
    public String region;
    public int routeId;
    public boolean enabled;

    /**
     * Returns null for any other id without touching the buffer.
     */
    public static RouteRecord fromBuffer(NativeBuffer buffer, int constructorId) {
        if (CONSTRUCTOR != constructorId) {
            return null;
        }

        final RouteRecord record = new RouteRecord();
        record.read(buffer);
        return record;
    }

    @Override
    public void read(NativeBuffer buffer) {
        name = buffer.readString();
        address = buffer.readString();
        region = buffer.readString();
        routeId = buffer.readInt();
        enabled = buffer.readBoolean();
    }

    @Override
    public void write(ValueSink sink) {
        sink.setInt(CONSTRUCTOR);
        sink.setString(name);
        sink.setString(address);
        sink.setString(region);
        sink.setInt(routeId);
        sink.setBoolean(enabled);
    }
}
