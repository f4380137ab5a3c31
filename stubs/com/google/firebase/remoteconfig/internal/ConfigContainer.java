// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served by any registry): only the members this app calls. Tasks are real gms Tasks.
package com.google.firebase.remoteconfig.internal;

/** A set of config values; the app only passes it along (androidx/core/view/inputmethod/a_2.java:379). */
public class ConfigContainer {
}
