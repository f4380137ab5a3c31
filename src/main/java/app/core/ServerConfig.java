package app.core;

import com.alrito.vpn.NativeBuffer;

/**
 * Server-sent settings that come with a server list; every field is copied into the AppConfig
 * field of the same name when the list is accepted.
 */
public final class ServerConfig extends NativeRecord {

    public String mainLink;
    public String channelLink;
    public String supportLink;
    public String shareText;
    public String privacyLink;
    public int pingInterval;
    public int pingTimeout;
    public int maxTries;
    public int resetInterval;
    public int minVersion;
    public boolean dnsEnabled;
    public int adsInterval;

    @Override
    public final void read(NativeBuffer buffer) {
        mainLink = buffer.readString();
        channelLink = buffer.readString();
        supportLink = buffer.readString();
        shareText = buffer.readString();
        privacyLink = buffer.readString();
        pingInterval = buffer.readInt();
        pingTimeout = buffer.readInt();
        maxTries = buffer.readInt();
        resetInterval = buffer.readInt();
        minVersion = buffer.readInt();
        dnsEnabled = buffer.readBoolean();
        adsInterval = buffer.readInt();
    }

    /**
     * write puts 32 fixed bytes plus the five strings: the id, six ints and the boolean at 4 each.
     * This is the total size() reports.
     */
    @Override
    public final void write(ValueSink sink) {
        // The id Batch checks before it reads a snapshot.
        sink.setInt(2023758061);
        sink.setString(mainLink);
        sink.setString(channelLink);
        sink.setString(supportLink);
        sink.setString(shareText);
        sink.setString(privacyLink);
        sink.setInt(pingInterval);
        sink.setInt(pingTimeout);
        sink.setInt(maxTries);
        sink.setInt(resetInterval);
        sink.setInt(minVersion);
        sink.setBoolean(dnsEnabled);
        sink.setInt(adsInterval);
    }
}
