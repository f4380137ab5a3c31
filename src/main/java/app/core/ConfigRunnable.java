/*
 * Runs on the UI thread to announce a config record through CallbackDispatcher. Every type
 * dispatches event 4 with the record, and types other than 1 and 2 also dispatch event 5.
 */
package app.core;

public final class ConfigRunnable implements Runnable {
    public final int type;
    public final RouteRecord config;

    public ConfigRunnable(RouteRecord config, int type) {
        this.type = type;
        this.config = config;
    }

    @Override
    public final void run() {
        RouteRecord config = this.config;

        switch (this.type) {
            case 0:
                CallbackDispatcher.getInstance().dispatch(4, config);
                CallbackDispatcher.getInstance().dispatch(5);
                break;
            case 1:
                CallbackDispatcher.getInstance().dispatch(4, config);
                break;
            case 2:
                CallbackDispatcher.getInstance().dispatch(4, config);
                break;
            default:
                CallbackDispatcher.getInstance().dispatch(4, config);
                CallbackDispatcher.getInstance().dispatch(5);
        }
    }
}
