package app.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * One line of the VPN log. The text is either message, or the string resource code formatted
 * with args. level is 1 INFO, 2 ERROR, 3 WARNING, 4 VERBOSE or 5 DEBUG; detailLevel is OpenVPN's
 * verbosity, -1 when unknown.
 */
public final class LogItem implements Parcelable {

    public static final int INFO = 1;
    public static final int ERROR = 2;
    public static final int WARNING = 3;
    public static final int VERBOSE = 4;
    public static final int DEBUG = 5;

    public static final Parcelable.Creator<LogItem> CREATOR = new ParcelableFactory(1);

    public Object[] args;
    public String message;
    public int code;
    public int level = INFO;
    public int detailLevel = -1;
    /**
     * Defaults to the creation time; OpenVPN's log lines overwrite it with their own seconds times
     * 1000.
     */
    public long timestamp = System.currentTimeMillis();

    /**
     * The text of the line. Without a context a resource line cannot be resolved, and its id and
     * arguments are shown instead.
     */
    public String describe(Context context) {
        if (message != null) {
            return message;
        }
        if (context != null) {
            // Without args the resource string is used as is, not run through the formatter.
            return args == null ? context.getString(code) : context.getString(code, args);
        }
        // Example: "Log (no context) resid 42 null" for id 42 with no args.
        return String.format(Locale.ENGLISH, "Log (no context) resid %d %s", code, Arrays.toString(args));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order is the one ParcelableFactory reads back. The level goes out as its wire
     * value: INFO 2, ERROR -2, WARNING 1, VERBOSE 3, DEBUG 4.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(args);
        dest.writeString(message);
        dest.writeInt(code);
        int wireLevel;
        switch (level) {
            case INFO:
                wireLevel = 2;
                break;
            case ERROR:
                wireLevel = -2;
                break;
            case WARNING:
                wireLevel = 1;
                break;
            case VERBOSE:
                wireLevel = 3;
                break;
            case DEBUG:
                wireLevel = 4;
                break;
            default:
                // An unknown level goes out as 0.
                wireLevel = 0;
        }
        dest.writeInt(wireLevel);
        dest.writeInt(detailLevel);
        dest.writeLong(timestamp);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LogItem)) {
            return false;
        }
        LogItem item = (LogItem) other;
        // args are compared element by element, not deeply.
        return Arrays.equals(args, item.args) && Objects.equals(message, item.message) && code == item.code
                && level == item.level && detailLevel == item.detailLevel && timestamp == item.timestamp;
    }

    @Override
    public int hashCode() {
        // The hash uses only fields that equals compares, so equal items always hash alike.
        return Objects.hash(message, code, level, timestamp);
    }
}
