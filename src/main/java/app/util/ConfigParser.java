package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Locale;

import model.Profile;

/**
 * Reads an OpenVPN config (.ovpn text) and turns it into a Profile. The options are kept as
 * written, except the ones the app sets itself when it writes the config (management, logging,
 * scripts, daemon mode) and an inline auth-user-pass block, whose user name and password are
 * answered over the management interface instead.
 */
public final class ConfigParser {

    public final ArrayList<String> options = new ArrayList<>();
    public String username;
    public String password;
    public boolean usesAuthUserPass;
    public boolean usesCertificate;

    /**
     * Parses the config. Lines starting with # or ; are comments; "&lt;tag&gt;" starts an inline
     * block that runs to "&lt;/tag&gt;".
     */
    public void parseConfig(Reader reader) throws IOException, ParseException {
        // Read line by line, so a block can take the lines after its tag.
        BufferedReader in = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) {
                continue;
            }
            // An opening tag must be the whole line. A stray closing-tag line is treated as an
            // ordinary option.
            if (trimmed.startsWith("<") && trimmed.endsWith(">") && !trimmed.startsWith("</")) {
                String tag = trimmed.substring(1, trimmed.length() - 1);
                StringBuilder block = new StringBuilder();
                while (true) {
                    String inner = in.readLine();
                    if (inner == null) {
                        // A block still open at the end of input fails the whole parse.
                        throw new ParseException("No closing tag found for <" + tag + ">");
                    }
                    // Only the matching closing tag ends the block; other tag lines inside are
                    // kept as text.
                    if (inner.trim().equals("</" + tag + ">")) {
                        break;
                    }
                    block.append(inner).append('\n');
                }
                addBlock(tag, block.toString());
            } else {
                addOption(trimmed);
            }
        }
    }

    private void addBlock(String tag, String body) {
        if (tag.equals("auth-user-pass")) {
            // The first line is the user name and the second the password; further lines are
            // ignored. An empty body gives an empty user name and password.
            String[] lines = body.split("\n");
            usesAuthUserPass = true;
            username = lines.length > 0 ? lines[0].trim() : "";
            password = lines.length > 1 ? lines[1].trim() : "";
            return;
        }
        if (tag.equals("cert") || tag.equals("pkcs12")) {
            usesCertificate = true;
        }
        // Other blocks are kept as one option, tags included, so they are written back inline.
        options.add("<" + tag + ">\n" + body + "</" + tag + ">");
    }

    private void addOption(String line) {
        // Directives match case-insensitively; Locale.ENGLISH keeps the lowering independent of
        // the device language.
        String directive = line.split("\\s+", 2)[0].toLowerCase(Locale.ENGLISH);
        // Every management-prefixed directive is dropped.
        if (directive.startsWith("management")) {
            return;
        }
        switch (directive) {
            case "auth-user-pass":
                // A file-based auth-user-pass is dropped as well; the credentials come over the
                // management interface.
                usesAuthUserPass = true;
                return;
            case "daemon":
            case "log":
            case "log-append":
            case "syslog":
            case "status":
            case "up":
            case "down":
            case "script-security":
            case "machine-readable-output":
                return;
            case "cert":
            case "pkcs12":
                usesCertificate = true;
                // cert and pkcs12 are only flagged and still kept.
                break;
            default:
        }
        options.add(line);
    }

    /**
     * The profile of the parsed config, named "converted Profile" until the caller names it.
     */
    public Profile buildProfile() {
        Profile profile = new Profile("converted Profile");
        profile.options = new ArrayList<>(options);
        if (usesAuthUserPass) {
            profile.username = username != null ? username : "";
            // With a bare auth-user-pass line and no block, password stays null and the user name
            // is empty.
            profile.password = password;
            profile.type = usesCertificate ? Profile.TYPE_USERPASS_CERTIFICATES : Profile.TYPE_USERPASS;
        } else {
            profile.type = Profile.TYPE_CERTIFICATES;
        }
        return profile;
    }
}
