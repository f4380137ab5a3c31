/*
 * Callback that receives an adapter position and the view acted on.
 */
package app.ui3;

import android.view.View;

public interface OnItemActionListener {

    void onItemAction(int position, View view);

}
