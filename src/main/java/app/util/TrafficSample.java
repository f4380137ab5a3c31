/*
 * Immutable record of upload and download byte counts with the time they were taken, written to
 * and read from a parcel.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

public final class TrafficSample implements Parcelable {
	public static final Parcelable.Creator<TrafficSample> CREATOR = new ParcelableFactory(3);
	public final long downloadBytes;
	public final long timestamp;
	public final long uploadBytes;

	public TrafficSample(long uploadBytes, long downloadBytes, long timestamp) {
		this.uploadBytes = uploadBytes;
		this.downloadBytes = downloadBytes;
		this.timestamp = timestamp;
	}

	public final int describeContents() {
		return 0;
	}

	/**
	 * Parcel order is timestamp, upload, download, unlike the constructor's argument order; the
	 * Parcel constructor reads the same order.
	 */
	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(this.timestamp);
		parcel.writeLong(this.uploadBytes);
		parcel.writeLong(this.downloadBytes);
	}

	public TrafficSample(Parcel parcel) {
		this.timestamp = parcel.readLong();
		this.uploadBytes = parcel.readLong();
		this.downloadBytes = parcel.readLong();
	}
}
