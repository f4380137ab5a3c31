/*
 * Receives the RouteRecord result of a user check.
 */
package app.core;

public interface ResultCallback {
    void onResult(RouteRecord routeRecord);
}
