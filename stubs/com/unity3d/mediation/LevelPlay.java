// Stand-in for the Unity LevelPlay mediation SDK (not served by any registry): only the members this app calls. No ad content.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** SDK entry point: init always succeeds, reporting onInitSuccess on the main looper. */
public class LevelPlay {

    public enum AdFormat {
        INTERSTITIAL
    }

    public static void init(Context context, LevelPlayInitRequest initRequest, final LevelPlayInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Always succeeds here, while LevelPlay can report onInitFailed instead.
                    listener.onInitSuccess(new LevelPlayConfiguration());
                }
            }
        });
    }
}
