// Stand-in for the app's native library (the one ApplicationLoader loads; not to be had): the Java
// side of stubs/native/delightvpn.c, which forwards every native method of ConnectionsManager and
// NativeUtils to the static method of the same name here. The server it talks to is BackendServer.
package backend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.core.Batch;
import app.core.IntTriple;
import app.core.LabeledIntTriple;
import app.core.NativeRecord;
import app.core.RouteRecord;

import com.alrito.connection.core.CompleteDelegate;
import com.alrito.connection.core.RequestDelegateInternal;
import com.alrito.connection.core.ResponseDelegate2;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;

/**
 * The library's side: it keeps the server time and the granted time, turns the app's requests
 * into BackendServer calls, hands server lists to ConnectionsManager.processLoadServers and the
 * time state to ConnectionsManager.onConfigLoaded, and encrypts and decrypts records. Callbacks
 * into the app run on the main looper, in the order they were queued.
 *
 * The time state lives in the files directory given to native_init (STATE_FILE), the last server
 * list in the same directory (CACHE_FILE), so both outlive the process as the library's did.
 */
public final class NativeBackend {

    /** Markers of the three cipher variants, the first byte of every encrypted block. */
    static final int LOCAL = 1;
    static final int SERVER = 2;
    static final int TOKEN = 3;

    private static final byte[] KEY = "Acme Tunnel stand-in".getBytes(StandardCharsets.UTF_8);

    static final String STATE_FILE = "backend-state.json";
    static final String CACHE_FILE = "backend-servers.dat";

    private static final int INT_TRIPLE = -805809923;
    private static final int LABELED_INT_TRIPLE = 717836541;
    private static final int ROUTE_RECORD = 178764018;
    private static final int BATCH_KIND_1 = 415244543;
    private static final int BATCH_KIND_2 = 2023760077;

    static String filesPath;
    static String signature;
    static Context context;
    static boolean javaBuffers;
    static File serverFile;

    /** Seconds added to the clock to give the server time; only native_setTimeDifference sets it. */
    static long timeDifference;
    /** Server time (seconds) up to which time is granted; 0 until the app applies a grant. */
    static int grantedUntil;
    static int additionTime;
    static boolean grantEnabled;
    static String grantLabel;
    /** The user record last applied, plain. */
    static byte[] userRecord;
    /** Version of the server list last handed to the app in this process, 0 before the first. */
    static long deliveredVersion;

    private NativeBackend() {
    }

    /**
     * Whether requests travel in Java byte buffers. Here they always are the app's NativeBuffer
     * objects, so the flag is only kept.
     */
    public static synchronized void native_setJava(boolean useJavaBuffers) {
        javaBuffers = useJavaBuffers;
    }

    /**
     * Keeps the files path, the signing-certificate digest and the context, and reads back the
     * time state saved there.
     */
    public static synchronized void native_init(String path, String version, Context appContext) {
        filesPath = path;
        signature = version;
        context = appContext;
        try {
            File file = new File(path, STATE_FILE);
            if (file.exists()) {
                JSONObject state = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                grantedUntil = state.optInt("grantedUntil");
                additionTime = state.optInt("additionTime");
                grantEnabled = state.optBoolean("grantEnabled");
                grantLabel = state.has("label") ? state.getString("label") : null;
                userRecord = state.has("user") ? decrypt(Base64.getDecoder().decode(state.getString("user"))) : null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With serverNow, the server time: the clock in seconds plus the difference. Without, the
     * server time up to which time is granted (0 while none was ever granted).
     */
    public static synchronized int native_getCurrentTime(boolean serverNow) {
        if (serverNow) {
            return (int) (System.currentTimeMillis() / 1000L + timeDifference);
        }
        return grantedUntil;
    }

    /**
     * The difference in seconds between the server time and the clock.
     */
    public static synchronized void native_setTimeDifference(long difference) {
        timeDifference = difference;
    }

    /**
     * Sends the serialized request at address to the server and calls listener back with the
     * address of the reply, or 0 when the server gave none. A config reply first delivers the
     * server list and the time state.
     */
    public static void native_sendRequest(long address, RequestDelegateInternal listener) {
        NativeBuffer reply = null;
        try {
            BackendServer.Response response = BackendServer.handle(NativeBuffer.wrap(address));
            if (response != null) {
                if (response.servers != null) {
                    deliverServers(response.servers, response.names, true);
                    postConfigLoaded();
                }
                NativeBuffer buffer = new NativeBuffer(4 + NativeBuffer.stringSize(response.text));
                // A StringHolder: its id, then the text.
                buffer.setInt(-3055444);
                buffer.setString(response.text);
                reply = buffer;
            }
        } catch (Exception ignored) {
            reply = null;
        }
        if (listener != null) {
            // The task holds the reply itself, as the registry lets go of a buffer nothing holds.
            NativeBuffer result = reply;
            post(() -> listener.run(result != null ? result.address : 0));
        }
    }

    /**
     * Loads the server list kept in the directory path and hands it to the app; delegate gets its
     * version and false, or 0 and true when none is kept there.
     */
    public static void native_loadData(String path, ResponseDelegate2 delegate) {
        Batch cached = null;
        try {
            File file = new File(path, CACHE_FILE);
            if (file.exists()) {
                byte[] plain = decrypt(Files.readAllBytes(file.toPath()));
                NativeBuffer buffer = bufferOf(plain);
                cached = Batch.fromBuffer(buffer, buffer.readInt());
            }
        } catch (Exception ignored) {
            cached = null;
        }
        if (cached != null) {
            deliverServers(cached, null, false);
        }
        if (delegate != null) {
            long version = cached != null ? cached.timestamp : 0;
            boolean none = cached == null;
            post(() -> delegate.run(version, none));
        }
    }

    /**
     * Finds the server (its data file: the system property backend.servers, else
     * stubs/native/servers.json under the working directory) and tells delegate once it is set.
     */
    public static void native_loadUrl(CompleteDelegate delegate) {
        synchronized (NativeBackend.class) {
            serverFile = locateServer();
        }
        if (delegate != null) {
            post(delegate::run);
        }
    }

    /**
     * Imports a config that came another way than the server (the DNS and Remote Config
     * fallbacks): an encrypted record, applied as native_applyNewConfig applies one. receivedTime
     * is not needed, as a server list carries its own version.
     */
    public static void native_importConfig(byte[] data, int receivedTime) {
        byte[] plain = data == null ? null : decrypt(data);
        if (plain != null) {
            apply(plain);
        }
    }

    /**
     * Applies the record at address: source 2 is a plain record the app built itself (a time
     * grant), 3 the encrypted user record, 0 an encrypted config pushed by the server. A time
     * triple sets the granted time and is echoed to onConfigLoaded, a user record is kept, a server
     * list goes to processLoadServers.
     */
    public static void native_applyNewConfig(long address, int source) {
        NativeBuffer buffer = NativeBuffer.wrap(address);
        if (buffer == null) {
            return;
        }
        byte[] bytes = bytesOf(buffer);
        byte[] plain = source == 2 ? bytes : decrypt(bytes);
        if (plain != null) {
            apply(plain);
        }
    }

    /**
     * Base64 of the bytes at address, encrypted for local storage, or with forServer for a record
     * the server keeps for another user.
     */
    public static String native_encrypt(long address, boolean forServer) {
        NativeBuffer buffer = NativeBuffer.wrap(address);
        if (buffer == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(encrypt(bytesOf(buffer), forServer ? SERVER : LOCAL));
    }

    /**
     * Base64 of the encrypted UTF-8 text (the push token).
     */
    public static String native_encrypt2(String data) {
        if (data == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(encrypt(data.getBytes(StandardCharsets.UTF_8), TOKEN));
    }

    /**
     * Replaces the bytes at address with their plaintext, from position 0. Bytes that are not an
     * encrypted block are left as they are.
     */
    public static void native_decrypt(long address) {
        NativeBuffer buffer = NativeBuffer.wrap(address);
        if (buffer == null) {
            return;
        }
        byte[] plain = decrypt(bytesOf(buffer));
        if (plain != null) {
            buffer.buffer = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /**
     * NativeUtils.getJNIAPI: the server this library talks to, the path of its data file.
     */
    public static String getJNIAPI() {
        return serverLocation().getPath();
    }

    static synchronized File serverLocation() {
        if (serverFile == null) {
            serverFile = locateServer();
        }
        return serverFile;
    }

    private static File locateServer() {
        String path = System.getProperty("backend.servers");
        return new File(path != null ? path : "stubs/native/servers.json").getAbsoluteFile();
    }

    private static void apply(byte[] plain) {
        NativeBuffer buffer = bufferOf(plain);
        int id = buffer.readInt();
        switch (id) {
            case INT_TRIPLE:
            case LABELED_INT_TRIPLE: {
                IntTriple triple = id == INT_TRIPLE ? new IntTriple() : new LabeledIntTriple();
                triple.read(buffer);
                synchronized (NativeBackend.class) {
                    grantedUntil = triple.minor;
                    additionTime = triple.major;
                    grantEnabled = triple.enabled;
                    grantLabel = triple.label;
                    saveState();
                }
                postConfigLoaded();
                break;
            }
            case ROUTE_RECORD:
                if (RouteRecord.fromBuffer(buffer, id) != null) {
                    synchronized (NativeBackend.class) {
                        userRecord = plain;
                        saveState();
                    }
                }
                break;
            case BATCH_KIND_1:
            case BATCH_KIND_2: {
                Batch servers = Batch.fromBuffer(buffer, id);
                if (servers != null) {
                    deliverServers(servers, null, true);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Queues processLoadServers for the list (and the server names, when given). requestFresh is
     * set when the app already got a list of another version in this process, as its server ids
     * then change.
     */
    private static void deliverServers(Batch servers, Batch names, boolean keep) {
        NativeBuffer list = serialize(servers);
        NativeBuffer namesBuffer = names != null ? serialize(names) : null;
        boolean fresh;
        synchronized (NativeBackend.class) {
            fresh = deliveredVersion != 0 && deliveredVersion != servers.timestamp;
            deliveredVersion = servers.timestamp;
            if (keep && filesPath != null) {
                try {
                    Files.write(new File(filesPath, CACHE_FILE).toPath(), encrypt(bytesOf(list), LOCAL));
                } catch (Exception ignored) {
                }
            }
        }
        post(() -> ConnectionsManager.processLoadServers(list.address, namesBuffer != null ? namesBuffer.address : 0, fresh));
    }

    /**
     * Queues onConfigLoaded with the time state: a LabeledIntTriple when the last grant carried a
     * label, else an IntTriple (major the addition time, minor the granted-until time).
     */
    private static void postConfigLoaded() {
        IntTriple triple;
        synchronized (NativeBackend.class) {
            triple = grantLabel != null ? new LabeledIntTriple() : new IntTriple();
            triple.major = additionTime;
            triple.minor = grantedUntil;
            triple.enabled = grantEnabled;
            triple.label = grantLabel;
        }
        NativeBuffer buffer = serialize(triple);
        post(() -> ConnectionsManager.onConfigLoaded(buffer.address));
    }

    private static void saveState() {
        if (filesPath == null) {
            return;
        }
        try {
            JSONObject state = new JSONObject();
            state.put("grantedUntil", grantedUntil);
            state.put("additionTime", additionTime);
            state.put("grantEnabled", grantEnabled);
            if (grantLabel != null) {
                state.put("label", grantLabel);
            }
            if (userRecord != null) {
                state.put("user", Base64.getEncoder().encodeToString(encrypt(userRecord, LOCAL)));
            }
            Files.write(new File(filesPath, STATE_FILE).toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static NativeBuffer serialize(NativeRecord record) {
        NativeBuffer buffer = new NativeBuffer(record.size());
        record.write(buffer);
        return buffer;
    }

    /**
     * A new buffer holding bytes, positioned at 0 for reading.
     */
    static NativeBuffer bufferOf(byte[] bytes) {
        NativeBuffer buffer = new NativeBuffer(bytes.length);
        buffer.writeBytes(bytes);
        return NativeBuffer.wrap(buffer.address);
    }

    /**
     * The bytes of a buffer up to its limit (the callers size their buffers exactly).
     */
    static byte[] bytesOf(NativeBuffer buffer) {
        ByteBuffer bytes = buffer.buffer;
        byte[] out = new byte[bytes.limit()];
        System.arraycopy(bytes.array(), bytes.arrayOffset(), out, 0, out.length);
        return out;
    }

    /**
     * The variant marker, then the bytes XORed with the key stream of that variant.
     */
    static byte[] encrypt(byte[] plain, int variant) {
        byte[] out = new byte[plain.length + 1];
        out[0] = (byte) variant;
        for (int i = 0; i < plain.length; i++) {
            out[i + 1] = (byte) (plain[i] ^ keyByte(variant, i));
        }
        return out;
    }

    /**
     * The plaintext of an encrypted block, or null when data does not start with a variant marker.
     */
    static byte[] decrypt(byte[] data) {
        if (data.length == 0 || data[0] < LOCAL || data[0] > TOKEN) {
            return null;
        }
        int variant = data[0];
        byte[] out = new byte[data.length - 1];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (data[i + 1] ^ keyByte(variant, i));
        }
        return out;
    }

    private static int keyByte(int variant, int index) {
        return KEY[index % KEY.length] ^ (variant * 73 + index * 31);
    }
}
