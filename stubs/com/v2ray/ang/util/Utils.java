// Stand-in for the V2Ray engine's utilities (com.v2ray.ang.util.Utils; the engine is not served by any
// registry): the members this app calls. Stopping goes to the engine (V2RayServiceManager); routing rules
// and the per-app proxy list are kept for real in the engine's settings (SharedPreferences).
package com.v2ray.ang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.v2ray.ang.dto.Route;
import com.v2ray.ang.service.V2RayServiceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Utils {

    public static final Utils INSTANCE = new Utils();

    private static final String KEY_ROUTING_RULESETS = "routing_rulesets";
    private static final String KEY_APPS_PROXY_SET = "per_app_proxy_set";

    private Utils() {
    }

    /** Stops the VPN service as a whole; the engine reports the stop (key 41) if it was up. */
    public final void stopVService(Context context) {
        V2RayServiceManager.INSTANCE.stopService(context);
    }

    /** Stops only the V2Ray core, quietly, so that another config can be started in its place. */
    public final void stopV2Service(Context context) {
        V2RayServiceManager.INSTANCE.stopCore(context);
    }

    /** Whether the value is a web address, a domain or an IP address. */
    public final boolean isValidUrl(String value) {
        if (value == null) {
            return false;
        }
        return Patterns.WEB_URL.matcher(value).matches() || URLUtil.isValidUrl(value);
    }

    /** The stored routing rules in their order; empty when there are none. */
    public final List<Route> decodeRoutingRulesets() {
        List<Route> routes = new ArrayList<>();
        SharedPreferences settings = V2RayServiceManager.INSTANCE.getSettings();
        if (settings == null) {
            return routes;
        }
        try {
            JSONArray array = new JSONArray(settings.getString(KEY_ROUTING_RULESETS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Route route = new Route();
                if (item.has("id")) {
                    route.setId(item.getInt("id"));
                }
                route.setRoute(item.optString("route"));
                route.setRouteName(item.optString("routeName"));
                route.setActive(item.optBoolean("active"));
                routes.add(route);
            }
        } catch (JSONException e) {
            routes.clear();
        }
        return routes;
    }

    /**
     * Saves a rule: a new one is appended, an edited one replaces the stored rule with its id (or
     * is appended when none has it).
     */
    public final void addOrEditRouting(Route route, boolean isNew) {
        List<Route> routes = decodeRoutingRulesets();
        int index = isNew ? -1 : indexOf(routes, route);
        if (index >= 0) {
            routes.set(index, route);
        } else {
            routes.add(route);
        }
        saveRoutingRulesets(routes);
    }

    /** Removes the stored rule with the rule's id; false when there was none. */
    public final boolean removeRouting(Route route) {
        List<Route> routes = decodeRoutingRulesets();
        int index = indexOf(routes, route);
        if (index < 0) {
            return false;
        }
        routes.remove(index);
        return saveRoutingRulesets(routes);
    }

    /** The package names saved by encString, or null when none were ever saved. */
    public final Set<String> getAppsProxyList() {
        SharedPreferences settings = V2RayServiceManager.INSTANCE.getSettings();
        if (settings == null) {
            return null;
        }
        Set<String> stored = settings.getStringSet(KEY_APPS_PROXY_SET, null);
        return stored == null ? null : new HashSet<>(stored);
    }

    /** Saves the package names of the per-app proxy list. */
    public final void encString(Set<String> packages) {
        SharedPreferences settings = V2RayServiceManager.INSTANCE.getSettings();
        if (settings == null) {
            return;
        }
        settings.edit().putStringSet(KEY_APPS_PROXY_SET, new HashSet<>(packages)).apply();
    }

    private static int indexOf(List<Route> routes, Route route) {
        for (int i = 0; i < routes.size(); i++) {
            Integer id = routes.get(i).getId();
            if (id != null && id.equals(route.getId())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean saveRoutingRulesets(List<Route> routes) {
        SharedPreferences settings = V2RayServiceManager.INSTANCE.getSettings();
        if (settings == null) {
            return false;
        }
        JSONArray array = new JSONArray();
        try {
            for (Route route : routes) {
                JSONObject item = new JSONObject();
                if (route.getId() != null) {
                    item.put("id", route.getId().intValue());
                }
                item.put("route", route.getRoute());
                item.put("routeName", route.getRouteName());
                item.put("active", route.isActive());
                array.put(item);
            }
        } catch (JSONException e) {
            return false;
        }
        return settings.edit().putString(KEY_ROUTING_RULESETS, array.toString()).commit();
    }
}
