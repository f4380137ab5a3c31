/*
 * Single-method callback that receives a single long time value.
 */
package com.alrito.connection.core;

public interface RequestTimeDelegate {
    void run(long time);
}
