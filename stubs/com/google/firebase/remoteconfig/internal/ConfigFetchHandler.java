// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served by any registry): only the members this app calls. Tasks are real gms Tasks.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.Map;

/**
 * Fetch step of Remote Config. No instance is ever created by the app; only the two static
 * continuation bodies it names are provided, and both complete at once without a network.
 */
public class ConfigFetchHandler {

    /** Outcome of one fetch. */
    public static class FetchResponse {
    }

    /**
     * Continuation run after the fetch's preconditions (two tasks) completed (app/core/UserCheckCallback.java:172):
     * gives a completed fetch response.
     */
    public static Task<FetchResponse> a(ConfigFetchHandler handler, Task<?> first, Task<?> second, Date fetchTime,
                                        Map<?, ?> customHeaders, Task<?> completed) {
        return Tasks.forResult(new FetchResponse());
    }
}
