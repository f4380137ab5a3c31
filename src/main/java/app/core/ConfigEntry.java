/*
 * Holds one config entry that Batch reads after consuming its id; write emits id 2023758063, then
 * kind, flags and five strings, in the same order read uses.
 */
package app.core;

import com.alrito.vpn.NativeBuffer;

public final class ConfigEntry extends NativeRecord {

    public int kind;
    /**
     * startTime, endTime, active, tag and message are never read or written here; message starts
     * as the empty string.
     */
    public long startTime;
    public long endTime;
    public boolean active;
    public int flags;
    public String tag;
    public String message = "";

    public String title;
    public String url;
    public String imageUrl;
    public String clickUrl;
    public String trackingUrl;

    @Override
    public final void read(NativeBuffer buffer) {
        kind = buffer.readInt();
        flags = buffer.readInt();
        title = buffer.readString();
        url = buffer.readString();
        imageUrl = buffer.readString();
        clickUrl = buffer.readString();
        trackingUrl = buffer.readString();
    }

    @Override
    public final void write(ValueSink sink) {
        sink.setInt(2023758063);
        sink.setInt(kind);
        sink.setInt(flags);
        sink.setString(title);
        sink.setString(url);
        sink.setString(imageUrl);
        sink.setString(clickUrl);
        sink.setString(trackingUrl);
    }
}
