/*
 * Pairs two traffic samples, an earlier and a later one, for comparison.
 */
package app.util;

public final class RatePair {
	public final TrafficSample current;
	public final TrafficSample previous;

	public RatePair(TrafficSample previous, TrafficSample current) {
		this.previous = previous;
		this.current = current;
	}
}
