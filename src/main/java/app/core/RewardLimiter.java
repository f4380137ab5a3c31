/*
 * Decides whether a rewarded ad may be shown. It parses a counter string from AppConfig into
 * shared fields, resets the count once the day of year or the year has moved on, and compares the
 * count with four.
 */
package app.core;

import com.alrito.vpn.ConnectionsManager;
import com.ironsource.mediationsdk.IronSource;

import java.util.Calendar;

public final class RewardLimiter {

    public static volatile RewardLimiter instance;

    public int shownToday;
    public int lastShownAt;
    public int shownYear;

    public static RewardLimiter getInstance() {
        RewardLimiter local = instance;
        if (local == null) {
            synchronized (RewardLimiter.class) {
                local = instance;
                if (local == null) {
                    local = new RewardLimiter();
                    instance = local;
                }
            }
        }
        return local;
    }

    public final boolean canShowAd() {
        if (IronSource.isRewardedVideoAvailable()) {
            return false;
        }

        // A malformed string is ignored: fields assigned before the failure keep their new values
        // and the rest keep earlier ones.
        try {
            if (AppConfig.lastFreeSpinTime == null) {
                AppConfig.lastFreeSpinTime = "0_0_0";
            }

            // Stored as "<lastShownAt>_<shownToday>_<shownYear>".
            String[] parts = AppConfig.lastFreeSpinTime.split("_");
            lastShownAt = UiUtils.parseInt(parts[0]);
            shownToday = UiUtils.parseInt(parts[1]);
            shownYear = UiUtils.parseInt(parts[2]);
        } catch (Exception ignored) {
        }

        // Seconds, as the multiplication by 1000 for Calendar shows; Calendar uses the default
        // time zone.
        final int now = ConnectionsManager.native_getCurrentTime(true);

        if (lastShownAt > 0) {
            Calendar calNow = Calendar.getInstance();
            calNow.setTimeInMillis((long) now * 1000L);
            int dayNow = calNow.get(Calendar.DAY_OF_YEAR);
            int yearNow = calNow.get(Calendar.YEAR);

            Calendar calLast = Calendar.getInstance();
            calLast.setTimeInMillis((long) lastShownAt * 1000L);
            int dayLast = calLast.get(Calendar.DAY_OF_YEAR);

            // The year is compared with the stored shownYear, not with the year of lastShownAt;
            // the reset changes only these fields, not AppConfig.
            if (dayNow > dayLast || yearNow > shownYear) {
                shownToday = 0;
                lastShownAt = 0;
            }
        }

        // Example: shownToday 3 with now past lastShownAt gives true; with 4, the result is true
        // only when the false-argument time minus now is under 600 seconds.
        return now > lastShownAt && shownToday < 4 || ConnectionsManager.native_getCurrentTime(false) - now < 10 * 60;
    }
}
