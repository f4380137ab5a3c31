/*
 * Callback that receives a long session and a boolean cleared flag.
 */
package com.alrito.connection.core;

public interface ResponseDelegate2 {
    void run(long session, boolean cleared);
}
