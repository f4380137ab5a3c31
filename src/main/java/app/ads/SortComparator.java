package app.ads;

import java.util.Comparator;

import app.core.ConfigEntry;

/**
 * The orderings ConnectionsManager sorts with. Kind 0 orders servers by their measured ping
 * (ConfigEntry.startTime, in ms), lowest first, so the first usable entry is the fastest server.
 * Kind 1 orders the TXT records of a config lookup by length, longest first: the config is split
 * into full-length records and one shorter remainder, and that order joins them back together
 * whatever order the resolver answered in.
 */
public final class SortComparator implements Comparator<Object> {

    /**
     * Kind 0 casts both arguments to ConfigEntry and any other kind casts them to String, so
     * passing the wrong element type throws ClassCastException.
     */
    public static final SortComparator byAddress = new SortComparator(0);
    public static final SortComparator byPriority = new SortComparator(1);

    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                // Long.compare cannot overflow the way subtracting two longs could.
                return Long.compare(((ConfigEntry) a).startTime, ((ConfigEntry) b).startTime);
            default:
                // The arguments are swapped to sort longest first: lengths 250 and 40 put the 250
                // one first. Every kind other than 0 lands here.
                return Integer.compare(((String) b).length(), ((String) a).length());
        }
    }
}
