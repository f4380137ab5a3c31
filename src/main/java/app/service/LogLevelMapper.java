package app.service;

/**
 * Log levels are kept as ints from 1 (INFO, ERROR, WARNING, VERBOSE, DEBUG in that order, see
 * LogItem); this gives a level's position in that order.
 */
public final class LogLevelMapper {

    private LogLevelMapper() {
    }

    /**
     * 0 for INFO, 1 ERROR, 2 WARNING, 3 VERBOSE, 4 DEBUG; -1 for the unset level 0.
     */
    public static int ordinalOf(int level) {
        // No range check: 6 gives 5, past DEBUG, and negative levels stay negative.
        return level - 1;
    }
}
