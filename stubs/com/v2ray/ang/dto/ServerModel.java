// Stand-in for the V2Ray engine's ping result bean (com.v2ray.ang.dto.ServerModel; the engine is not
// served by any registry): what this app reads. It travels as the second half of the kotlin.Pair in
// the ping-result broadcast (key 71), so it is Serializable.
package com.v2ray.ang.dto;

import java.io.Serializable;

/**
 * The measured ping of one server in ms (-1 when it could not be reached) and whether the server
 * belongs to the premium group.
 */
public class ServerModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long ping;
    private final boolean premium;

    public ServerModel(long ping, boolean premium) {
        this.ping = ping;
        this.premium = premium;
    }

    public long getPing() {
        return ping;
    }

    public boolean getPremium() {
        return premium;
    }
}
