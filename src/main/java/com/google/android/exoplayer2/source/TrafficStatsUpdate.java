package com.google.android.exoplayer2.source;

import com.alrito.pro.R;

import app.core.StringLocalizer;
import app.ui.ScreenItemView;
import app.ui3.TrafficStatsView;

/**
 * Puts traffic figures into the main screen's statistics panel: payload is the download view,
 * target the upload view. With reset both go back to idle; otherwise each shows its current speed
 * and its total.
 */
public final class TrafficStatsUpdate implements Runnable {

    public final ScreenItemView panel;
    public final boolean reset;
    public final String downSpeed;
    public final String downTotal;
    public final String upSpeed;
    public final String upTotal;

    public TrafficStatsUpdate(ScreenItemView panel, boolean reset, String downSpeed, String downTotal, String upSpeed, String upTotal) {
        this.panel = panel;
        this.reset = reset;
        this.downSpeed = downSpeed;
        this.downTotal = downTotal;
        this.upSpeed = upSpeed;
        this.upTotal = upTotal;
    }

    @Override
    public final void run() {
        // A null panel makes this a no-op.
        if (this.panel == null) {
            return;
        }
        // payload and target are read when the task runs, not when it is created.
        TrafficStatsView download = (TrafficStatsView) this.panel.payload;
        TrafficStatsView upload = (TrafficStatsView) this.panel.target;
        if (this.reset) {
            // Each view is checked on its own, so a missing one does not stop the other.
            if (download != null) {
                download.resetToIdle();
            }
            if (upload != null) {
                upload.resetToIdle();
            }
            // A reset ignores the four figure strings.
            return;
        }
        show(download, this.downSpeed, this.downTotal);
        show(upload, this.upSpeed, this.upTotal);
    }

    /**
     * Each localized pattern must carry a format specifier that String.format fills with the
     * figure.
     */
    private static void show(TrafficStatsView view, String speed, String total) {
        if (view == null) {
            return;
        }
        // The same formats the view starts with, "0 bytes" being replaced by the figures.
        view.currentView.setText(String.format(StringLocalizer.getInstance().getString2(R.string.CurrentState, "CurrentState"), speed));
        view.totalView.setText(String.format(StringLocalizer.getInstance().getString2(R.string.TotalState, "TotalState"), total));
    }
}
