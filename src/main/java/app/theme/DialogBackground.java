/*
 * A plain ColorDrawable filled with the single color passed in.
 */
package app.theme;

import android.graphics.drawable.ColorDrawable;

public final class DialogBackground extends ColorDrawable {

    public DialogBackground(int i) {
        super(i);
    }
}
