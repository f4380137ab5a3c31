package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import app.core.CallbackDispatcher;
import app.tasks.ActionTask;

/**
 * Runnables that capture nothing, posted to the main thread; kind picks the body. They reach the
 * screens through CallbackDispatcher.
 */
public final class DispatchTasks implements Runnable {

    /**
     * Kinds 2 to 7 share one body. Give a kind its own case before changing what it does.
     */
    public final int kind;

    public DispatchTasks(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        CallbackDispatcher dispatcher = CallbackDispatcher.getInstance();
        // Any kind without a case, not just 18, falls to the default and starts the DNS lookup, so
        // a new kind needs its own case.
        switch (this.kind) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // The service state was just changed (connected after a successful probe, or a
                // start from the quick tile): the main screen shows the current state again.
                dispatcher.dispatch(CallbackDispatcher.REQUEST_CODE_6);
                return;
            case 8:
                // The language changed: the main activity rebuilds its screens and the drawer
                // texts.
                dispatcher.dispatch(CallbackDispatcher.REQUEST_CODE_10);
                return;
            case 9:
                // VPN consent given for a chosen server: connect, searching the chosen key.
                dispatcher.dispatch(CallbackDispatcher.REQUEST_CODE_3, Boolean.FALSE);
                return;
            // Uses the same request code as case 9; only the Boolean differs, and the receiver
            // must read it to choose the mode.
            case 10:
                // VPN consent given with no chosen server (or a connect already requested):
                // connect to any server by country.
                dispatcher.dispatch(CallbackDispatcher.REQUEST_CODE_3, Boolean.TRUE);
                return;
            case 11:
                // The add-time button of the report screen opens the spin dialog.
                dispatcher.dispatch(CallbackDispatcher.REQUEST_CODE_11, Boolean.FALSE);
                return;
            case 12:
                // The "more" button of the routing settings opens the routing rule dialog for a
                // new rule.
                dispatcher.dispatch(CallbackDispatcher.REQUEST_CODE_9, 598, null);
                return;
            default:
                // Kind 18: the Remote Config request failed, so the config is looked up through
                // DNS.
                ActionTask.ON_REMOTE_CONFIG_FAILED.run();
                return;
        }
    }
}
