/*
 * No-argument action callback; ConnectButton keeps one and casts it to CallbackDispatcher.
 */
package app.ui3;

public interface Callback {
    void onAction();
}
