/*
 * Subclasses implement one setter each for string, long, boolean and int values.
 */
package app.core;

public abstract class ValueSink {
    public abstract void setString(String text);

    public abstract void setLong(long value);

    public abstract void setBoolean(boolean value);

    public abstract void setInt(int value);
}
