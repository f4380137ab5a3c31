package com.google.android.exoplayer2.video;

import com.alrito.connection.core.CompleteDelegate;
import com.alrito.connection.core.ResponseDelegate2;

/**
 * Native-layer callbacks that carry nothing but their kind, for the screens that start a load
 * without waiting on it.
 */
public final class f implements CompleteDelegate, ResponseDelegate2 {

    public final int kind;

    public f(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 11, the loading screen's native_loadUrl: the screen shows its own progress and sends its
     * request right after, so the server being set needs no step of its own.
     */
    @Override
    public final void run() {
    }

    /**
     * Kind 16, the quick tile's native_loadData: a kept server list reaches the app through
     * processLoadServers by itself, and the tile reads ConnectionsManager.servers on its next tap,
     * so the version reported here is not needed.
     */
    @Override
    public final void run(long version, boolean none) {
    }
}
