/*
 * Serializes three layouts of a batch record, with the layout fixed by kind. fromBuffer maps a
 * header id to a kind and then calls read, which expects that header to be consumed already; write
 * emits the header itself before the body. Kind 0 carries a list of ServerAuth items. Kinds 1 and
 * 2 share one layout, a ConfigEntry list followed by a ServerConfig snapshot and a timestamp, and
 * differ only in their header id.
 */
package app.core;

import com.alrito.vpn.NativeBuffer;

import java.util.ArrayList;

public final class Batch extends NativeRecord {

    public static final int KIND_SERVER_AUTHS = 0;

    /**
     * Set at construction and never changed; it selects both the layout read expects and the
     * header id write emits.
     */
    public final int kind;

    /**
     * Filled only for kind 0.
     */
    public final ArrayList<ServerAuth> items = new ArrayList<>();
    /**
     * Filled, along with snapshot and timestamp, only for kinds 1 and 2.
     */
    public final ArrayList<NativeRecord> records = new ArrayList<>();
    public ServerConfig snapshot;
    public long timestamp;

    /**
     * Any int is accepted; read and write treat every value other than 0 and 1 the same way as
     * kind 2.
     */
    public Batch(int kind) {
        this.kind = kind;
    }

    /**
     * constructorId is the header id write puts first; it picks the kind. Returns null for any
     * other id without touching the buffer.
     */
    public static Batch fromBuffer(NativeBuffer buffer, int constructorId) {
        final int kind;
        switch (constructorId) {
            case -268458835:
                kind = KIND_SERVER_AUTHS;
                break;
            case 415244543:
                kind = 1;
                break;
            case 2023760077:
                kind = 2;
                break;
            default:
                return null;
        }

        final Batch batch = new Batch(kind);
        batch.read(buffer);
        return batch;
    }

    @Override
    public final void read(NativeBuffer buffer) {
        // Every element is prefixed with its constructor id; an unknown id stops reading.
        switch (kind) {
            case KIND_SERVER_AUTHS: {
                final int count = buffer.readInt();
                for (int index = 0; index < count; index++) {
                    final int constructorId = buffer.readInt();
                    // Only id 715147519 yields a ServerAuth; any other id ends read with the items
                    // read so far and leaves the rest of the buffer unconsumed. Example: a count
                    // of 3 with a bad second id leaves one item in the list.
                    ServerAuth item = 715147519 == constructorId ? new ServerAuth() : null;
                    if (item != null) {
                        item.read(buffer);
                    }
                    if (item == null) {
                        return;
                    }
                    items.add(item);
                }
                return;
            }
            case 1: {
                final int count = buffer.readInt();
                for (int index = 0; index < count; index++) {
                    final int constructorId = buffer.readInt();
                    // Same rule with ConfigEntry id 2023758063; returning early here also skips
                    // the snapshot and timestamp, so snapshot stays null and timestamp stays 0.
                    NativeRecord record = 2023758063 == constructorId ? new ConfigEntry() : null;
                    if (record != null) {
                        record.read(buffer);
                    }
                    if (record == null) {
                        return;
                    }
                    records.add(record);
                }
                final int serverConfigId = buffer.readInt();
                // A mismatched id leaves snapshot null and reads no snapshot body, but the
                // timestamp is still read straight after that id.
                snapshot = 2023758061 == serverConfigId ? new ServerConfig() : null;
                if (snapshot != null) {
                    snapshot.read(buffer);
                }
                timestamp = buffer.readLong();
                return;
            }
            // Covers kind 2 and any other value; its layout matches kind 1.
            default: {
                final int count = buffer.readInt();
                for (int index = 0; index < count; index++) {
                    final int constructorId = buffer.readInt();
                    NativeRecord record = 2023758063 == constructorId ? new ConfigEntry() : null;
                    if (record != null) {
                        record.read(buffer);
                    }
                    if (record == null) {
                        return;
                    }
                    records.add(record);
                }
                final int serverConfigId = buffer.readInt();
                snapshot = 2023758061 == serverConfigId ? new ServerConfig() : null;
                if (snapshot != null) {
                    snapshot.read(buffer);
                }
                timestamp = buffer.readLong();
                return;
            }
        }
    }

    @Override
    public final void write(ValueSink sink) {
        switch (kind) {
            case KIND_SERVER_AUTHS:
                // Header first, then the count, then each item through its own write.
                sink.setInt(-268458835);
                final int authCount = items.size();
                sink.setInt(authCount);
                for (int index = 0; index < authCount; index++) {
                    items.get(index).write(sink);
                }
                return;
            case 1: {
                sink.setInt(415244543);
                final int savedCount = records.size();
                sink.setInt(savedCount);
                for (int index = 0; index < savedCount; index++) {
                    // ConfigEntry.write puts its id before its fields, which is the prefix read
                    // checks for.
                    records.get(index).write(sink);
                }
                // snapshot is dereferenced here, so kinds 1 and 2 need it set before write is
                // called.
                snapshot.write(sink);
                sink.setLong(timestamp);
                return;
            }
            default: {
                // Every kind besides 0 and 1 gets kind 2's header, so fromBuffer rebuilds it as
                // kind 2.
                sink.setInt(2023760077);
                final int count = records.size();
                sink.setInt(count);
                for (int index = 0; index < count; index++) {
                    records.get(index).write(sink);
                }
                snapshot.write(sink);
                sink.setLong(timestamp);
            }
        }
    }
}
