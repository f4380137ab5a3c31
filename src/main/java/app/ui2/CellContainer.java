/*
 * SelectableRowView subtype that BaseCell holds as its clickable row.
 */
package app.ui2;

import android.content.Context;

import app.ui3.SelectableRowView;

public final class CellContainer extends SelectableRowView {

    public CellContainer(Context context) {
        super(context);
    }
}
