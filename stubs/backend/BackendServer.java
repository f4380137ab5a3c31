// Stand-in for the app's backend server (not to be had): answers the requests that NativeBackend,
// the stand-in native library, sends it. Servers and settings come from its data file
// (stubs/native/servers.json); users, push tokens and messages are kept as the app sends them.
package backend;

import app.core.Batch;
import app.core.ConfigEntry;
import app.core.RouteRecord;
import app.core.ServerAuth;
import app.core.ServerConfig;

import com.alrito.vpn.NativeBuffer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request is its record's constructor id and fields, as the app's record classes write them;
 * the reply is a text, which the library sends back as a StringHolder. A config request also
 * returns the server list and the server names. No reply (null) is an error for the app.
 */
final class BackendServer {

    /**
     * text is the reply; servers and names are set for config requests only.
     */
    static final class Response {
        final String text;
        final Batch servers;
        final Batch names;

        Response(String text, Batch servers, Batch names) {
            this.text = text;
            this.servers = servers;
            this.names = names;
        }

        Response(String text) {
            this(text, null, null);
        }
    }

    /** User records by user id, plain, as the app last uploaded them. */
    private static final Map<String, byte[]> users = new LinkedHashMap<>();
    private static final Map<String, String> pushTokens = new HashMap<>();
    private static final List<String> messages = new ArrayList<>();

    private BackendServer() {
    }

    static synchronized Response handle(NativeBuffer request) throws Exception {
        int id = request.readInt();
        switch (id) {
            case 1117794285: // StringMessage: the config request (its text names no other config)
                request.readString();
                return config();
            case -1499385874: // EmptyMessage: the loading screen's import retry
                return config();
            case 1405800412: // StringPair kinds 0 to 3
                return pair(0, request.readString(), request.readString());
            case 631823052:
                return pair(1, request.readString(), request.readString());
            case 1117794284:
                return pair(2, request.readString(), request.readString());
            case 1974521822:
                return pair(3, request.readString(), request.readString());
            case 278986716: { // TripleString: method, flag, JSON
                String method = request.readString();
                String flag = request.readString();
                String body = request.readString();
                return "updateUser".equals(method) ? updateUser(flag, new JSONObject(body)) : null;
            }
            default:
                return null;
        }
    }

    /**
     * The server list from the data file as a kind-1 Batch (ConfigEntry records in file order, the
     * settings, and the file's CRC32 as the version), and the server names as a kind-0 Batch. The
     * reply text is the version.
     */
    private static Response config() throws Exception {
        byte[] raw = Files.readAllBytes(NativeBackend.serverLocation().toPath());
        JSONObject data = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        CRC32 crc = new CRC32();
        crc.update(raw);
        // The app never accepts version 0.
        long version = crc.getValue() == 0 ? 1 : crc.getValue();

        Batch servers = new Batch(1);
        Batch names = new Batch(Batch.KIND_SERVER_AUTHS);
        JSONArray list = data.getJSONArray("servers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            ConfigEntry server = new ConfigEntry();
            server.kind = i;
            server.flags = item.getInt("type");
            server.title = item.getString("countryCode");
            server.url = item.getString("country");
            // A V2Ray share link, or the OpenVPN config (a text or its lines) with its login.
            if (item.has("v2ray")) {
                server.imageUrl = item.getString("v2ray");
            } else {
                Object config = item.get("openvpn");
                server.imageUrl = config instanceof JSONArray ? join((JSONArray) config) : config.toString();
            }
            server.clickUrl = item.optString("username", "");
            server.trackingUrl = item.optString("password", "");
            servers.records.add(server);

            ServerAuth name = new ServerAuth();
            name.name = item.getString("name");
            names.items.add(name);
        }

        JSONObject settings = data.getJSONObject("settings");
        ServerConfig snapshot = new ServerConfig();
        snapshot.mainLink = settings.optString("mainLink", "");
        snapshot.channelLink = settings.optString("channelLink", "");
        snapshot.supportLink = settings.optString("supportLink", "");
        snapshot.shareText = settings.optString("shareText", "");
        snapshot.privacyLink = settings.optString("privacyLink", "");
        snapshot.pingInterval = settings.optInt("pingInterval");
        snapshot.pingTimeout = settings.optInt("pingTimeout");
        snapshot.maxTries = settings.optInt("maxTries");
        snapshot.resetInterval = settings.optInt("resetInterval");
        snapshot.minVersion = settings.optInt("minVersion");
        snapshot.dnsEnabled = settings.optBoolean("dnsEnabled");
        snapshot.adsInterval = settings.optInt("adsInterval");
        servers.snapshot = snapshot;
        servers.timestamp = version;
        return new Response(String.valueOf(version), servers, names);
    }

    /** The settings of the data file, read again on each call as for a config request. */
    private static JSONObject settings() throws Exception {
        byte[] raw = Files.readAllBytes(NativeBackend.serverLocation().toPath());
        return new JSONObject(new String(raw, StandardCharsets.UTF_8)).getJSONObject("settings");
    }

    private static String join(JSONArray lines) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            text.append(lines.getString(i)).append('\n');
        }
        return text.toString();
    }

    /**
     * checkUser looks a user up by id (kind 2) or by referral code (kind 0) and answers the
     * encrypted record, or "" for none; checkUserWithCounter answers {"data": record or ""}; each
     * record answered carries in routeId the users who entered its code. sendMessage keeps the
     * text and answers the server time from which the next is taken (the setting messageInterval
     * seconds on); registerForPush keeps the decrypted token for the user id.
     */
    private static Response pair(int kind, String key, String value) throws Exception {
        if ("checkUser".equals(key)) {
            return new Response(answer(kind == 0 ? byCode(value) : users.get(value)));
        }
        if ("checkUserWithCounter".equals(key)) {
            return new Response(new JSONObject().put("data", answer(users.get(value))).toString());
        }
        if ("sendMessage".equals(key)) {
            messages.add(value);
            int interval = settings().optInt("messageInterval");
            return new Response(String.valueOf(NativeBackend.native_getCurrentTime(true) + interval));
        }
        if ("registerForPush".equals(key)) {
            JSONObject body = new JSONObject(value);
            byte[] token = NativeBackend.decrypt(Base64.getMimeDecoder().decode(body.getString("token")));
            if (token == null) {
                return null;
            }
            String uid = body.getString("uid");
            pushTokens.put(uid, new String(token, StandardCharsets.UTF_8));
            return new Response(uid);
        }
        return null;
    }

    /**
     * Stores the record in data under uid, whether the app saves its own user (flag "0") or sends
     * back the record of the user whose code it entered (flag "1"); answers the stored record.
     */
    private static Response updateUser(String flag, JSONObject body) throws Exception {
        byte[] record = NativeBackend.decrypt(Base64.getMimeDecoder().decode(body.getString("data")));
        if (record == null || read(record) == null) {
            return null;
        }
        users.put(body.getString("uid"), record);
        return new Response(encode(record));
    }

    private static byte[] byCode(String code) {
        for (byte[] record : users.values()) {
            RouteRecord user = read(record);
            if (user != null && code != null && code.equals(user.address)) {
                return record;
            }
        }
        return null;
    }

    /** The record, encrypted, with routeId the users who entered its code; "" for none. */
    private static String answer(byte[] record) {
        if (record == null) {
            return "";
        }
        RouteRecord user = read(record);
        user.routeId = invites(user.address);
        return encode(NativeBackend.bytesOf(NativeBackend.serialize(user)));
    }

    private static int invites(String code) {
        int count = 0;
        for (byte[] record : users.values()) {
            RouteRecord user = read(record);
            if (user != null && code != null && code.equals(user.region)) {
                count++;
            }
        }
        return count;
    }

    private static RouteRecord read(byte[] record) {
        NativeBuffer buffer = NativeBackend.bufferOf(record);
        return RouteRecord.fromBuffer(buffer, buffer.readInt());
    }

    private static String encode(byte[] record) {
        return Base64.getEncoder().encodeToString(NativeBackend.encrypt(record, NativeBackend.LOCAL));
    }
}
