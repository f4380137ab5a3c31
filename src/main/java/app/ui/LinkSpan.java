/*
 * URLSpan subclass that adds no behavior beyond the URL it is given.
 */
package app.ui;

import android.text.style.URLSpan;

public final class LinkSpan extends URLSpan {

    public LinkSpan(String url) {
        super(url);
    }
}
