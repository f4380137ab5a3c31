/*
 * Feeds a RecyclerView with the rows of the app manager screen and takes the whole layout from
 * AppManagerActivity. That layout covers the row indices, the apps, recentApps and searchResults
 * lists, and the searching flag. getItemCount and getItemViewType turn a position into a view type
 * code. onCreateViewHolder builds the view for that code and onBindViewHolder fills it from the
 * list that covers the position. The activity must keep its indices and lists in step before
 * notifying, because binding subtracts range starts to index the lists directly.
 * onViewAttachedToWindow re-syncs the check state of app rows as they come back on screen.
 */
package app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrito.pro.R;
import com.alrito.ui.AppManagerActivity;
import com.alrito.vpn.ExcludeApp;

import java.util.ArrayList;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.layout.AppUtils;
import app.theme.Theme;
import app.ui2.HeaderCell;
import app.ui2.ToggleCheckView;
import app.ui3.SpinnerTextView;

public final class AppListAdapter extends RecyclerView.Adapter {
    /**
     * This is the source of every row index, list and the searching flag the adapter reads; the
     * adapter keeps no row state of its own.
     */
    public final AppManagerActivity activity;
    public final Context context;

    public AppListAdapter(AppManagerActivity appManagerActivity, Context context) {
        this.activity = appManagerActivity;
        this.context = context;
    }

    /**
     * During a search with no matches, a single row is reported so the type 4 empty view can fill
     * the list. Otherwise rowCount is used as is, so it must agree with the row indices the
     * activity set.
     */
    @Override
    public final int getItemCount() {
        AppManagerActivity appManagerActivity = this.activity;
        if (appManagerActivity.searching && appManagerActivity.searchResults.isEmpty()) {
            return 1;
        }
        return appManagerActivity.rowCount;
    }

    /**
     * Type codes are 0 helper header, 1 app toggle row, 2 spacer, 3 loading spinner, 4 empty
     * search result and 5 section title. During a search every position is type 1, or type 4 when
     * there are no results, and the normal row indices are ignored.
     */
    @Override
    public final int getItemViewType(int i) {
        AppManagerActivity appManagerActivity = this.activity;
        if (appManagerActivity.searching) {
            return appManagerActivity.searchResults.isEmpty() ? 4 : 1;
        }
        if (i == appManagerActivity.headerRow) {
            return 0;
        }
        // Selected-apps rows (filterRow up to filterEndRow) share the toggle type with the main
        // app rows, and onBindViewHolder tells them apart by range.
        if ((i >= appManagerActivity.appsStartRow && i < appManagerActivity.appsEndRow) || (i >= appManagerActivity.filterRow && i < appManagerActivity.filterEndRow)) {
            return 1;
        }
        if (i == appManagerActivity.emptyRow) {
            return 3;
        }
        // Any position not matched above becomes type 2, which onCreateViewHolder builds as a 9dp
        // spacer.
        return (i == appManagerActivity.appsHeaderRow || i == appManagerActivity.filterHeaderRow) ? 5 : 2;
    }

    /**
     * ToggleCheckView fields are assigned directly rather than through setters. Each branch has to
     * set name, icon, needDivider, checked, indented and checkable, or a recycled view keeps the
     * previous row's values.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        StringLocalizer stringLocalizer;
        String text;
        RecyclerView.ViewHolder appListHolder = (AppListHolder) viewHolder;
        // last ends up in indented in both list modes and stays false unless the bound row is the
        // final one of its list.
        boolean last = false;
        int itemViewType = appListHolder.getItemViewType();
        AppManagerActivity appManagerActivity = this.activity;
        if (itemViewType == 0) {
            SectionDividerView sectionDividerView = (SectionDividerView) appListHolder.itemView;
            if (i == appManagerActivity.headerRow) {
                sectionDividerView.helperText.setText(StringLocalizer.getInstance().getString2(R.string.SplitTunnelingHelper, "SplitTunnelingHelper"));
                // A FrameLayout skips onDraw by default; clearing the flag lets SectionDividerView
                // draw its two divider lines.
                sectionDividerView.setWillNotDraw(false);
            }
        } else if (itemViewType == 1) {
            ToggleCheckView toggleCheckView = (ToggleCheckView) appListHolder.itemView;
            if (appManagerActivity.searching) {
                ArrayList results = appManagerActivity.searchResults;
                // In search mode the adapter position is the index into searchResults, since no
                // header or spacer rows are shown.
                ExcludeApp excludeApp = (ExcludeApp) results.get(i);
                String name = excludeApp.name;
                Drawable icon = excludeApp.icon;
                boolean disAllow = excludeApp.disAllow;
                boolean atEnd = i == results.size() - 1;
                if (i == results.size() - 1) {
                    last = true;
                }
                toggleCheckView.name = name;
                toggleCheckView.icon = icon;
                toggleCheckView.needDivider = atEnd;
                toggleCheckView.checked = disAllow;
            } else {
                // Selected-apps rows map to recentApps by their offset from filterRow, so with
                // filterRow 4, position 6 shows recentApps item 2. They show unchecked, are not
                // checkable and always have a divider, and only the row at filterEndRow - 1 is
                // indented.
                if (i >= appManagerActivity.filterRow && i < appManagerActivity.filterSpacerRow && appManagerActivity.recentApps.size() > 0) {
                    ExcludeApp excludeApp2 = (ExcludeApp) appManagerActivity.recentApps.get(i - appManagerActivity.filterRow);
                    String name2 = excludeApp2.name;
                    Drawable icon2 = excludeApp2.icon;
                    boolean lastFiltered = i == appManagerActivity.filterEndRow - 1;
                    toggleCheckView.name = name2;
                    toggleCheckView.icon = icon2;
                    toggleCheckView.needDivider = true;
                    toggleCheckView.checked = false;
                    toggleCheckView.indented = lastFiltered;
                    toggleCheckView.checkable = false;
                    // Returning here skips the shared tail that would make the row checkable
                    // again.
                    return;
                }
                // Positions outside the apps range, or an empty apps list, leave the view's fields
                // as they were.
                if (i < appManagerActivity.appsStartRow || i >= appManagerActivity.appsEndRow || appManagerActivity.apps.size() <= 0) {
                    return;
                }
                // Main app rows index apps by their offset from appsStartRow, and checked mirrors
                // the app's disAllow flag.
                ExcludeApp excludeApp3 = (ExcludeApp) appManagerActivity.apps.get(i - appManagerActivity.appsStartRow);
                String name3 = excludeApp3.name;
                Drawable icon3 = excludeApp3.icon;
                boolean disAllow3 = excludeApp3.disAllow;
                int lastRow = appManagerActivity.appsEndRow - 1;
                // Every app row but the final one gets a divider. With appsStartRow 5 and
                // appsEndRow 9, row 8 is the last, so it gets no divider and is indented.
                boolean needDivider = i != lastRow;
                if (i == lastRow) {
                    last = true;
                }
                toggleCheckView.name = name3;
                toggleCheckView.icon = icon3;
                toggleCheckView.needDivider = needDivider;
                toggleCheckView.checked = disAllow3;
            }
            toggleCheckView.indented = last;
            toggleCheckView.checkable = true;
        } else if (itemViewType == 5) {
            HeaderCell headerCell = (HeaderCell) appListHolder.itemView;
            // Both section titles share type 5, so the position picks the text. A position
            // matching neither header keeps the cell's current text.
            if (i == appManagerActivity.filterHeaderRow) {
                stringLocalizer = StringLocalizer.getInstance();
                text = stringLocalizer.getString2(R.string.SelectedApps, "SelectedApps");
            } else if (i != appManagerActivity.appsHeaderRow) {
                return;
            } else {
                stringLocalizer = StringLocalizer.getInstance();
                text = stringLocalizer.getString2(R.string.AllApps, "AllApps");
            }
            headerCell.setText(text);
        }
    }

    /**
     * Builds one view per type code from getItemViewType, and type 2 or any unknown code falls
     * through to a disabled 9dp spacer. Rows that are not meant to be tapped are disabled. In
     * RecyclerView.LayoutParams, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder appListHolder;
        Context context = this.context;
        if (i != 0) {
            if (i != 1) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            View view = new View(context);
                            view.setEnabled(false);
                            view.setBackgroundColor(Theme.getColor("background_2"));
                            view.setLayoutParams(new RecyclerView.LayoutParams(-1, UiUtils.dp(9)));
                            appListHolder = new AppListHolder(view);
                            return appListHolder;
                        }
                        HeaderCell headerCell = new HeaderCell(context, true);
                        headerCell.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                        appListHolder = new AppListHolder(headerCell);
                        headerCell.setEnabled(false);
                        return appListHolder;
                    }
                    // Type 4 takes the full list area (-1 by -1), which fits because getItemCount
                    // reports only this one row during an empty search.
                    EmptyStateFrame emptyStateFrame = new EmptyStateFrame(context);
                    emptyStateFrame.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
                    AppListHolder appListHolder2 = new AppListHolder(emptyStateFrame);
                    emptyStateFrame.setEnabled(false);
                    return appListHolder2;
                }
                // Type 3, used for the emptyRow position, is a full-size spinner with the
                // loading-apps text.
                SpinnerTextView spinnerTextView = new SpinnerTextView(context, true);
                spinnerTextView.showText(StringLocalizer.getInstance().getString2(R.string.LoadingApps, "LoadingApps"), false);
                spinnerTextView.setEnabled(false);
                spinnerTextView.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
                appListHolder = new AppListHolder(spinnerTextView);
                return appListHolder;
            }
            ToggleCheckView toggleCheckView = new ToggleCheckView(context);
            toggleCheckView.name = "";
            // Flag 1 is Paint.ANTI_ALIAS_FLAG; this paint becomes the row's label paint and is
            // sized to 17dp below.
            TextPaint textPaint = new TextPaint(1);
            toggleCheckView.labelPaint = textPaint;
            toggleCheckView.checkProgress = 1.0f;
            toggleCheckView.expandProgress = 1.0f;
            UiUtils.checkDisplaySize();
            // Theme.paint is a static paint created the first time a toggle row is built and
            // reused after that.
            if (Theme.paint == null) {
                Theme.paint = new Paint();
            }
            toggleCheckView.setBackgroundColor(Theme.getColor("setting_background"));
            textPaint.setTextSize(UiUtils.dp(17));
            textPaint.setColor(Theme.getColor("server_text"));
            toggleCheckView.setWillNotDraw(false);
            toggleCheckView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            appListHolder = new AppListHolder(toggleCheckView);
            return appListHolder;
        }
        // Type 0 is a helper header with a centered TextView whose text is set in
        // onBindViewHolder.
        SectionDividerView sectionDividerView = new SectionDividerView(context);
        UiUtils.checkDisplaySize();
        sectionDividerView.setBackgroundColor(Theme.getColor("setting_background"));
        TextView helperText = new TextView(context);
        sectionDividerView.helperText = helperText;
        helperText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        helperText.setTextColor(Theme.getColor("setting_text_helper"));
        helperText.setTypeface(UiUtils.getTypeface());
        helperText.setGravity(Gravity.CENTER);
        sectionDividerView.addView(helperText, AppUtils.createMarginParams(-2, -2.0f, Gravity.CENTER, 20.0f, 0.0f, 20.0f, 0.0f));
        sectionDividerView.setEnabled(false);
        sectionDividerView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        appListHolder = new AppListHolder(sectionDividerView);
        return appListHolder;
    }

    /**
     * RecyclerView can reattach a cached row without rebinding it. So the check state is refreshed
     * here from apps[position - appsStartRow].disAllow and redrawn, while search rows and other
     * types are left alone.
     */
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        RecyclerView.ViewHolder appListHolder = (AppListHolder) viewHolder;
        AppManagerActivity appManagerActivity = this.activity;
        if (appManagerActivity.searching || appListHolder == null || appListHolder.getItemViewType() != 1) {
            return;
        }
        int adapterPosition = appListHolder.getAdapterPosition();
        ToggleCheckView toggleCheckView = (ToggleCheckView) appListHolder.itemView;
        if (adapterPosition < appManagerActivity.appsStartRow || adapterPosition >= appManagerActivity.appsEndRow || appManagerActivity.apps.size() <= 0) {
            return;
        }
        toggleCheckView.checked = ((ExcludeApp) appManagerActivity.apps.get(adapterPosition - appManagerActivity.appsStartRow)).disAllow;
        toggleCheckView.invalidate();
    }
}
