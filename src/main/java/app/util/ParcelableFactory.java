/*
 * Rebuilds four parcelable types from a Parcel, picking the type by the kind fixed at
 * construction. Each branch reads fields in a fixed order, which must match the order the type
 * writes them. newArray uses the same kind mapping, so typed arrays match the created objects.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One creator for four types. Kind 0 is ConnectionLevel, 1 is LogItem, 2 is TrafficHistory,
 * and any other value is TrafficSample.
 */
public final class ParcelableFactory implements Parcelable.Creator {

    public final int kind;

    public ParcelableFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0:
                // The enum is read as its ordinal; a value outside values() throws
                // ArrayIndexOutOfBoundsException.
                return ConnectionLevel.values()[parcel.readInt()];
            case 1:
                LogItem event = new LogItem();
                event.args = null;
                event.message = null;
                event.level = 1;
                event.timestamp = System.currentTimeMillis();
                event.detailLevel = -1;
                // The defaults set above are all overwritten here, in this order: args, message,
                // code, level, detailLevel, timestamp.
                event.args = parcel.readArray(Object.class.getClassLoader());
                event.message = parcel.readString();
                event.code = parcel.readInt();
                event.level = com.ironsource.sdk.controller.LogAndTileHelpers.logLevelOf(parcel.readInt());
                event.detailLevel = parcel.readInt();
                event.timestamp = parcel.readLong();
                return event;
            case 2:
                return new TrafficHistory(parcel);
            default:
                return new TrafficSample(parcel);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new ConnectionLevel[size];
            case 1:
                return new LogItem[size];
            case 2:
                return new TrafficHistory[size];
            default:
                return new TrafficSample[size];
        }
    }
}
