package app.theme;

/**
 * Listener of a ToolbarView's menu/back button.
 */
public interface ActionCallback {

    /**
     * Called when the toolbar's menu/back button is pressed.
     */
    void onAction();
}
