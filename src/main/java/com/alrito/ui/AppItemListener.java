/*
 * Stores the activity, item position and recycler view passed at construction in public final
 * fields, and implements ClickListener without declaring any methods of its own.
 */
package com.alrito.ui;

import app.ui3.ClickListener;
import app.ui3.CustomRecyclerView;

public class AppItemListener implements ClickListener {
    public final AppManagerActivity activity;
    public final int position;
    public final CustomRecyclerView callback;

    public AppItemListener(AppManagerActivity activity, int position, CustomRecyclerView callback) {
        this.activity = activity;
        this.position = position;
        this.callback = callback;
    }

}
