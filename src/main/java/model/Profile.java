package model;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;

import com.alrito.pro.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import app.util.NetworkMonitor;

/**
 * An OpenVPN profile: the options of an imported config, the credentials OpenVPN asks for over
 * the management interface, and the profile's identity (UUID, version, name). It is stored by
 * AdLoadConfig and written out as the config the openvpn process reads on stdin.
 */
public final class Profile implements Serializable {

    /**
     * Kept fixed so that stored profiles still deserialize after fields are added.
     */
    private static final long serialVersionUID = 1L;

    /** Authentication types: certificates only, keystore key, user/password, user/password and certificates, user/password and keystore key. */
    public static final int TYPE_CERTIFICATES = 0;
    /**
     * The type numbers are stored with the profile and are not consecutive, so existing values
     * must keep their numbers.
     */
    public static final int TYPE_KEYSTORE = 2;
    public static final int TYPE_USERPASS = 3;
    public static final int TYPE_USERPASS_CERTIFICATES = 5;
    public static final int TYPE_USERPASS_KEYSTORE = 7;

    /** What validate returns for a profile without any server; no text resource exists for it. */
    public static final int NO_REMOTE = 0;

    public String name;
    public UUID uuid;
    public int version;
    public int type;
    /** Where the profile came from; managed profiles carry "com.alrito.connection.api.AppRestrictions". */
    public String creator;
    /** SHA-1 of the imported config text, so an unchanged managed profile is not imported again. */
    public String configHash;
    /** The keystore alias of a keystore profile; kept when a managed profile is updated. */
    public String preservedSetting;
    /** The keystore key, loaded by getExternalCertificates; never stored. */
    public transient PrivateKey session;
    public String username;
    public String password;
    /** The config options in order, one per entry; inline files are kept as whole blocks. */
    public ArrayList<String> options = new ArrayList<>();

    public Profile(String name) {
        this.name = name;
        // Each new profile gets a random UUID. applyProfile's extras find the profile again by it.
        this.uuid = UUID.randomUUID();
    }

    public String getUuid() {
        // The English locale keeps the text the same whatever the device locale is.
        return uuid.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * no_error_found when the profile can be started, NO_REMOTE when it names no server.
     */
    public int validate(Context context) {
        for (String option : options) {
            // A connection block also counts as a server. An option with leading spaces, or a tab
            // after "remote", does not match.
            if (option.startsWith("remote ") || option.startsWith("<connection>")) {
                return R.string.no_error_found;
            }
        }
        return NO_REMOTE;
    }

    /**
     * Loads the key of a keystore profile from the Android key chain. It blocks, so it runs on a
     * thread of its own.
     */
    public void getExternalCertificates(Context context) {
        try {
            // preservedSetting is the alias. On an exception, session keeps its previous value.
            session = KeyChain.getPrivateKey(context.getApplicationContext(), preservedSetting);
        } catch (KeyChainException | InterruptedException e) {
            NetworkMonitor.logException("Could not load the key " + preservedSetting, e);
        }
    }

    /**
     * Writes the config for the openvpn process and closes the stream, which ends the config.
     * OpenVPN connects to the management socket in the cache dir, waits there for "hold
     * release" and asks for passwords over it.
     */
    public void writeConfig(Context context, OutputStream out) throws IOException {
        StringBuilder config = new StringBuilder();
        // The path is escaped because a space in it would split the option. It ends in
        // "/mgmtsocket".
        config.append("management ").append(escape(context.getCacheDir().getAbsolutePath() + "/mgmtsocket")).append(" unix\n");
        config.append("management-client\n");
        config.append("management-query-passwords\n");
        // openvpn waits for "hold release", so it does not connect before the management client is
        // ready.
        config.append("management-hold\n");
        config.append("machine-readable-output\n");
        for (String option : options) {
            config.append(option).append('\n');
        }
        // Only a username adds auth-user-pass. With management-query-passwords, the credentials
        // are then asked for over the socket.
        if (username != null) {
            config.append("auth-user-pass\n");
        }
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writer.write(config.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Quotes a value for OpenVPN when it holds spaces or characters OpenVPN reads specially.
     */
    public static String escape(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. Example: a"b becomes "a\"b".
        String escaped = value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
        // A value is left unquoted only if it is non-empty and has no space, #, ; or '. An empty
        // value becomes "".
        if (escaped.equals(value) && !escaped.isEmpty() && !escaped.contains(" ") && !escaped.contains("#")
                && !escaped.contains(";") && !escaped.contains("'")) {
            return value;
        }
        return '"' + escaped + '"';
    }
}
