/*
 * Screen that lists routing rule sets, keeps them in routes and drives RouteAdapter through the
 * itemCount, routeStart and routeEnd counters. onCreate registers with CallbackDispatcher for two
 * request codes, loads the saved rule sets and computes the rows. onResult then adds or replaces
 * routes as those callbacks arrive, and onDestroy unregisters. onCreateView builds the action bar,
 * title, menu button and RecyclerView. updateRows must run after every change to routes, because
 * the adapter reads only those counters.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;
import com.alrito.vpn.ConnectionsManager;
import com.v2ray.ang.dto.Route;
import com.v2ray.ang.util.Utils;

import java.util.ArrayList;
import java.util.List;

import app.core.CallbackDispatcher;
import app.core.IdCallback;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.layout.AppUtils;
import app.theme.BaseFragment;
import app.theme.Theme;
import app.ui3.CustomRecyclerView;

public final class RoutingSettingsFragment extends BaseFragment implements IdCallback {
    public RouteAdapter adapter;
    public ImageView moreButton;
    public TextView titleText;
    /**
     * These are the row layout from updateRows: routes fill routeStart up to but not including
     * routeEnd, and itemCount is the total number of rows.
     */
    public int routeEnd;
    public int routeStart;
    public int itemCount;
    /**
     * This is the list of Route objects, and adapter positions map to it by subtracting
     * routeStart.
     */
    public ArrayList routes = new ArrayList();

    /**
     * Scans linearly for the first route whose id matches, skipping null entries, and returns -1
     * when none does.
     */
    public final int findRouteIndex(int routeId) {
        for (int index = 0; index < this.routes.size(); index++) {
            Route route = (Route) this.routes.get(index);
            if (route != null && route.getId().intValue() == routeId) {
                return index;
            }
        }
        return -1;
    }

    /**
     * REQUEST_CODE_13 appends the Route in args[0], and REQUEST_CODE_14 replaces the route with
     * the same id in place or is ignored when no route has that id. Both recompute the rows
     * without a full notify and post a follow-up task to the UI thread.
     */
    @Override
    public final void onResult(int id, Object... args) {
        int findRouteIndex;
        if (id == CallbackDispatcher.REQUEST_CODE_13) {
            this.routes.add((Route) args[0]);
            updateRows(false);
            UiUtils.runOnUIThread(new androidx.lifecycle.ScreenTasks(this, 13));
        } else if (id == CallbackDispatcher.REQUEST_CODE_14 && (findRouteIndex = findRouteIndex(((Route) args[0]).getId())) != -1) {
            this.routes.set(findRouteIndex, (Route) args[0]);
            updateRows(false);
            // The posted task gets the list index of the replaced route, not its adapter position.
            UiUtils.runOnUIThread(new androidx.core.content.res.RouteRowRedraw(this, findRouteIndex, 1));
        }
    }

    @Override
    public final boolean onCreate() {
        // Registration happens before routes load, and onDestroy removes both registrations.
        CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_13, this);
        CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_14, this);
        List<Route> decodeRoutingRulesets = Utils.INSTANCE.decodeRoutingRulesets();
        // A null result leaves routes empty, which gives two rows: the header and the spacer.
        if (decodeRoutingRulesets != null) {
            this.routes.addAll(decodeRoutingRulesets);
        }
        // The adapter is only created in onCreateView, and while it is null the notify inside
        // updateRows is skipped.
        updateRows(true);
        return true;
    }

    @Override
    public final View onCreateView(Context context) {
        if (this.parentLayout != null && this.parentLayout.actionBar != null) {
            this.parentLayout.actionBar.setTitle("");
            this.parentLayout.actionBar.initMenuButton();
            this.parentLayout.actionBar.setTitleColor(Theme.getColor("main_text"));
            this.parentLayout.actionBar.animateIcon(true);
            this.parentLayout.actionBar.setOnMenuItemClickListener(new androidx.core.view.inputmethod.AppCallbacks(this, 18));
        }
        StatusLayout mainScreenRoot = new StatusLayout(this, context, 2);
        this.fragmentView = mainScreenRoot;
        mainScreenRoot.setBackgroundColor(Theme.getColor("background_2"));
        TextView textView = new TextView(context);
        this.titleText = textView;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23.0f);
        this.titleText.setTranslationY(-UiUtils.dp(2.5f));
        this.titleText.setText(StringLocalizer.getInstance().getString2(R.string.RoutingSettings, "RoutingSettings"));
        this.titleText.setTextColor(Theme.getColor("actionbar_title"));
        this.titleText.setTypeface(UiUtils.getTypeface());
        mainScreenRoot.addView(this.titleText, AppUtils.createFrame(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        ImageView imageView = new ImageView(context);
        this.moreButton = imageView;
        imageView.setImageResource(R.drawable.ic_more);
        this.moreButton.setBackgroundDrawable(UiUtils.createRipple(251658240, 1));
        this.moreButton.setOnClickListener(new KeyboardHideClickListener());
        mainScreenRoot.addView(this.moreButton, AppUtils.createFrame(21, 21, Gravity.TOP | Gravity.RIGHT));
        // Change animations are turned off below so that rows refreshed through notifyItemChanged
        // rebind in place without a crossfade. The cast assumes the default item animator is still
        // installed.
        CustomRecyclerView mainScreenRecyclerView = new CustomRecyclerView(context);
        ((DefaultItemAnimator) mainScreenRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mainScreenRecyclerView.setVerticalScrollBarEnabled(true);
        mainScreenRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        RouteAdapter routeAdapter = new RouteAdapter(this, context);
        this.adapter = routeAdapter;
        mainScreenRecyclerView.setAdapter(routeAdapter);
        mainScreenRecyclerView.addItemDecoration(new SpacingDecoration());
        mainScreenRecyclerView.setOnItemClickListener(new androidx.core.view.inputmethod.AppCallbacks(mainScreenRecyclerView, 17));
        mainScreenRecyclerView.setOnItemLongClickListener(new RouteLongClickListener(this, mainScreenRecyclerView, context));
        mainScreenRoot.addView(mainScreenRecyclerView, AppUtils.createFrame(-1, -1, Gravity.TOP));
        return this.fragmentView;
    }

    @Override
    public final void onDestroy() {
        CallbackDispatcher.getInstance().unregister(CallbackDispatcher.REQUEST_CODE_13);
        CallbackDispatcher.getInstance().unregister(CallbackDispatcher.REQUEST_CODE_14);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Leaving this screen while connected or connecting dispatches event 1 with the current
        // server's kind and false.
        if (MainScreen.currentServer != null && (ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTED || ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTING)) {
            int serverId = MainScreen.currentServer.kind;
            CallbackDispatcher.getInstance().dispatch(1, serverId, Boolean.FALSE);
        }
    }

    public final void updateRows(boolean notifyChanges) {
        // Two fixed rows come first (header at 0, spacer at 1), so with 3 routes routeStart is 2,
        // routeEnd 5 and itemCount 5.
        this.itemCount = 2;
        this.routeStart = 2;
        this.routeEnd = this.routes.size() + 2;
        this.itemCount = this.routes.size() + this.itemCount;
        // onResult passes false here and posts its own UI-thread task instead.
        if (notifyChanges && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
