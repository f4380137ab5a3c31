/*
 * Keeps a rolling history of upload and download byte samples at three granularities: every
 * recorded sample, one per minute and one per hour. record stamps a sample with the current time
 * and pairs it with the previous newest one. It then appends the sample and lets addSample promote
 * it to the minute list when a new minute starts, which in turn promotes it to the hour list when
 * a new hour starts. Each promotion prunes the finer list of entries five or more intervals older.
 * The whole history is parcelable.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public final class TrafficHistory implements Parcelable {
	public static final Parcelable.Creator<TrafficHistory> CREATOR = new ParcelableFactory(2);
	public final LinkedList hourBuckets;
	/**
	 * Last sample promoted to the hour list; record seeds both marks at timestamp 0 so the first
	 * sample counts as a new minute and hour.
	 */
	public TrafficSample lastHour;
	public TrafficSample lastMinute;
	public final LinkedList minuteBuckets;
	public final LinkedList recentSamples;

	public TrafficHistory() {
		this.recentSamples = new LinkedList();
		this.minuteBuckets = new LinkedList();
		this.hourBuckets = new LinkedList();
	}

	public final void addSample(TrafficSample sample, boolean perMinute) {
		TrafficSample last;
		LinkedList source;
		long interval;
		HashSet expired = new HashSet();
		Vector vector = new Vector();
		LinkedList target = this.minuteBuckets;
		// A minute pass extends the minute list and prunes the recent list; an hour pass extends
		// the hour list and prunes the minute list.
		if (perMinute) {
			TrafficSample minuteMark = this.lastMinute;
			LinkedList recent = this.recentSamples;
			source = recent;
			interval = 60000;
			last = minuteMark;
		} else {
			last = this.lastHour;
			source = target;
			target = this.hourBuckets;
			interval = 3600000;
		}
		long time = sample.timestamp;
		// Compares interval numbers, not elapsed time: with 60000, timestamps 119999 and 120000
		// fall in minutes 1 and 2, so one millisecond later still starts a new bucket.
		if (time / interval > last.timestamp / interval) {
			target.add(sample);
			if (perMinute) {
				this.lastMinute = sample;
				addSample(sample, false);
			} else {
				this.lastHour = sample;
			}
			for (TrafficSample old : (LinkedList<TrafficSample>) source) {
				// Expired means five or more whole intervals older than the new sample; at time
				// 600000 a sample at 300000 is exactly 5 minutes old and is removed.
				if ((time - old.timestamp) / interval >= 5) {
					expired.add(old);
				}
			}
			source.removeAll(expired);
		}
	}

	public final int describeContents() {
		return 0;
	}

	public final RatePair pairFor(TrafficSample sample) {
		TrafficSample last;
		LinkedList samples = this.recentSamples;
		// With no samples the newest is a zero-byte sample at the current time.
		if (samples.size() == 0) {
			last = new TrafficSample(0, 0, System.currentTimeMillis());
		} else {
			last = (TrafficSample) samples.getLast();
		}
		TrafficSample newest = last;
		// A null argument pairs the newest sample with the one before it, or with itself when
		// fewer than two exist.
		if (sample == null) {
			if (samples.size() < 2) {
				sample = newest;
			} else {
				// skip the newest entry and take the one before it
				Iterator iterator = samples.descendingIterator();
				iterator.next();
				sample = (TrafficSample) iterator.next();
			}
		}
		return new RatePair(newest, sample);
	}

	public final RatePair record(long uploadBytes, long downloadBytes) {
		TrafficSample sample = new TrafficSample(uploadBytes, downloadBytes, System.currentTimeMillis());
		// Paired before the sample is appended, so the pair holds the previously newest sample and
		// this new one.
		RatePair pair = pairFor(sample);
		// Appending and promoting run under the instance lock; pairFor above reads the list
		// outside it.
		synchronized (this) {
			this.recentSamples.add(sample);
			if (this.lastMinute == null) {
				this.lastMinute = new TrafficSample(0, 0, 0);
				this.lastHour = new TrafficSample(0, 0, 0);
			}
			addSample(sample, true);
		}
		return pair;
	}

	/**
	 * Write order must match the Parcel constructor: three lists, then lastMinute and lastHour.
	 */
	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeList(this.recentSamples);
		parcel.writeList(this.minuteBuckets);
		parcel.writeList(this.hourBuckets);
		parcel.writeParcelable(this.lastMinute, 0);
		parcel.writeParcelable(this.lastHour, 0);
	}

	public TrafficHistory(Parcel parcel) {
		this.recentSamples = new LinkedList();
		this.minuteBuckets = new LinkedList();
		this.hourBuckets = new LinkedList();
		parcel.readList(this.recentSamples, TrafficHistory.class.getClassLoader());
		parcel.readList(this.minuteBuckets, TrafficHistory.class.getClassLoader());
		parcel.readList(this.hourBuckets, TrafficHistory.class.getClassLoader());
		this.lastMinute = (TrafficSample) parcel.readParcelable(TrafficHistory.class.getClassLoader());
		this.lastHour = (TrafficSample) parcel.readParcelable(TrafficHistory.class.getClassLoader());
	}
}
