/*
 * Implements every AdEventListener callback as an empty final method, so an instance can fill any
 * slot that needs a listener while dropping all events.
 */
package com.ironsource.adqualitysdk.sdk.ads;

import org.json.JSONObject;

/**
 * The class is package-private, so only code in this package can name or create it. The final
 * methods keep the do-nothing behaviour from being overridden.
 */
final class NoOpAdEventListener implements AdEventListener {
    public NoOpAdEventListener() {
    }

    @Override
    public final void onViewAttached(JSONObject jSONObject, Object obj, Object obj2) {
    }

    @Override
    public final void onViewAttachedWithValue(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
    }

    @Override
    public final void onViewDetached(JSONObject jSONObject, Object obj, Object obj2) {
    }

    @Override
    public final void onViewUpdated(JSONObject jSONObject, Object obj, Object obj2) {
    }

    @Override
    public final void onViewReady(JSONObject jSONObject, Object obj, Object obj2) {
    }

    @Override
    public final void onViewReadyWithValue(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
    }

    @Override
    public final void onViewClosed(JSONObject jSONObject, Object obj, Object obj2) {
    }

    @Override
    public final void onViewClosedWithValue(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
    }
}
