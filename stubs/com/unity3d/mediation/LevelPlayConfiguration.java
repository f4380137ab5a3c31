// Stand-in for the Unity LevelPlay mediation SDK (not served by any registry): only the members this app calls. No ad content.
package com.unity3d.mediation;

/** Passed to onInitSuccess; the app reads nothing from it. */
public class LevelPlayConfiguration {
}
