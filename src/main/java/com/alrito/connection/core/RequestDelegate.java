/*
 * Callback that receives a NativeRecord of parameters and a canRaise flag.
 */
package com.alrito.connection.core;

import app.core.NativeRecord;

public interface RequestDelegate {
    void run(NativeRecord parameters, boolean canRaise);
}
