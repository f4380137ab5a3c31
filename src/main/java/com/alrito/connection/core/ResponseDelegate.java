/*
 * Single-method callback that receives a single String message.
 */
package com.alrito.connection.core;

public interface ResponseDelegate {
    void run(String message);
}
