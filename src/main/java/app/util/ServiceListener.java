/*
 * Callback for traffic totals and speeds in each direction.
 */
package app.util;

public interface ServiceListener {
	void onTraffic(long upBytes, long downBytes, long upSpeed, long downSpeed);
}
