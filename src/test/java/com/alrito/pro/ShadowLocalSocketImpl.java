/*
 * Stands in for android.net.LocalSocketImpl by mapping each impl's FileDescriptor to a JDK
 * UNIX-domain channel in CHANNELS. create sets only a bare descriptor; bind attaches a
 * ServerSocketChannel, connect a connected SocketChannel, and accept registers each accepted
 * connection under a new descriptor on the other impl. Streams, shutdowns and close all find the
 * channel through the descriptor, so create must precede bind or connect, and a connection must
 * exist before any stream call.
 */
package com.alrito.pro;

import android.net.LocalSocketAddress;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's unix-domain sockets for android.net.LocalSocket and LocalServerSocket, which
 * Robolectric lacks (the framework's implementation is native): a socket in the filesystem
 * namespace is a Java UNIX-domain channel, found again by its descriptor (LocalServerSocket takes
 * the descriptor of a bound LocalSocket). Java cannot pass descriptors along (SCM_RIGHTS), so
 * none are sent or received. A path too long for a socket address is reached through its
 * directory, as the OpenVPN stand-in does.
 */
@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
public class ShadowLocalSocketImpl {

    /** The longest socket path Linux takes, with its terminating zero. */
    private static final int MAX_PATH = 108;

    /**
     * FileDescriptor keeps Object's equals, so each fresh descriptor made here is its own key;
     * weak keys let entries go with their descriptors.
     */
    private static final Map<FileDescriptor, Object> CHANNELS = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private Object realImpl;
    /**
     * Built on first request and reused; both getters hold the impl's lock while doing so.
     */
    private InputStream in;
    private OutputStream out;

    private FileDescriptor fd() {
        return ReflectionHelpers.getField(realImpl, "fd");
    }

    private Object channel() throws IOException {
        // A null fd means create never ran or close already cleared it; both give the same error.
        Object channel = fd() == null ? null : CHANNELS.get(fd());
        if (channel == null) {
            throw new IOException("socket not created");
        }
        return channel;
    }

    private SocketChannel stream() throws IOException {
        Object channel = channel();
        if (!(channel instanceof SocketChannel)) {
            throw new IOException("socket not connected");
        }
        return (SocketChannel) channel;
    }

    private static UnixDomainSocketAddress address(LocalSocketAddress endpoint) throws IOException {
        // UnixDomainSocketAddress takes only paths, so abstract and reserved names cannot be
        // mapped.
        if (endpoint.getNamespace() != LocalSocketAddress.Namespace.FILESYSTEM) {
            throw new IOException("only filesystem sockets are supported");
        }
        return UnixDomainSocketAddress.of(endpoint.getName());
    }

    @Implementation
    protected void create(int sockType) throws IOException {
        if (fd() != null) {
            throw new IOException("LocalSocketImpl already has an fd");
        }
        ReflectionHelpers.setField(realImpl, "fd", new FileDescriptor());
        // Marks the descriptor as owned, which is what lets close() close its channel.
        ReflectionHelpers.setField(realImpl, "mFdCreatedInternally", true);
    }

    @Implementation
    protected void bind(LocalSocketAddress endpoint) throws IOException {
        if (fd() == null) {
            throw new IOException("socket not created");
        }
        ServerSocketChannel channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        Path path = address(endpoint).getPath();
        // Measured in UTF-8 bytes with room for the terminating zero: a 107-byte path binds
        // directly, a 108-byte one goes through the link.
        if (path.toString().getBytes(StandardCharsets.UTF_8).length < MAX_PATH) {
            channel.bind(UnixDomainSocketAddress.of(path));
        } else {
            // Robolectric's data dirs are deeper than a device's, past what a socket address
            // holds: the socket is made in its directory through a short link to it.
            Path link = Files.createTempFile("ls", "");
            // The temp file only reserves a short unique name; it is deleted so the symbolic link
            // can take that name.
            Files.delete(link);
            Files.createSymbolicLink(link, path.toAbsolutePath().getParent());
            try {
                // Binding follows the link, so the socket file is made in the real directory under
                // its own name.
                channel.bind(UnixDomainSocketAddress.of(link.resolve(path.getFileName())));
            } finally {
                // Removing the link leaves the bound socket file where it is.
                Files.delete(link);
            }
        }
        CHANNELS.put(fd(), channel);
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint, int timeout) throws IOException {
        if (fd() == null) {
            throw new IOException("socket not created");
        }
        // Opening with an address connects before returning, so the stored channel is already
        // connected.
        CHANNELS.put(fd(), SocketChannel.open(address(endpoint)));
    }

    @Implementation
    protected void listen(int backlog) throws IOException {
        // A bound ServerSocketChannel already listens with its own backlog, so only the bind is
        // checked.
        if (!(channel() instanceof ServerSocketChannel)) {
            throw new IOException("socket not bound");
        }
    }

    @Implementation
    protected void accept(@ClassName("android.net.LocalSocketImpl") Object accepted) throws IOException {
        Object channel = channel();
        if (!(channel instanceof ServerSocketChannel)) {
            throw new IOException("socket not listening");
        }
        // Blocks until a client connects, since the channel is in blocking mode.
        SocketChannel connection = ((ServerSocketChannel) channel).accept();
        FileDescriptor descriptor = new FileDescriptor();
        CHANNELS.put(descriptor, connection);
        // The accepted impl owns its own descriptor, so closing it closes this connection and not
        // the server.
        ReflectionHelpers.setField(accepted, "fd", descriptor);
        ReflectionHelpers.setField(accepted, "mFdCreatedInternally", true);
    }

    @Implementation
    protected synchronized InputStream getInputStream() throws IOException {
        SocketChannel channel = stream();
        if (in == null) {
            in = new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    // Zero-length requests return 0 without touching the channel; otherwise the
                    // blocking read gives at least one byte or -1 at end of stream.
                    return length == 0 ? 0 : channel.read(ByteBuffer.wrap(buffer, offset, length));
                }
            };
        }
        return in;
    }

    @Implementation
    protected synchronized OutputStream getOutputStream() throws IOException {
        SocketChannel channel = stream();
        if (out == null) {
            out = new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] buffer, int offset, int length) throws IOException {
                    ByteBuffer bytes = ByteBuffer.wrap(buffer, offset, length);
                    // One channel write may take only part of the buffer, so it loops until every
                    // byte is sent.
                    while (bytes.hasRemaining()) {
                        channel.write(bytes);
                    }
                }
            };
        }
        return out;
    }

    @Implementation
    protected int available() {
        // The channel offers no count of buffered bytes, so nothing is ever reported ready.
        return 0;
    }

    @Implementation
    protected void shutdownInput() throws IOException {
        stream().shutdownInput();
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        stream().shutdownOutput();
    }

    /** As the framework's: only a socket created here (not one made from a given descriptor) is closed. */
    @Implementation
    protected void close() throws IOException {
        // Locking the real impl keeps two closes from both passing the descriptor check.
        synchronized (realImpl) {
            FileDescriptor descriptor = fd();
            boolean own = ReflectionHelpers.getField(realImpl, "mFdCreatedInternally");
            // A descriptor not created internally keeps its channel open; fd is cleared either
            // way.
            if (descriptor != null && own) {
                Object channel = CHANNELS.remove(descriptor);
                if (channel instanceof java.io.Closeable) {
                    ((java.io.Closeable) channel).close();
                }
            }
            ReflectionHelpers.setField(realImpl, "fd", null);
        }
    }
}
