package app.ui;

import app.theme.ActionCallback;
import app.ui3.ClickListener;
import app.ui3.ScreenListener;

public final class FinishCallback implements ScreenListener, ClickListener, ActionCallback {

    public final UsageReportFragment host;

    public FinishCallback(UsageReportFragment host) {
        this.host = host;
    }

    @Override
    public void onBackPressed() {
        // Back press finishes the fragment only while host.connected is set; otherwise it is
        // ignored.
        if (host.connected) {
            host.finishFragment();
        }
    }
}
