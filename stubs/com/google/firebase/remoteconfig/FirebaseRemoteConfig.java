// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served by any registry): only the members this app calls. Tasks are real gms Tasks.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * One process-wide instance. Nothing is fetched over the network: setting the config and
 * fetch-and-activate complete at once through already-completed Tasks.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings configSettings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            // Never read, unlike Firebase, whose fetch timeout bounds each fetch.
            configSettings = settings;
        }
        return Tasks.forResult(null);
    }

    /** Completes at once and successfully; the result true means the config was fetched and activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(Boolean.TRUE);
    }
}
