/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package app.util;

public final class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
