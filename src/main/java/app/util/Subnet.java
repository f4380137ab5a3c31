/*
 * Holds an IPv4 network as a dotted address plus a prefix length. The mask constructor derives the
 * prefix from a dotted mask, applyMask zeroes the host bits, and toString prints the network in
 * CIDR form.
 */
package app.util;

import java.util.Locale;

public final class Subnet {
    public String address;
    public int prefixLength;

    public Subnet(String address, int prefixLength) {
        this.prefixLength = prefixLength;
        this.address = address;
    }

    public Subnet(String address, String mask) {
        this.address = address;
        long ipLong = parseIp(mask) + (1L << 32);
        int trailingZeros = 0;
        while (((ipLong >> trailingZeros) & 1) == 0) {
            trailingZeros++;
        }
        this.prefixLength = (ipLong >> trailingZeros) == ((1L << 33) - 1) >> trailingZeros ? 32 - trailingZeros : 32;
    }

    public boolean applyMask() {
        long ipLong = parseIp(address);
        long masked = ipLong & (0xffffffffl << (32 - prefixLength));
        if (masked != ipLong) {
            address = String.format(Locale.US, "%d.%d.%d.%d",
                    (masked & 0xff000000) >> 24,
                    (masked & 0xff0000) >> 16,
                    (masked & 0xff00) >> 8,
                    masked & 0xff);
            return true;
        }
        return false;
    }

    public static long parseIp(String ipAddress) {
        String[] parts = ipAddress.split("\\.");
        return (Long.parseLong(parts[0]) << 24) +
                (Integer.parseInt(parts[1]) << 16) +
                (Integer.parseInt(parts[2]) << 8 ) +
                Integer.parseInt(parts[3]);
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%s/%d", address, prefixLength);
    }
}
