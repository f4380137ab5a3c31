/*
 * Loads localized strings from raw XML resources into a key/text map and serves lookups that fall
 * back to Android string resources. The constructor picks the file from the language saved in
 * preferences, and setLanguage refills the map, updates the locale and saves the choice. What data
 * holds depends on the constructor: the map for getInstance, a UUID for getInstanceForUuid, and an
 * InterstitialManager when the instance serves as a LevelPlay init listener.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

import app.ui3.Delegate;

public final class StringLocalizer implements Delegate, LevelPlayInitListener {
    /**
     * Each method casts this to the type it expects, so the map methods work only on instances
     * from the no-argument constructor.
     */
    public Object data;
    public static volatile StringLocalizer instance;
    public static boolean langChanged;

    public static StringLocalizer uuidInstance;

    public StringLocalizer() {
        this.data = new HashMap<>();
        // Reads the same preference file and key that setLanguage writes.
        String currentLang = ApplicationLoader.appContext.getSharedPreferences("appconfig", Context.MODE_PRIVATE)
                .getString("currentLang_v2", null);

        if (TextUtils.isEmpty(currentLang)) {
            currentLang = "en";
        }

        InputStream stringResource = null;
        // Unsupported codes fall through to the English file, the same mapping setLanguage uses.
        switch (currentLang) {
            case "ar":
                stringResource = ApplicationLoader.appContext.getResources().openRawResource(R.raw.strings_ar);
                break;
            case "fa":
                stringResource = ApplicationLoader.appContext.getResources().openRawResource(R.raw.strings_fa);
                break;
            case "ru":
                stringResource = ApplicationLoader.appContext.getResources().openRawResource(R.raw.strings_ru);
                break;
            case "zh":
                stringResource = ApplicationLoader.appContext.getResources().openRawResource(R.raw.strings_zh);
                break;
            case "en":
            default:
                stringResource = ApplicationLoader.appContext.getResources().openRawResource(R.raw.strings_en);
        }

        ((HashMap<String, String>) this.data).putAll(parseStrings(stringResource));
    }

    public static StringLocalizer getInstance() {
        StringLocalizer localInstance = instance;
        if (localInstance == null) {
            synchronized (StringLocalizer.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new StringLocalizer();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }
    public StringLocalizer(Object data) {
        this.data = data;
    }

    public static StringLocalizer getInstanceForUuid(UUID uuid) {
        // Only one instance is cached, so asking for a different UUID replaces it.
        if (uuidInstance == null || !((UUID) uuidInstance.data).equals(uuid)) {
            uuidInstance = new StringLocalizer(uuid);
        }
        return uuidInstance;
    }

    @Override
    public void onInitFailed(LevelPlayInitError error) {
        // Initialization failure is ignored.
    }

    @Override
    public void onInitSuccess(LevelPlayConfiguration configuration) {
        // Works only when data was set to an InterstitialManager through the one-argument
        // constructor; the manager is marked initialized before it is asked to load.
        InterstitialManager manager = (InterstitialManager) data;
        manager.initialized.set(true);
        manager.load(null);
    }

    // Reads <string name="...">text</string> entries into a key/text map; an empty map on any failure.
    public static HashMap<String, String> parseStrings(InputStream inputStream) {
        HashMap<String, String> strings;
        try {
            if (inputStream == null) {
                return new HashMap<>();
            }

            strings = new HashMap<>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            String key = null;
            String text = null;
            String tag = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    // The key is the value of the first attribute, whatever that attribute is
                    // named.
                    if (parser.getAttributeCount() > 0) {
                        key = parser.getAttributeValue(0);
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (key != null) {
                        text = parser.getText();
                        // Trimming comes first; then backslash-n becomes a newline, any remaining
                        // backslash is dropped, and &lt; becomes <.
                        if (text != null) text = text.trim().replace("\\n", "\n").replace("\\", "").replace("&lt;", "<");
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // A closing tag clears the pending state, so an element with no text is
                    // dropped instead of lending its key to the next one.
                    key = null;
                    text = null;
                    tag = null;
                }

                // An entry is stored as soon as its key and nonempty text are both known, and the
                // state then resets; for example <string name="hi">Hello\nThere</string> stores hi
                // with Hello and There on two lines.
                if (tag != null && tag.equals("string")) {
                    if (text == null || key == null || text.length() == 0 || key.length() == 0) {
                    } else {
                        strings.put(key, text);
                        key = null;
                        text = null;
                        tag = null;
                    }
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            // Any parse or read error discards everything parsed so far and returns an empty map;
            // the finally block still closes the stream.
            return new HashMap<>();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }
        }

        return strings;
    }

    public void setLanguage(String languageCode, boolean reload) {

            // Clearing first means keys missing from the new file fall back to Android resources
            // instead of keeping the previous language's text.
            if (data == null) {
                data = new HashMap<>();
            }
            ((HashMap<String, String>) data).clear();

            HashMap<String, String> localizedStrings = null;
            InputStream inputStream;

            switch (languageCode) {
                case "fa":
                    inputStream = ApplicationLoader.appContext.getResources().openRawResource(R.raw.strings_fa);
                    break;
                case "ar":
                    inputStream = ApplicationLoader.appContext.getResources().openRawResource(R.raw.strings_ar);
                    break;
                case "zh":
                    inputStream = ApplicationLoader.appContext.getResources().openRawResource(R.raw.strings_zh);
                    break;
                case "ru":
                    inputStream = ApplicationLoader.appContext.getResources().openRawResource(R.raw.strings_ru);
                    break;
                case "en":
                default:
                    inputStream = ApplicationLoader.appContext.getResources().openRawResource(R.raw.strings_en);
                    break;
            }

            // An unknown code loads English strings, yet the code itself still becomes the default
            // locale and the saved language.
            localizedStrings = parseStrings(inputStream);
            ((HashMap<String, String>) this.data).putAll(localizedStrings);

            Locale locale = new Locale(languageCode);
            Locale.setDefault(locale);

            Configuration configuration = new Configuration();
            configuration.locale = locale;

            ApplicationLoader.appContext.getResources().updateConfiguration(configuration,
                    ApplicationLoader.appContext.getResources().getDisplayMetrics());

            AppConfig.currentLang = languageCode;

            // commit writes synchronously, so an instance constructed later reads this language.
            ApplicationLoader.appContext.getSharedPreferences("appconfig", Context.MODE_PRIVATE).edit()
                    .putString("currentLang_v2", languageCode).commit();

            langChanged = reload;

    }

    public String getFormatted(String key, int fallbackId, Object... args) {
        try {
            String text = ((HashMap<String, String>) data).get(key);
            if (text == null) text = ApplicationLoader.appContext.getString(fallbackId);
            // Locale.US keeps digits ASCII whatever the chosen language: "%d items" with argument
            // 3 gives "3 items".
            return String.format(Locale.US, text, args);
        } catch (Exception e) {
            // A missing fallback resource or a format mismatch lands here.
            return "error: ".concat(key);
        }
    }

    public String getString2(int resId, String key) {
        String text = ((HashMap<String, String>) data).get(key);
        // A failing fallback lookup is swallowed, so the result becomes "error:" joined to the
        // key, with no space, for example "error:title".
        if (text == null) {
            try {
                text = ApplicationLoader.appContext.getString(resId);
            } catch (Exception ignored) {
            }
        }
        if (text == null) text = "error:".concat(key);
        return text;
    }
}
