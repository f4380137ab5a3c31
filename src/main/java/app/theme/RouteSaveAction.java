/*
 * Save handler of a route-editing dialog. nameInput's text is used as the route address and
 * urlInput's text as its display name. A valid address either updates the given Route or creates
 * one with the next id; the change goes out through CallbackDispatcher and the dialog is hidden.
 * An invalid address shows a toast and marks nameInput as in error.
 */
package app.theme;

import android.text.TextUtils;
import android.widget.Toast;

import com.v2ray.ang.dto.Route;
import com.v2ray.ang.util.Utils;

import app.core.AppConfig;
import app.core.CallbackDispatcher;
import app.ui3.Callback;
import app.ui3.RoutingInputField;

public final class RouteSaveAction implements Callback {

    public final SpinnerDialog fragment;

    public final RoutingInputField nameInput;

    public final RoutingInputField urlInput;

    public final Route route;

    public RouteSaveAction(SpinnerDialog spinnerDialog, RoutingInputField tbEditTextView, RoutingInputField tbEditTextView2, Route routeRulesBean) {
        this.fragment = spinnerDialog;
        this.nameInput = tbEditTextView;
        this.urlInput = tbEditTextView2;
        this.route = routeRulesBean;
    }

    @Override // app.ui3.Callback
    public void onAction() {
        SpinnerDialog dialog = this.fragment;
        RoutingInputField nameInput = this.nameInput;
        RoutingInputField urlInput = this.urlInput;
        Route route = this.route;
        // An empty nameInput skips everything and goes straight to the error mark at the end.
        if (!TextUtils.isEmpty(nameInput.getEditText())) {
            String name = nameInput.getEditText();
            String url = urlInput.getEditText();
            // An empty second field falls back to the first, so entering only the address makes it
            // the name as well.
            if (TextUtils.isEmpty(url)) {
                url = name;
            }

            Utils utils = Utils.INSTANCE;
            if (utils.isValidUrl(name)) {
                // An existing route is edited in place (addOrEditRouting with false) and announced
                // as REQUEST_CODE_14. A new route is added with true and announced as
                // REQUEST_CODE_13.
                if (route != null) {
                    route.setRoute(name);
                    route.setRouteName(url);
                    route.setActive(true);
                    utils.addOrEditRouting(route, false);
                    CallbackDispatcher.getInstance().dispatch(CallbackDispatcher.REQUEST_CODE_14, route);
                } else {
                    Route rule = new Route();
                    AppConfig.getInstance();
                    int routeId;
                    // The id is read and incremented under AppConfig.lock, so two saves through
                    // this path cannot take the same id. For example, lastRouteId 7 gives the new
                    // route id 7 and leaves the counter at 8, which is saved after the lock is
                    // released.
                    synchronized (AppConfig.lock) {
                        routeId = AppConfig.lastRouteId++;
                    }
                    AppConfig.saveLastRouteId();
                    rule.setId(routeId);
                    rule.setRoute(name);
                    rule.setRouteName(url);
                    rule.setActive(true);
                    utils.addOrEditRouting(rule, true);
                    CallbackDispatcher.getInstance().dispatch(CallbackDispatcher.REQUEST_CODE_13, rule);
                }

                dialog.hide();
                return;
            }
            // A previous toast is cancelled first so that repeated taps show one message instead
            // of a queue; any failure while cancelling is ignored.
            try {
                if (dialog.toast != null) {
                    dialog.toast.cancel();
                }
            } catch (Exception ignored) {
            }
            dialog.toast = Toast.makeText(dialog.context, "Invalid url", Toast.LENGTH_SHORT);
            dialog.toast.show();
        }
        // This line is reached both for an empty nameInput and for an address that fails
        // isValidUrl; a successful save returns before it.
        nameInput.setError(true);
    }
}
