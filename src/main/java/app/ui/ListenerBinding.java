/*
 * Holds an AppManagerActivity, an item index and a CustomRecyclerView in final fields, set once by
 * the constructor, for use as a ClickListener.
 */
package app.ui;

import com.alrito.ui.AppManagerActivity;

import app.ui3.ClickListener;
import app.ui3.CustomRecyclerView;

public final class ListenerBinding implements ClickListener {

    public final AppManagerActivity activity;
    public final int index;
    public final CustomRecyclerView view;

    public ListenerBinding(AppManagerActivity activity, int index, CustomRecyclerView view) {
        this.activity = activity;
        this.index = index;
        this.view = view;
    }
}
