/*
 * Adapts the generic AdEventListener callbacks, whose view arguments arrive as Object, into
 * WebView-typed hooks. Each interface method casts its arguments to WebView and View and forwards
 * to one onWebView* method. All of those methods are empty, so a subclass overrides only the ones
 * it needs. The forwarding does not follow the names: for example onViewAttached reaches
 * onWebViewClosed and onViewClosed reaches onWebViewAttached, so read each override's body before
 * picking a hook. An argument that is not a WebView or a View fails its cast before any hook runs.
 */
package com.ironsource.adqualitysdk.sdk.ads;

import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

public class BaseFrameLayout implements AdEventListener {
    public void onWebViewAttached(JSONObject jSONObject, WebView webView, View view) {
    }

    public void onWebViewDetached(JSONObject jSONObject, WebView webView, View view) {
    }

    public void onWebViewUpdated(JSONObject jSONObject, WebView webView, View view) {
    }

    public void onWebViewReady(JSONObject jSONObject, WebView webView, View view) {
    }

    public void onWebViewClosed(JSONObject jSONObject, WebView webView, View view) {
    }

    @Override
    public void onViewAttachedWithValue(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        // Reaches the updated hook, not an attached one. The extra value object is passed through
        // without a cast.
        onWebViewUpdatedWithValue(jSONObject, (WebView) obj, obj2, (View) obj3);
    }

    public void onWebViewDetachedWithValue(JSONObject jSONObject, WebView webView, Object obj, View view) {
    }

    public void onWebViewUpdatedWithValue(JSONObject jSONObject, WebView webView, Object obj, View view) {
    }

    public void onWebViewClosedWithValue(JSONObject jSONObject, WebView webView, Object obj, View view) {
    }

    @Override
    public void onViewAttached(JSONObject jSONObject, Object obj, Object obj2) {
        // Because of this mapping, code that must react to an attach event belongs in
        // onWebViewClosed.
        onWebViewClosed(jSONObject, (WebView) obj, (View) obj2);
    }

    @Override
    public void onViewDetached(JSONObject jSONObject, Object obj, Object obj2) {
        onWebViewUpdated(jSONObject, (WebView) obj, (View) obj2);
    }

    @Override
    public void onViewUpdated(JSONObject jSONObject, Object obj, Object obj2) {
        onWebViewReady(jSONObject, (WebView) obj, (View) obj2);
    }

    @Override
    public void onViewReady(JSONObject jSONObject, Object obj, Object obj2) {
        onWebViewDetached(jSONObject, (WebView) obj, (View) obj2);
    }

    @Override
    public void onViewReadyWithValue(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        onWebViewClosedWithValue(jSONObject, (WebView) obj, obj2, (View) obj3);
    }

    @Override
    public void onViewClosed(JSONObject jSONObject, Object obj, Object obj2) {
        onWebViewAttached(jSONObject, (WebView) obj, (View) obj2);
    }

    @Override
    public void onViewClosedWithValue(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        onWebViewDetachedWithValue(jSONObject, (WebView) obj, obj2, (View) obj3);
    }
}
