/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.alrito.connection.core;

public interface CompleteDelegate {
    void run();
}
