/*
 * Holds the two immutable strings that ExtendCellAdapter lays out for one row.
 */
package app.ui.adapter;

public final class LabelPair {

    public final String title;
    public final String subtitle;

    public LabelPair(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
