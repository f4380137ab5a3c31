/*
 * Routes results to callbacks by integer request code: the shared instance from getInstance keeps
 * a SparseArray in holder, register stores a callback under a code and replaces any earlier one,
 * dispatch hands the code and arguments to the callback found there and does nothing when none is
 * registered, and unregister removes it. An instance built with the one-argument constructor
 * instead keeps an object in holder, which onAction dismisses as a MessageDialog.
 */
package app.core;

import android.util.SparseArray;

import app.theme.MessageDialog;
import app.ui3.Callback;

public final class CallbackDispatcher implements Callback {
    public Object holder;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance whose array is already set.
     */
    public static volatile CallbackDispatcher instance;
    public static final int REQUEST_CODE_2 = 2;
    public static final int REQUEST_CODE_3 = 3;
    public static final int REQUEST_CODE_4 = 4;
    public static final int REQUEST_CODE_5 = 5;
    public static final int REQUEST_CODE_6 = 6;
    public static final int REQUEST_CODE_7 = 7;
    public static final int REQUEST_CODE_8 = 8;
    public static final int REQUEST_CODE_9 = 9;
    public static final int REQUEST_CODE_10 = 10;
    public static final int REQUEST_CODE_11 = 11;
    public static final int REQUEST_CODE_12 = 12;
    public static final int REQUEST_CODE_13 = 13;
    public static final int REQUEST_CODE_14 = 14;

    public CallbackDispatcher(Object holder){
        this.holder = holder;
    }

    public static CallbackDispatcher getInstance() {
        CallbackDispatcher localInstance = instance;
        if (localInstance == null) {
            synchronized (CallbackDispatcher.class) {
                localInstance = instance;
                // Rechecking under the lock keeps two racing threads from creating two dispatchers
                // with separate registries.
                if (localInstance == null) {
                    localInstance = new CallbackDispatcher();
                    localInstance.holder = new SparseArray<IdCallback>();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    public void register(int requestCode, IdCallback callback) {
        ((SparseArray<IdCallback>)holder).put(requestCode, callback);
    }

    @Override
    public void onAction() {
        if (holder != null) ((MessageDialog)holder).dismiss();
    }

    public void dispatch(int requestCode, Object...args) {
        SparseArray<IdCallback> arr = (SparseArray<IdCallback>)holder;
        if(arr == null) return;
        IdCallback callback = (IdCallback) arr.get(requestCode);
        if(callback != null) callback.onResult(requestCode, args);
    }

    public void unregister(int requestCode) {
        SparseArray<IdCallback> arr = (SparseArray<IdCallback>)holder;
        arr.remove(requestCode);
    }

    public CallbackDispatcher() {
    }
}
