/*
 * Feeds the routing settings list from a RoutingSettingsFragment, which owns the routes list and
 * the itemCount, routeStart and routeEnd counters set by its updateRows. Position 0 is a helper
 * text header, routeStart to routeEnd - 1 show one route each, and every other position is a
 * spacer. onCreateViewHolder builds the view for a type, and onBindViewHolder sets the header text
 * or hands the route to RouteToggleView.setRoute.
 */
package app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrito.pro.R;
import com.v2ray.ang.dto.Route;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.layout.AppUtils;
import app.theme.Theme;
import app.ui2.DividedTextLayout;
import app.ui2.RouteToggleView;

public final class RouteAdapter extends RecyclerView.Adapter {
    public final RoutingSettingsFragment fragment;
    public final Context context;

    public RouteAdapter(RoutingSettingsFragment routingSettingsFragment, Context context) {
        this.fragment = routingSettingsFragment;
        this.context = context;
    }

    /**
     * itemCount is read straight from the fragment, so updateRows must run after routes change and
     * before the list is notified.
     */
    @Override
    public final int getItemCount() {
        return this.fragment.itemCount;
    }

    /**
     * With routeStart 2 and three routes, position 0 is the header, 1 a spacer and 2 to 4 routes,
     * and any position from routeEnd on would also be a spacer.
     */
    @Override
    public final int getItemViewType(int i) {
        RoutingSettingsFragment routingSettingsFragment = this.fragment;
        if (i == 0) {
            return 0;
        }
        return i >= routingSettingsFragment.routeStart && i < routingSettingsFragment.routeEnd ? 1 : 2;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RouteListHolder routeListHolder = (RouteListHolder) viewHolder;
        int itemViewType = routeListHolder.getItemViewType();
        RoutingSettingsFragment routingSettingsFragment = this.fragment;
        if (itemViewType == 0) {
            DividedTextLayout dividedTextLayout = (DividedTextLayout) routeListHolder.itemView;
            if (i == 0) {
                dividedTextLayout.setText(StringLocalizer.getInstance().getString2(R.string.RoutingHelper, "RoutingHelper"));
            }
        } else if (itemViewType == 1) {
            RouteToggleView routeToggleView = (RouteToggleView) routeListHolder.itemView;
            // Route rows index routes by their offset from routeStart, so position 3 shows
            // routes.get(1).
            routeToggleView.setRoute((Route) routingSettingsFragment.routes.get(i - routingSettingsFragment.routeStart));
        }
    }

    /**
     * Type 0 is the helper header, type 1 a route toggle row and any other code a disabled 9dp
     * spacer. In the layout params, -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = this.context;
        View view;
        if (i != 0) {
            if (i != 1) {
                view = new View(context);
                view.setEnabled(false);
                view.setBackgroundColor(Theme.getColor("background_2"));
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, UiUtils.dp(9)));
            } else {
                RouteToggleView routeToggleView = new RouteToggleView(context);
                view = routeToggleView;
                // The path, paints and bounds of the toggle view are assigned here from outside
                // it, and each must be set before the row first draws.
                routeToggleView.roundedPath = new Path();
                // Flag 1 is Paint.ANTI_ALIAS_FLAG, and all four paints use it.
                Paint backgroundPaint = new Paint(1);
                routeToggleView.backgroundPaint = backgroundPaint;
                Paint borderPaint = new Paint(1);
                routeToggleView.borderPaint = borderPaint;
                routeToggleView.bounds = new RectF();
                new RectF();
                Paint accentPaint = new Paint(1);
                routeToggleView.thumbPaint = accentPaint;
                Paint accentStrokePaint = new Paint(1);
                routeToggleView.trackPaint = accentStrokePaint;
                routeToggleView.progress = 1.0f;
                backgroundPaint.setColor(Theme.getColor("setting_background"));
                backgroundPaint.setStyle(Paint.Style.FILL);
                borderPaint.setStyle(Paint.Style.STROKE);
                // The border stroke is 3dp, and the track stroke below multiplies density by 2.5,
                // which gives 2.5dp.
                borderPaint.setStrokeWidth(UiUtils.dp(3));
                borderPaint.setColor(Theme.getColor("text_divider"));
                accentPaint.setColor(-11114501);
                accentPaint.setStyle(Paint.Style.FILL);
                accentStrokePaint.setStyle(Paint.Style.STROKE);
                accentStrokePaint.setStrokeWidth(UiUtils.density * 2.5f);
                accentStrokePaint.setColor(-2762241);
                TextView nameView = new TextView(context);
                routeToggleView.nameView = nameView;
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
                nameView.setTextColor(Theme.getColor("actionbar_title"));
                nameView.setTypeface(UiUtils.getTypeface());
                // The text follows the layout direction.
                nameView.setGravity(StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT);
                routeToggleView.addView(nameView, AppUtils.createMarginParams(-2, -2.0f, (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 20.0f, 13.0f, 20.0f, 0.0f));
                TextView routeView = new TextView(context);
                routeToggleView.routeView = routeView;
                routeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
                routeView.setTextColor(Theme.getColor("setting_text_helper"));
                routeView.setTypeface(UiUtils.getTypeface());
                routeView.setGravity(StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT);
                routeToggleView.addView(routeView, AppUtils.createMarginParams(-2, -2.0f, (StringLocalizer.langChanged ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 20.0f, 40.0f, 20.0f, 13.0f));
                // Same corner radius for all four corners
                float radius = UiUtils.dp(8);
                // The eight entries give an x and a y radius for each corner, all 8dp.
                routeToggleView.corners = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
                // The toggle view is a ViewGroup, so onDraw is skipped unless this flag is
                // cleared.
                view.setWillNotDraw(false);
                routeToggleView.setOnClickSetting(new androidx.core.view.inputmethod.AppCallbacks(view, 20));
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            }
        } else {
            DividedTextLayout dividedTextLayout = new DividedTextLayout(context);
            view = dividedTextLayout;
            // Creates the shared divider paints before the row draws with them.
            UiUtils.checkDisplaySize();
            view.setBackgroundColor(Theme.getColor("setting_background"));
            TextView textView = new TextView(context);
            dividedTextLayout.label = textView;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            textView.setTextColor(Theme.getColor("setting_text_helper"));
            textView.setTypeface(UiUtils.getTypeface());
            textView.setGravity(Gravity.CENTER);
            dividedTextLayout.addView(textView, AppUtils.createMarginParams(-2, -2.0f, Gravity.CENTER, 20.0f, 0.0f, 20.0f, 0.0f));
            view.setEnabled(false);
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        }
        // Every type ends in a RouteListHolder that wraps the chosen view.
        return new RouteListHolder(view);
    }
}
