// Stand-in for the Unity LevelPlay mediation SDK (not served by any registry): only the members this app calls. No ad content.
package com.unity3d.mediation;

/** Result of LevelPlay.init. */
public interface LevelPlayInitListener {

    void onInitFailed(LevelPlayInitError error);

    void onInitSuccess(LevelPlayConfiguration configuration);
}
