package android.support.v4.media;

import java.util.List;

/**
 * Small shared helpers: string building, a blend offset and a read from the end of a list.
 */
public abstract class AppHelpers {

    /**
     * Offset of a slide that covers distance while progress goes from 0 to full, ending at end:
     * (full - progress) * distance + end. For example full 1, progress 0.25, distance 24 and end
     * 100 give 118.
     */
    public static float slideOffset(float full, float progress, float distance, float end) {
        // Progress equal to full gives end itself, and progress 0 gives end + full * distance;
        // with full 1, distance 24 and end 100 that is 124.
        return (full - progress) * distance + end;
    }

    /**
     * The element fromEnd places from the end: 1 is the last, 2 the one before it.
     */
    public static Object getFromEnd(List list, int fromEnd) {
        // fromEnd must lie from 1 to size; 0 reads index size and, like a value above size, makes
        // get throw IndexOutOfBoundsException. Size 5 with fromEnd 2 reads index 3.
        return list.get(list.size() - fromEnd);
    }

    /**
     * A builder holding first and second, for more to be appended.
     */
    public static StringBuilder builderOf(String first, String second) {
        StringBuilder builder = new StringBuilder();
        // A null part is appended as the text "null".
        builder.append(first);
        builder.append(second);
        return builder;
    }

    /**
     * A builder holding the five parts in order, for more to be appended.
     */
    public static StringBuilder builderOf(String first, String second, String third, String fourth, String fifth) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        builder.append(fifth);
        return builder;
    }
}
