/*
 * Single-method callback that receives a long peerDatacenterId value.
 */
package com.alrito.connection.core;

public interface RequestDelegateInternal {
    void run(long peerDatacenterId);
}
