/*
 * Routes Task2 jobs to one of two Android Handlers held in static fields. One handler is bound to
 * the main looper and the other to a background HandlerThread, and both are built once when the
 * class loads. runOnMainThread and runOffMainThread first ask isMainThread, then either run the
 * task inline or post it to the other thread. The post helpers always enqueue. An Error thrown
 * while posting is caught and passed to ErrorLogger rather than reaching the caller.
 */
package com.ironsource.adqualitysdk.sdk.ads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class ThreadDispatcher {
    // Control-flow state values; they only steer the dummy branches below.
    private static int branchSeed = 1;
    private static int branchState = 0;

    // Source characters for the encoded strings.
    private static char[] charTable;
    /**
     * Built in the static block and final, so every caller on any thread shares this one
     * main-looper handler.
     */
    private static final Handler mainHandler;
    /**
     * Holds null when createWorkerHandler gives up, and getWorkerHandler then returns null.
     */
    private static final Handler workerHandler;

    static {
        // Must run before createWorkerHandler, because the worker thread's name and the error
        // texts come from decodeString, which copies from charTable.
        initCharTable();
        mainHandler = new Handler(Looper.getMainLooper());
        workerHandler = createWorkerHandler();
        int i = branchSeed + 45;
        branchState = i % 128;
        if (i % 2 != 0) {
            int i2 = 44 / 0;
        }
    }

    public static Handler getMainHandler() {
        int i = branchSeed + 93;
        branchState = i % 128;
        int i2 = i % 2;
        Handler handler = mainHandler;
        if (i2 != 0) {
            int i3 = 77 / 0;
        }
        return handler;
    }

    /**
     * On the main thread the task finishes before this method returns. From any other thread the
     * task is only queued and the method returns at once.
     */
    public static void runOnMainThread(Task2 task2) {
        if (isMainThread()) {
            int i = branchSeed + 101;
            branchState = i % 128;
            boolean z = i % 2 != 0;
            task2.run();
            if (z) {
                throw null;
            }
            branchSeed = (branchState + 121) % 128;
            return;
        }
        postToMainThread(task2);
    }

    /**
     * The reverse of runOnMainThread. A call from the main thread is queued on the worker handler,
     * and a call from any other thread, the worker included, runs the task inline.
     */
    public static void runOffMainThread(Task2 task2) {
        branchSeed = (branchState + 99) % 128;
        if (!(!isMainThread())) {
            branchSeed = (branchState + 19) % 128;
            postToWorkerThread(task2);
            return;
        }
        task2.run();
    }

    /**
     * An Error from postDelayed is logged and swallowed, so the caller cannot tell that the task
     * was never scheduled.
     */
    public static void runOnWorkerDelayed(Task2 task2, long j) {
        branchState = (branchSeed + 93) % 128;
        try {
            getWorkerHandler().postDelayed(task2, j);
        } catch (Error e) {
            ErrorLogger.logError(decodeString(new int[]{}, true, "").intern(), decodeString(new int[]{}, false, "").intern(), false);
            return;
        }
        int i = branchSeed + 39;
        branchState = i % 128;
        if (i % 2 != 0) {
            int i2 = 66 / 0;
        }
    }

    /**
     * Creates the HandlerThread once, then tries start and getLooper up to three times, logging
     * each failure. getLooper waits until the started thread has prepared its looper, so a
     * returned handler is ready to take posts.
     */
    private static Handler createWorkerHandler() {
        Handler handler;
        HandlerThread handlerThread;
        try {
            handlerThread = new HandlerThread(decodeString(new int[]{}, true, "").intern());
        } catch (Error e) {
            ErrorLogger.logError(decodeString(new int[]{}, true, "").intern(), decodeString(new int[]{}, false, "").intern(), true);
            return null;
        }
        branchState = (branchSeed + 79) % 128;
        int i2 = 0;
        while (true) {
            // The counter takes the values 0, 1 and 2 on the three tries; after the third failure
            // the loop ends with no handler.
            if (i2 >= 3) {
                handler = null;
                break;
            }
            try {
                try {
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper());
                    branchSeed = (branchState + 103) % 128;
                    break;
                } catch (Error e2) {
                    ErrorLogger.logError(decodeString(new int[]{}, true, "").intern(), decodeString(new int[]{}, false, "").intern(), true);
                    i2++;
                }
            } catch (Error e3) {
                // Reporting the start failure failed too: report once more and give up.
                ErrorLogger.logError(decodeString(new int[]{}, true, "").intern(), decodeString(new int[]{}, false, "").intern(), true);
                return null;
            }
        }
        return handler;
    }

    // Decodes a string from a slice of the character table.
    private static String decodeString(int[] params, boolean reverse, String mask) {
        try {
            byte[] maskBytes = (byte[]) (mask != null ? mask.getBytes("") : mask);
            String result;
            // DecoderState.position is a static loop index shared by every stage and every caller.
            // The decode holds DecoderState.lock so that two threads decoding at once cannot
            // disturb each other's index.
            synchronized (DecoderState.lock) {
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] table = charTable;
                char[] chars = new char[length];
                System.arraycopy(table, offset, chars, 0, length);
                if (maskBytes != null) {
                    char[] unmasked = new char[length];
                    DecoderState.position = 0;
                    char previous = '\0';
                    while (true) {
                        int pos = DecoderState.position;
                        if (pos >= length) {
                            break;
                        }
                        // Each output character is twice the source character, plus one when the
                        // mask byte is 1, minus the previous output. For example, source {10, 20}
                        // with mask {1, 0} gives 2*10+1-0 = 21, then 2*20-21 = 19.
                        if (maskBytes[pos] == 1) {
                            unmasked[pos] = (char) ((chars[pos] << 1) + 1 - previous);
                        } else {
                            unmasked[pos] = (char) ((chars[pos] << 1) - previous);
                        }
                        previous = unmasked[pos];
                        pos++;
                        DecoderState.position = pos;
                    }
                    chars = unmasked;
                }
                // This is a left rotation, so rotation must not exceed length or arraycopy throws.
                // With length 5 and rotation 2, split is 3 and abcde becomes cdeab.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    DecoderState.position = 0;
                    while (true) {
                        int pos = DecoderState.position;
                        if (pos >= length) {
                            break;
                        }
                        reversed[pos] = chars[length - pos - 1];
                        pos++;
                        DecoderState.position = pos;
                    }
                    chars = reversed;
                }
                if (shift > 0) {
                    DecoderState.position = 0;
                    while (true) {
                        int pos = DecoderState.position;
                        if (pos >= length) {
                            break;
                        }
                        // Subtracts the same value as shift from every character; for example, a
                        // shift of 3 turns code 100 into 97.
                        chars[pos] -= params[2];
                        pos++;
                        DecoderState.position = pos;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Always enqueues, even when called from the worker thread itself. A posting Error is logged
     * and not rethrown.
     */
    public static void postToWorkerThread(Task2 task2) {
        int i = branchState + 111;
        branchSeed = i % 128;
        boolean z = i % 2 != 0;
        try {
            if (z) {
                getWorkerHandler().post(task2);
            } else {
                getWorkerHandler().post(task2);
                throw null;
            }
        } catch (Error e) {
            ErrorLogger.logError(decodeString(new int[]{}, true, "").intern(), decodeString(new int[]{}, false, "").intern(), false);
        }
    }

    /**
     * Queues the task even when the caller is already on the main thread, so it never runs before
     * this call returns.
     */
    public static void postToMainDelayed(Task2 task2, long j) {
        branchSeed = (branchState + 23) % 128;
        try {
            getMainHandler().postDelayed(task2, j);
        } catch (Error e) {
            ErrorLogger.logError(decodeString(new int[]{}, true, "").intern(), decodeString(new int[]{}, false, "").intern(), false);
            return;
        }
        branchState = (branchSeed + 89) % 128;
        if (branchState % 2 != 0) {
            throw null;
        }
    }

    public static void initCharTable() {
        charTable = new char[]{};
    }

    /**
     * The task runs on a later turn of the main looper and never during this call, even from the
     * main thread.
     */
    public static void postToMainThread(Task2 task2) {
        branchState = (branchSeed + 65) % 128;
        try {
            getMainHandler().post(task2);
        } catch (Error e) {
            ErrorLogger.logError(decodeString(new int[]{}, true, "").intern(), decodeString(new int[]{}, false, "").intern(), false);
            return;
        }
        branchSeed = (branchState + 97) % 128;
        if (branchSeed % 2 == 0) {
            throw null;
        }
    }

    /**
     * A thread without a looper gets null from myLooper and is reported as not main.
     */
    public static boolean isMainThread() {
        branchState = (branchSeed + 11) % 128;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        branchSeed = (branchState + 5) % 128;
        return false;
    }

    /**
     * Returns the shared worker handler, or null if createWorkerHandler failed. The post helpers
     * call methods on the result directly.
     */
    public static Handler getWorkerHandler() {
        int i = branchState + 65;
        branchSeed = i % 128;
        boolean z = i % 2 == 0;
        if (z) {
            throw null;
        }
        Handler handler = workerHandler;
        branchState = (branchSeed + 125) % 128;
        return handler;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
