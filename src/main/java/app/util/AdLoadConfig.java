package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alrito.ui.LoadingActivity;
import com.alrito.ui.MainActivity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.core.IdCallback;
import app.ui.LoadingTimer;
import app.ui3.AnchoredIconView;
import app.ui3.RatingListener;
import model.AppUtils;
import model.Profile;

/**
 * The store of VPN profiles (the instance from getInstance): each profile is a file
 * "&lt;uuid&gt;.vp" in the app's files, and the list of UUIDs is kept in the "VPNList" preferences,
 * which the VPN service's process reads as well.
 * <p>
 * Built with an owner, it is one of two small callbacks instead: for a LoadingTimer, the step
 * after the loading screen's ad (proceed); for the rating panel's AnchoredIconView, the rating
 * view's listener, through which the view reaches the panel (delegate).
 */
public final class AdLoadConfig implements RatingListener {

    public static final String LIST_PREFERENCES = "VPNList";
    public static final String LIST_KEY = "vpnlist";
    /** The code listeners get with a profile that was saved or removed. */
    public static final int PROFILES_CHANGED = 100;

    public static AdLoadConfig instance;
    /** The profile last handed to the VPN service in this process. */
    public static Profile currentProfile;

    public HashMap<String, Profile> profiles = new HashMap<>();
    public Context context;
    public final ArrayList<IdCallback> listeners = new ArrayList<>();
    /** The owner of a callback instance: a LoadingTimer or an AnchoredIconView. */
    public final Object delegate;

    private AdLoadConfig(Context context) {
        // The application context is kept, so the process-wide store holds on to no activity or
        // service.
        this.context = context.getApplicationContext();
        this.delegate = null;
    }

    public AdLoadConfig(AnchoredIconView ratingPanel) {
        this.delegate = ratingPanel;
    }

    public AdLoadConfig(LoadingTimer timer) {
        this.delegate = timer;
    }

    /**
     * Goes on from the loading screen once its ad is done or when there is none: like the
     * screen's own no-ad path, it opens the main screen unless it was opened from there, and
     * closes.
     */
    public void proceed() {
        // Only an instance built with a LoadingTimer can proceed; with any other owner the cast
        // fails.
        LoadingTimer timer = (LoadingTimer) delegate;
        LoadingActivity activity = timer.activity;
        if (!timer.importing) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        activity.finish();
    }

    public static synchronized AdLoadConfig getInstance(Context context) {
        // getInstance is synchronized, so two threads never build and load two stores. The list is
        // read only once here; later changes made by another process need loadProfileList or the
        // versioned findProfile.
        if (instance == null) {
            instance = new AdLoadConfig(context);
            instance.loadProfileList(context);
        }
        return instance;
    }

    /**
     * Prepares the always-on start of the VPN service: the profile list is loaded in this
     * process, so the always-on profile can be found by its UUID.
     */
    public static void disableAlwaysOn(Context context) {
        // Only the side effect is wanted: the instance is built and the list loaded.
        getInstance(context);
    }

    /**
     * Reads the stored profiles again; a profile file that cannot be read is logged and left out.
     */
    public void loadProfileList(Context context) {
        // The new map replaces profiles only at the end, so a reader never sees a half-filled map.
        HashMap<String, Profile> loaded = new HashMap<>();
        // MODE_MULTI_PROCESS makes the preferences be read again from the file, so a list the
        // other process committed is seen.
        SharedPreferences list = context.getSharedPreferences(LIST_PREFERENCES, Context.MODE_MULTI_PROCESS);
        Set<String> uuids = list.getStringSet(LIST_KEY, null);
        if (uuids != null) {
            for (String uuid : uuids) {
                try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(uuid + ".vp"))) {
                    Profile profile = (Profile) in.readObject();
                    // A profile without a name or UUID is skipped. The catch is inside the loop,
                    // so one bad file does not stop the others.
                    if (profile != null && profile.name != null && profile.uuid != null) {
                        loaded.put(profile.getUuid(), profile);
                    }
                } catch (IOException | ClassNotFoundException e) {
                    NetworkMonitor.logException("Loading VPN List", e);
                }
            }
        }
        profiles = loaded;
    }

    /**
     * The profile with this UUID among the loaded ones, or null.
     */
    public static Profile findProfile(String uuid) {
        // Before getInstance has run in this process, nothing is found.
        if (instance == null || uuid == null) {
            return null;
        }
        return instance.profiles.get(uuid);
    }

    /**
     * The profile with this UUID, at least at the given version. Another process may just be
     * saving it, so the list is read again, every 100 ms, up to tries times.
     */
    public static Profile findProfile(Context context, int version, int tries, String uuid) {
        getInstance(context);
        Profile profile = findProfile(uuid);
        int tried = 0;
        // With tries 0 the list is never read again. With tries 10 the wait is at most about 1 s.
        // The loop stops as soon as the wanted version is there.
        while ((profile == null || profile.version < version) && tried++ < tries) {
            try {
                // An interrupt only cuts this wait short; the loop goes on.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            instance.loadProfileList(context);
            profile = findProfile(uuid);
        }
        // Only slow lookups are logged, those needing more than 5 reads (over half a second);
        // found is -1 when the profile never appeared.
        if (tried > 5) {
            int found = profile == null ? -1 : profile.version;
            NetworkMonitor.logError(String.format(Locale.US, "Used x %d tries to get current version (%d/%d) of the profile", tried, found, version));
        }
        return profile;
    }

    /**
     * The loaded profile with this name, or null.
     */
    public Profile createProfile(String name) {
        // The first match in map order wins; names are not checked for uniqueness.
        for (Profile profile : profiles.values()) {
            if (profile.name != null && profile.name.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public void addProfile(Profile profile) {
        // Keyed by UUID, so a profile with a known UUID replaces the loaded one.
        profiles.put(profile.getUuid(), profile);
    }

    /**
     * Adds the profile and stores it together with the list.
     */
    public void saveProfile(Profile profile) {
        // The file is written before the list, so a UUID in the list has its file by the time the
        // other process reads it. Listeners hear last.
        addProfile(profile);
        saveProfile(context, profile);
        saveProfileList(context);
        notifyListeners(profile);
    }

    /**
     * Writes the profile's file.
     */
    public static void saveProfile(Context context, Profile profile) {
        // A failed write is only logged, and the profile is still put in the list.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(profile.getUuid() + ".vp", Context.MODE_PRIVATE))) {
            out.writeObject(profile);
            out.flush();
        } catch (IOException e) {
            NetworkMonitor.logException("saving VPN profile", e);
        }
    }

    /**
     * Writes the list of UUIDs. It is committed at once, because the VPN service may read it from
     * its own process right after.
     */
    public void saveProfileList(Context context) {
        SharedPreferences list = context.getSharedPreferences(LIST_PREFERENCES, Context.MODE_MULTI_PROCESS);
        // A new set holding the keys is stored, not the map's live key view.
        list.edit().putStringSet(LIST_KEY, new HashSet<>(profiles.keySet())).commit();
    }

    public void removeProfile(Context context, Profile profile) {
        // The list is saved before the file is deleted, so no listed UUID is ever left without its
        // file.
        profiles.remove(profile.getUuid());
        saveProfileList(context);
        context.deleteFile(profile.getUuid() + ".vp");
        // Compared by reference: only this very object is cleared.
        if (currentProfile == profile) {
            currentProfile = null;
        }
        notifyListeners(profile);
    }

    /**
     * Marks the profile as the one handed to the VPN service; its UUID is kept as the last
     * connected profile, which the service falls back to after a restart.
     */
    public static void setActiveProfile(Context context, Profile profile) {
        SharedPreferences.Editor editor = AppUtils.getPrefs(context).edit();
        editor.putString("lastConnectedProfile", profile.getUuid());
        // apply writes in the background, unlike the commit of the list.
        editor.apply();
        currentProfile = profile;
    }

    /**
     * The listener hears of each profile saved or removed here, as onResult(PROFILES_CHANGED,
     * profile).
     */
    public void addListener(IdCallback listener) {
        // A listener added twice is still told only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyListeners(Profile profile) {
        // Iterates over a copy, so a listener may add listeners during the call.
        for (IdCallback listener : new ArrayList<>(listeners)) {
            listener.onResult(PROFILES_CHANGED, profile);
        }
    }
}
