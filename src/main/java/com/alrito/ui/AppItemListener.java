package com.alrito.ui;

import app.ui.widget.AdTouchController;
import ui.widget.ToggleRowView;

/**
 * Holds the activity, row position and controller that a toggle row reports its check change
 * against; this class adds no behaviour of its own.
 */
public class AppItemListener implements ToggleRowView.OnItemCheckChangeListener {
    public final AppManagerActivity activity;
    public final int position;
    public final AdTouchController callback;

    public AppItemListener(AppManagerActivity activity, int position, AdTouchController callback) {
        this.activity = activity;
        this.position = position;
        this.callback = callback;
    }

}
