// Stand-in for the V2Ray engine's config manager (com.v2ray.ang.util.AngConfigManager; the engine is not
// served by any registry): importConfig as this app calls it, parsing vmess://, vless://, ss:// and
// trojan:// share links for real and keeping each parsed config under the app's server id. The engine
// (V2RayServiceManager) reads the configs back to start and to measure servers.
package com.v2ray.ang.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class AngConfigManager {

    public static final AngConfigManager INSTANCE = new AngConfigManager();

    /** Parsed configs by the app's server id. */
    private final Map<Integer, Profile> configs = new HashMap<>();

    private AngConfigManager() {
    }

    /**
     * Parses a share link and keeps it under the server id, replacing what that id held before.
     * A link that does not parse leaves the id without a config.
     *
     * @return 0 when the config was stored, -1 when the link is not a valid share link
     */
    public int importConfig(String link, int id) {
        Profile profile = parse(link);
        synchronized (configs) {
            if (profile == null) {
                configs.remove(id);
                return -1;
            }
            // Configs live only in this map and are lost when the process ends, unlike v2rayNG,
            // which saves imported servers to its MMKV storage.
            configs.put(id, profile);
        }
        return 0;
    }

    /** The config imported under the server id, or null. */
    public Profile getConfig(int id) {
        synchronized (configs) {
            return configs.get(id);
        }
    }

    /** Drops every imported config (a fresh engine holds none). */
    public void clear() {
        synchronized (configs) {
            configs.clear();
        }
    }

    /**
     * Parses one vmess://, vless://, ss:// or trojan:// share link.
     *
     * @return the config, or null when the link has another scheme or lacks a server address, a
     *     valid port or its credential
     */
    public Profile parse(String link) {
        if (link == null) {
            return null;
        }
        String text = link.trim();
        Profile profile;
        try {
            if (text.startsWith("vmess://")) {
                profile = parseVmess(text);
            } else if (text.startsWith("vless://")) {
                profile = parseStandard(text, "vless");
            } else if (text.startsWith("trojan://")) {
                profile = parseStandard(text, "trojan");
            } else if (text.startsWith("ss://")) {
                profile = parseShadowsocks(text);
            } else {
                return null;
            }
        } catch (RuntimeException | JSONException e) {
            return null;
        }
        return profile != null && profile.isValid() ? profile : null;
    }

    /** vmess: base64 of a JSON object (add, port, id, aid, scy, net, host, path, tls, sni, ps), or the URI form. */
    private Profile parseVmess(String text) throws JSONException {
        String body = text.substring("vmess://".length());
        String decoded = decodeBase64(body);
        if (decoded == null || !decoded.trim().startsWith("{")) {
            return parseStandard(text, "vmess");
        }
        JSONObject json = new JSONObject(decoded.trim());
        Profile profile = new Profile("vmess");
        profile.remarks = json.optString("ps");
        profile.address = json.optString("add");
        profile.port = parsePort(json.optString("port"));
        profile.id = json.optString("id");
        profile.alterId = parseInt(json.optString("aid"), 0);
        profile.security = orDefault(json.optString("scy"), "auto");
        profile.network = orDefault(json.optString("net"), "tcp");
        profile.headerType = json.optString("type");
        profile.host = json.optString("host");
        profile.path = json.optString("path");
        profile.tls = json.optString("tls");
        profile.sni = json.optString("sni");
        return profile;
    }

    /** The URI form scheme://credential@host:port?params#remarks of vless, trojan and vmess. */
    private Profile parseStandard(String text, String protocol) {
        Link parts = Link.split(text);
        if (parts == null) {
            return null;
        }
        Profile profile = new Profile(protocol);
        profile.remarks = parts.fragment;
        profile.address = parts.host;
        profile.port = parts.port;
        profile.id = parts.userInfo;
        Map<String, String> query = parts.query;
        profile.network = orDefault(query.get("type"), "tcp");
        profile.headerType = query.get("headerType");
        profile.host = query.get("host");
        profile.path = query.get("path");
        profile.sni = query.get("sni");
        profile.flow = query.get("flow");
        if ("vless".equals(protocol)) {
            profile.security = orDefault(query.get("encryption"), "none");
            profile.tls = query.get("security");
        } else if ("trojan".equals(protocol)) {
            profile.tls = orDefault(query.get("security"), "tls");
        } else {
            profile.security = orDefault(query.get("encryption"), "auto");
            profile.tls = query.get("security");
        }
        return profile;
    }

    /**
     * shadowsocks: SIP002 ss://userinfo@host:port#tag, where userinfo is method:password in base64
     * or percent-encoded, or the older ss://base64(method:password@host:port)#tag.
     */
    private Profile parseShadowsocks(String text) {
        String body = text.substring("ss://".length());
        String fragment = "";
        int hash = body.indexOf('#');
        if (hash >= 0) {
            fragment = urlDecode(body.substring(hash + 1));
            body = body.substring(0, hash);
        }
        String credentials;
        String hostPort;
        int at = body.lastIndexOf('@');
        if (at >= 0) {
            String userInfo = body.substring(0, at);
            hostPort = body.substring(at + 1);
            String plain = urlDecode(userInfo);
            credentials = plain.indexOf(':') >= 0 ? plain : decodeBase64(userInfo);
        } else {
            int query = body.indexOf('?');
            String decoded = decodeBase64(query >= 0 ? body.substring(0, query) : body);
            if (decoded == null) {
                return null;
            }
            int decodedAt = decoded.lastIndexOf('@');
            if (decodedAt < 0) {
                return null;
            }
            credentials = decoded.substring(0, decodedAt);
            hostPort = decoded.substring(decodedAt + 1);
        }
        if (credentials == null) {
            return null;
        }
        int colon = credentials.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        Link parts = Link.split("ss://x@" + hostPort);
        if (parts == null) {
            return null;
        }
        Profile profile = new Profile("shadowsocks");
        profile.remarks = fragment;
        profile.security = credentials.substring(0, colon);
        profile.id = credentials.substring(colon + 1);
        profile.address = parts.host;
        profile.port = parts.port;
        profile.network = "tcp";
        return profile;
    }

    private static String decodeBase64(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim().replace('-', '+').replace('_', '/').replaceAll("\\s", "");
        while (text.endsWith("=")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.isEmpty() || text.length() % 4 == 1) {
            return null;
        }
        StringBuilder padded = new StringBuilder(text);
        while (padded.length() % 4 != 0) {
            padded.append('=');
        }
        try {
            return new String(Base64.decode(padded.toString(), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static int parsePort(String value) {
        return parseInt(value, -1);
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** The parts of scheme://userinfo@host:port/path?query#fragment, decoded. */
    private static final class Link {
        String userInfo;
        String host;
        int port;
        final Map<String, String> query = new HashMap<>();
        String fragment = "";

        static Link split(String text) {
            int schemeEnd = text.indexOf("://");
            if (schemeEnd < 0) {
                return null;
            }
            String rest = text.substring(schemeEnd + 3);
            Link link = new Link();
            int hash = rest.indexOf('#');
            if (hash >= 0) {
                link.fragment = urlDecode(rest.substring(hash + 1));
                rest = rest.substring(0, hash);
            }
            int question = rest.indexOf('?');
            if (question >= 0) {
                for (String pair : rest.substring(question + 1).split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = eq >= 0 ? pair.substring(0, eq) : pair;
                    String value = eq >= 0 ? pair.substring(eq + 1) : "";
                    link.query.put(urlDecode(key), urlDecode(value));
                }
                rest = rest.substring(0, question);
            }
            int at = rest.lastIndexOf('@');
            if (at < 0) {
                return null;
            }
            link.userInfo = urlDecode(rest.substring(0, at));
            String hostPort = rest.substring(at + 1);
            int slash = hostPort.indexOf('/');
            if (slash >= 0) {
                hostPort = hostPort.substring(0, slash);
            }
            String portText;
            if (hostPort.startsWith("[")) {
                int close = hostPort.indexOf(']');
                if (close < 0 || !hostPort.startsWith(":", close + 1)) {
                    return null;
                }
                link.host = hostPort.substring(1, close);
                portText = hostPort.substring(close + 2);
            } else {
                int colon = hostPort.lastIndexOf(':');
                if (colon < 0) {
                    return null;
                }
                link.host = hostPort.substring(0, colon);
                portText = hostPort.substring(colon + 1);
            }
            link.port = parsePort(portText);
            return link;
        }
    }

    /** One parsed outbound: protocol, server address and port, credential and transport settings. */
    public static final class Profile {
        /** vmess, vless, trojan or shadowsocks. */
        public final String protocol;
        public String remarks;
        public String address;
        public int port;
        /** The user id (vmess, vless) or the password (trojan, shadowsocks). */
        public String id;
        public int alterId;
        /** vmess cipher, vless encryption or shadowsocks method. */
        public String security;
        public String network;
        public String headerType;
        public String host;
        public String path;
        /** Stream security: tls, reality or empty/none. */
        public String tls;
        public String sni;
        public String flow;

        Profile(String protocol) {
            this.protocol = protocol;
        }

        boolean isValid() {
            return address != null && !address.isEmpty() && port > 0 && port <= 65535
                    && id != null && !id.isEmpty()
                    && (!"shadowsocks".equals(protocol) || (security != null && !security.isEmpty()));
        }
    }
}
