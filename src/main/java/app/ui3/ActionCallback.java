/*
 * Single-method callback that reports that an action has finished.
 */
package app.ui3;

public interface ActionCallback {
    void onFinished();
}
