// Stand-in for the Unity LevelPlay mediation SDK (not served by any registry): only the members this app calls. No ad content.
package com.unity3d.mediation;

/** Passed to onAdLoadFailed / onAdDisplayFailed; the app reads its message. */
public class LevelPlayAdError {

    private final String errorMessage;

    public LevelPlayAdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
