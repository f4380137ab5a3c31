/*
 * Action callback that closes the result fragment, but only while the host reports connected;
 * otherwise onAction does nothing.
 */
package app.ui;

import app.theme.ActionCallback;
import app.ui3.ClickListener;
import app.ui3.ScreenListener;

public final class FinishCallback implements ScreenListener, ClickListener, ActionCallback {

    public final ResultFragment host;

    public FinishCallback(ResultFragment host) {
        this.host = host;
    }

    @Override
    public void onAction() {
        if (host.connected) {
            host.finishFragment();
        }
    }
}
