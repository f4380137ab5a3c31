/*
 * Tests that a server-list Batch round-trips through a NativeBuffer and that the registry drops
 * buffers nothing holds. The first test writes the record into a buffer sized by its own size(),
 * finds it again by address, reads it back through Batch.fromBuffer and compares the fields. The
 * second test drops a buffer and forces collection until wrap no longer finds it.
 */
package com.alrito.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.Batch;
import app.core.ConfigEntry;
import app.core.ServerConfig;

import org.junit.Test;

/**
 * A record written into a NativeBuffer by its own write reads back through its own read; a buffer
 * that nothing holds leaves the registry.
 */
public class NativeBufferTest {

    @Test
    public void serverListRecordReadsBackWithTheSameFields() {
        ConfigEntry server = new ConfigEntry();
        server.kind = 5;
        server.flags = 2;
        server.title = "DE";
        // The non-ASCII letters make the UTF-8 byte count differ from the char count, which tests
        // the length prefix.
        server.url = "M\u00fcnchen, K\u00f6ln";
        server.imageUrl = "vless://id@127.0.0.1:10443";
        server.clickUrl = null;
        server.trackingUrl = "p";
        ServerConfig settings = new ServerConfig();
        settings.mainLink = "http://localhost/";
        // 300 bytes is more than 253, so this string takes the 4-byte prefix: 4 + 300 = 304 bytes,
        // already a multiple of 4.
        settings.shareText = new String(new char[300]).replace('\0', 'x');
        settings.pingInterval = 1800;
        settings.maxTries = -15;
        settings.dnsEnabled = true;
        settings.adsInterval = 600;
        Batch list = new Batch(1);
        list.records.add(server);
        list.snapshot = settings;
        // This value is above the int range, so it checks that all 8 bytes of the long survive.
        list.timestamp = 0x1_2345_6789L;

        // As the app sends a record: a buffer of the record's size, filled by write, found by address.
        NativeBuffer written = new NativeBuffer(list.size());
        list.write(written);
        assertEquals(list.size(), written.buffer.position());
        // A capacity equal to size() shows ensureRoom never grew the buffer, so size() counted
        // every byte exactly.
        assertEquals(list.size(), written.buffer.capacity());
        NativeBuffer buffer = NativeBuffer.wrap(written.address);
        // wrap rewinds to position 0, and the first int read is the record id that fromBuffer
        // expects.
        Batch read = Batch.fromBuffer(buffer, buffer.readInt());

        assertEquals(1, read.kind);
        assertEquals(0x1_2345_6789L, read.timestamp);
        ConfigEntry entry = (ConfigEntry) read.records.get(0);
        assertEquals(1, read.records.size());
        assertEquals(5, entry.kind);
        assertEquals(2, entry.flags);
        assertEquals("DE", entry.title);
        assertEquals(server.url, entry.url);
        assertEquals(server.imageUrl, entry.imageUrl);
        // A null is written as an empty string, so it reads back as "".
        assertEquals("", entry.clickUrl);
        assertEquals("p", entry.trackingUrl);
        assertEquals("http://localhost/", read.snapshot.mainLink);
        assertEquals(settings.shareText, read.snapshot.shareText);
        assertEquals("", read.snapshot.privacyLink);
        assertEquals(1800, read.snapshot.pingInterval);
        assertEquals(-15, read.snapshot.maxTries);
        assertTrue(read.snapshot.dnsEnabled);
        assertEquals(600, read.snapshot.adsInterval);
        assertEquals(list.size(), buffer.buffer.position());
    }

    @Test
    public void aBufferNothingHoldsIsNoLongerKept() throws InterruptedException {
        // Only the registry's weak entry refers to this buffer, so wrap returns null once it is
        // collected, even before the entry is removed.
        long address = new NativeBuffer(64).address;
        for (int i = 0; i < 50 && NativeBuffer.wrap(address) != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(NativeBuffer.wrap(address));
    }
}
