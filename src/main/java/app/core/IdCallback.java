/*
 * Receives the request code and arguments that CallbackDispatcher.dispatch passes on.
 */
package app.core;

public interface IdCallback {
    void onResult(int requestCode, Object...args);
}
