/*
 * Validates custom mediation revenue from the app and, when it passes, reports it to the
 * AdQualityTracker host on a worker task after the SDK's configured delay. submitRevenue calls
 * sendRevenue, which rejects null input, negative revenue, networks without a name, and all but
 * four full-screen ad types, logging each rejection except null through ErrorLogger. The delayed
 * task sends one JSON object built by getRevenueJson and then sets the shared pending flag. A
 * lifecycle callback registered in the constructor makes one extra track call on the next activity
 * destruction that finds pending set, then clears it. The strings passed to the host and the
 * logger are built at run time by static decoders that hold a lock on shared state while they run.
 */
package com.ironsource.adqualitysdk.sdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork;

import java.util.Collections;

import org.json.JSONObject;

public final class MediationRevenueReporter {
    /**
     * Chooses the input decodeIndexed reads: byte codes when true, otherwise char codes when
     * useChars is true, otherwise the int array.
     */
    private static boolean useBytes = true;
    /**
     * Subtracted from every table entry that decodeIndexed reads.
     */
    private static int tableShift = 54;
    private static boolean useChars = true;
    /**
     * streamSalt, streamKey and streamMask are XORed into every output char of the outer decode;
     * the first two have no initializer and so start at zero.
     */
    private static int streamSalt;
    private static long streamKey;
    private static char streamMask = '\u2e99';
    /**
     * Lookup table for decodeIndexed; every code after its offset is applied must be a valid index
     * into it.
     */
    private static char[] table = {};
    /**
     * Receives both the delayed revenue report and the follow-up track call made on activity
     * destruction.
     */
    private final AdQualityTracker host;
    /**
     * Set by the delayed revenue task after it reports and cleared by the activity-destroyed task,
     * so at most one follow-up track call runs per report.
     */
    private boolean pending;

    public MediationRevenueReporter(final AdQualityTracker host) {
        this.host = host;
        // Registered once per reporter in its constructor, so every activity destroyed after that
        // posts a task.
        LifecycleManager.getInstance().registerCallback(new LifecycleCallbackAdapter() {
            @Override
            public final void onActivityDestroyed(Activity activity) {
                // The pending check and the track call run as a Task posted through
                // ThreadDispatcher, not inside the lifecycle callback itself.
                ThreadDispatcher.postToWorkerThread(new Task() {
                    private static char keyMask;
                    // keyLong, keySalt and keyMask replace the outer streamKey, streamSalt and
                    // streamMask in this copy; only keyLong has an explicit value.
                    private static long keyLong = 542158665681322125L;
                    private static int keySalt;

                    // Same stream decoder as the outer class, with its own keys.
                    private static String decode(String state, char mask, String data, int shift, String seed) {
                        char[] seedChars = seed != null ? seed.toCharArray() : null;
                        char[] dataChars = data != null ? data.toCharArray() : null;
                        char[] stateChars = state != null ? state.toCharArray() : null;
                        // StreamDecodeState holds the index and current char shared by both decode
                        // copies, so the lock keeps calls from either copy from mixing their
                        // progress.
                        synchronized (StreamDecodeState.lock) {
                            // Indexes below run modulo 4 over both arrays, so seed and state each
                            // need at least four chars.
                            char[] seedCopy = seedChars.clone();
                            char[] stateCopy = stateChars.clone();
                            // Folding the mask into the first seed char and the shift into the
                            // third state char makes the same data produce different output for
                            // each mask and shift.
                            seedCopy[0] = (char) (mask ^ seedCopy[0]);
                            stateCopy[2] += (char) shift;
                            int length = dataChars.length;
                            char[] out = new char[length];
                            StreamDecodeState.index = 0;
                            while (true) {
                                int index = StreamDecodeState.index;
                                if (index >= length) {
                                    return new String(out);
                                }
                                // For index 0 the step uses seed[0], reads state[2] and updates
                                // slot 3; for index 1 it uses seed[1], reads state[3] and updates
                                // slot 0, and so on round the four slots.
                                int next = (index + 2) % 4;
                                int last = (index + 3) % 4;
                                int scaled = seedCopy[index % 4] * 32718;
                                char nextState = stateCopy[next];
                                // For example, with seed[0] = 2 and state[2] = 5, scaled is 65436
                                // and current is (65436 + 5) % 65535 = 65441.
                                char current = (char) ((scaled + nextState) % 65535);
                                StreamDecodeState.current = current;
                                // The quotient carries into the state slot, and the new char
                                // replaces the seed slot, so each char depends on every earlier
                                // step.
                                stateCopy[last] = (char) ((seedCopy[last] * 32718 + nextState) / 65535);
                                seedCopy[last] = current;
                                int position = StreamDecodeState.index;
                                // The long key is XORed as a long, and the cast keeps only the low
                                // 16 bits of the result.
                                out[position] = (char) (int) (current ^ dataChars[position] ^ keyLong ^ keySalt ^ keyMask);
                                StreamDecodeState.index = position + 1;
                            }
                        }
                    }

                    @Override
                    public final void run() {
                        // With no revenue reported since the last handled destruction, nothing is
                        // tracked.
                        if (!pending) {
                            return;
                        }
                        host.track(decode("", (char) Color.green(0),
                                "",
                                TextUtils.getTrimmedLength(""), "").intern());
                        // Cleared only after the track call returns, so later destructions skip
                        // until another report sets it again.
                        pending = false;
                    }
                });
            }
        });
    }

    // Decodes a string by reading the given codes in reverse order through the character table.
    private static String decodeIndexed(String chars, int[] codes, int offset, String bytes) {
        try {
            // Checked exceptions thrown inside this block are caught below and rethrown unchecked.
            byte[] byteCodes = bytes != null ? bytes.getBytes("") : null;
            char[] charCodes = chars != null ? chars.toCharArray() : null;
            String result;
            synchronized (TableDecodeState.lock) {
                // The table and the shift are read once under the lock, so a whole call uses one
                // consistent pair.
                char[] currentTable = table;
                int shift = tableShift;
                // Only the selected input is read, so the other two arguments may be null.
                if (useBytes) {
                    char[] out = new char[TableDecodeState.length = byteCodes.length];
                    TableDecodeState.index = 0;
                    while (TableDecodeState.index < TableDecodeState.length) {
                        int index = TableDecodeState.index;
                        // Output position i reads the code at length - 1 - i, so the last code
                        // gives the first char; this branch adds the offset, while the char and
                        // int branches subtract it.
                        out[index] = (char) (currentTable[byteCodes[TableDecodeState.length - 1 - index] + offset] - shift);
                        TableDecodeState.index = index + 1;
                    }
                    return new String(out);
                }
                if (useChars) {
                    char[] out = new char[TableDecodeState.length = charCodes.length];
                    TableDecodeState.index = 0;
                    while (TableDecodeState.index < TableDecodeState.length) {
                        int index = TableDecodeState.index;
                        out[index] = (char) (currentTable[charCodes[TableDecodeState.length - 1 - index] - offset] - shift);
                        TableDecodeState.index = index + 1;
                    }
                    return new String(out);
                }
                char[] out = new char[TableDecodeState.length = codes.length];
                TableDecodeState.index = 0;
                while (TableDecodeState.index < TableDecodeState.length) {
                    int index = TableDecodeState.index;
                    // For example, codes {3, 7} with offset 1 give out[0] = table[6] - shift and
                    // out[1] = table[2] - shift.
                    out[index] = (char) (currentTable[codes[TableDecodeState.length - 1 - index] - offset] - shift);
                    TableDecodeState.index = index + 1;
                }
                result = new String(out);
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes a string with a keyed stream derived from the seed and state characters.
    private static String decode(String state, char mask, String data, int shift, String seed) {
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        synchronized (StreamDecodeState.lock) {
            char[] seedCopy = seedChars.clone();
            char[] stateCopy = stateChars.clone();
            seedCopy[0] = (char) (mask ^ seedCopy[0]);
            stateCopy[2] += (char) shift;
            int length = dataChars.length;
            char[] out = new char[length];
            StreamDecodeState.index = 0;
            while (true) {
                int index = StreamDecodeState.index;
                if (index >= length) {
                    return new String(out);
                }
                int next = (index + 2) % 4;
                int last = (index + 3) % 4;
                int scaled = seedCopy[index % 4] * 32718;
                char nextState = stateCopy[next];
                char current = (char) ((scaled + nextState) % 65535);
                StreamDecodeState.current = current;
                stateCopy[last] = (char) ((seedCopy[last] * 32718 + nextState) / 65535);
                seedCopy[last] = current;
                int position = StreamDecodeState.index;
                // Same stepping as the inner copy, but XORed with this class's stream keys; both
                // copies share StreamDecodeState and its lock.
                out[position] = (char) (int) (current ^ dataChars[position] ^ streamKey ^ streamSalt ^ streamMask);
                StreamDecodeState.index = position + 1;
            }
        }
    }

    public final void submitRevenue(@NonNull ISAdQualityCustomMediationRevenue revenue) {
        // When validation fails nothing is scheduled, so pending stays as it was.
        if (sendRevenue(revenue)) {
            // The revenue object is only captured here; it is turned into JSON when the task runs,
            // after the delay taken from SdkExecutors.
            ThreadDispatcher.runOnWorkerDelayed(new Task() {
                private static short[] deltaShorts;
                // lengthOffset is added to count to give the length, charOffset is added to first
                // to give the first char, and indexOffset is added to start to give the array
                // position.
                private static int lengthOffset = 24;
                private static int charOffset = -1550483995;
                private static int indexOffset = -235124712;
                private static byte[] deltaBytes = {};

                // Decodes a string whose characters are stored as deltas from the previous one.
                private static String decodeDelta(int first, short shift, int start, byte key, int count) {
                    String result;
                    synchronized (DeltaDecodeState.lock) {
                        StringBuilder builder = new StringBuilder();
                        int offset = lengthOffset;
                        int length = count + offset;
                        int lengthStored = 0;
                        // A computed length of -1 means the real length is stored in the array at
                        // start + indexOffset, and the deltas begin one slot later.
                        if (length == -1) {
                            lengthStored = 1;
                        }
                        if (lengthStored != 0) {
                            byte[] bytes = deltaBytes;
                            if (bytes != null) {
                                length = (byte) (bytes[indexOffset + start] + offset);
                            } else {
                                length = (short) (deltaShorts[indexOffset + start] + offset);
                            }
                        }
                        // A zero or negative length yields an empty string without touching the
                        // arrays.
                        if (length > 0) {
                            // Reading moves downward, so the length - 1 deltas sit just after the
                            // optional stored length and are consumed last first; with length 3
                            // and no stored length, base start + indexOffset, the reads are base +
                            // 1 then base.
                            DeltaDecodeState.position = start + length - 2 + indexOffset + lengthStored;
                            DeltaDecodeState.key = key;
                            builder.append(DeltaDecodeState.current = (char) (first + charOffset));
                            DeltaDecodeState.previous = DeltaDecodeState.current;
                            DeltaDecodeState.count = 1;
                            while (DeltaDecodeState.count < length) {
                                byte[] bytes = deltaBytes;
                                char previous;
                                short value;
                                byte xorKey;
                                // A non-null deltaBytes takes precedence, and deltaShorts is read
                                // only when it is null.
                                if (bytes != null) {
                                    byte stored = bytes[DeltaDecodeState.position--];
                                    previous = DeltaDecodeState.previous;
                                    value = (byte) (stored + shift);
                                    xorKey = DeltaDecodeState.key;
                                } else {
                                    short stored = deltaShorts[DeltaDecodeState.position--];
                                    previous = DeltaDecodeState.previous;
                                    value = (short) (stored + shift);
                                    xorKey = DeltaDecodeState.key;
                                }
                                // Each char is the previous char plus (delta + shift) XOR key; the
                                // byte branch narrows delta + shift to a byte first, while the
                                // short branch narrows it to a short.
                                DeltaDecodeState.current = (char) (previous + (value ^ xorKey));
                                builder.append(DeltaDecodeState.current);
                                DeltaDecodeState.previous = DeltaDecodeState.current;
                                DeltaDecodeState.count++;
                            }
                        }
                        result = builder.toString();
                    }
                    return result;
                }

                @Override
                public final void run() {
                    // The report is the decoded event name plus a one-element list holding this
                    // revenue's JSON.
                    host.trackRevenue(decodeDelta(Color.argb(0, 0, 0, 0) + 1550484104,
                            (short) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                            235124711 - TextUtils.indexOf("", '0', 0, 0), (byte) (View.getDefaultSize(0, 0) - 30),
                            TextUtils.lastIndexOf("", '0') - 24).intern(), Collections.singletonList(getRevenueJson(revenue)));
                    // Set only after trackRevenue returns, so the next activity destruction makes
                    // the follow-up track call.
                    pending = true;
                }
            }, SdkExecutors.getInstance().getDelayMillis());
        }
    }

    /**
     * Returns true only when every check passes; each failure except null logs a decoded pair
     * through ErrorLogger and returns false.
     */
    private boolean sendRevenue(ISAdQualityCustomMediationRevenue revenue) {
        if (revenue == null) {
            return false;
        }

        // Zero revenue is accepted; only negative amounts are rejected.
        if (revenue.getRevenue() < 0) {
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            ErrorLogger.log(decode("\0\0\0\0", (char) (58361 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                            "",
                            (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1, "").intern(),
                    decodeIndexed(null, null, 127 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                            "").intern());
            return false;
        }
        // A null network, or one that getNetworkName maps to an empty name, is rejected here.
        if (!hasNetworkName(revenue.getMediationNetwork())) {
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            ErrorLogger.log(decode("\0\0\0\0", (char) (58361 - (ViewConfiguration.getEdgeSlop() >> 16)),
                            "",
                            TextUtils.getOffsetBefore("", 0), "").intern(),
                    decode("\0\0\0\0",
                            (char) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                            "",
                            View.resolveSize(0, 0), "").intern());
            return false;
        }

        ISAdQualityAdType adType = revenue.getAdType();
        // Any other ad type, null included, is logged and rejected.
        if (adType != ISAdQualityAdType.INTERSTITIAL
                && adType != ISAdQualityAdType.VIDEO
                && adType != ISAdQualityAdType.REWARDED_VIDEO
                && adType != ISAdQualityAdType.REWARDED) {
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            ErrorLogger.log(decode("\0\0\0\0",
                            (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 58360),
                            "",
                            TextUtils.getOffsetBefore("", 0), "").intern(),
                    decode("\0\0\0\0", (char) (TextUtils.getCapsMode("", 0, 0) + 5110),
                            "",
                            View.getDefaultSize(0, 0), "").intern());
            return false;
        }

        return true;
    }

    /**
     * Uses the same mapping as getRevenueJson, so a network that passes here is reported under the
     * same name.
     */
    private boolean hasNetworkName(ISAdQualityMediationNetwork network) {
        return network != null && !TextUtils.isEmpty(getNetworkName(network));
    }

    /**
     * A null or unlisted network falls through with the initial value, which hasNetworkName treats
     * as missing.
     */
    private static String getNetworkName(ISAdQualityMediationNetwork network) {
        String name = "";
        if (network == ISAdQualityMediationNetwork.ADMOB) {
            name = decode("\0\0\0\0", (char) (ExpandableListView.getPackedPositionType(0L) + 9781),
                    "",
                    (ViewConfiguration.getTouchSlop() >> 8) + 928402126, "");
        } else if (network == ISAdQualityMediationNetwork.MAX) {
            name = decodeIndexed(null, null, TextUtils.indexOf("", "", 0, 0) + 127,
                    "");
        } else if (network == ISAdQualityMediationNetwork.UNITY) {
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            float maxVolume = AudioTrack.getMaxVolume();
            name = decode("\0\0\0\0",
                    (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1),
                    "",
                    1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), "");
        } else if (network == ISAdQualityMediationNetwork.LEVEL_PLAY) {
            name = decodeIndexed(null, null, 127 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                    "");
        } else if (network == ISAdQualityMediationNetwork.DT_FAIR_BID) {
            name = decodeIndexed(null, null, 127 - (ViewConfiguration.getLongPressTimeout() >> 16),
                    "");
        } else if (network == ISAdQualityMediationNetwork.HELIUM) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            name = decode("\0\0\0\0", (char) (41598 - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                    "",
                    (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1, "");
        } else if (network == ISAdQualityMediationNetwork.SELF_MEDIATED) {
            float scrollFriction = ViewConfiguration.getScrollFriction();
            name = decode("\0\0\0\0",
                    (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1),
                    "",
                    ViewConfiguration.getKeyRepeatTimeout() >> 16, "");
        } else if (network == ISAdQualityMediationNetwork.OTHER) {
            name = decode("\0\0\0\0", (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 43769),
                    "",
                    -782174107 - TextUtils.getOffsetAfter("", 0), "");
        }
        // Interning returns the canonical String instance, so repeated lookups of the same name
        // return the same object.
        return name.intern();
    }

    /**
     * Runs on the worker task at send time; the record is marked verified and carries the amount,
     * the mapped network name and the placement.
     */
    private static JSONObject getRevenueJson(@NonNull ISAdQualityCustomMediationRevenue customMediationRevenue) {
        RevenueData revenueData = new RevenueData();
        revenueData.setVerified(true);
        revenueData.setRevenue(customMediationRevenue.getRevenue());
        revenueData.setNetwork(getNetworkName(customMediationRevenue.getMediationNetwork()));
        revenueData.setPlacement(customMediationRevenue.getPlacement());

        return revenueData.toJson();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
