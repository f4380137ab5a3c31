// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served by any registry): only the members this app calls. Tasks are real gms Tasks.
package com.google.firebase.remoteconfig;

/** Settings object built by the app with a fetch timeout. */
public class FirebaseRemoteConfigSettings {

    private final long fetchTimeoutInSeconds;

    FirebaseRemoteConfigSettings(Builder builder) {
        this.fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
    }

    public static class Builder {

        private long fetchTimeoutInSeconds = 60L;

        public Builder setFetchTimeoutInSeconds(long fetchTimeoutInSeconds) {
            // Takes a negative value, unlike Firebase, which throws IllegalArgumentException.
            this.fetchTimeoutInSeconds = fetchTimeoutInSeconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
