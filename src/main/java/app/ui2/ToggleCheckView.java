/*
 * Draws one toggleable app row by hand: a highlight bar whose width follows the check animation, a
 * bottom divider, a 38dp icon and a label. Everything is mirrored when StringLocalizer.langChanged
 * is true. Animation is frame-driven: setItemCheckChangeListener resets the progress fields to 0
 * and invalidates, and each onDraw advances them and invalidates again until they reach 1. A tap
 * also updates the AppManagerActivity reached through the ListenerBinding, moving apps in and out
 * of recentApps and sending the matching adapter notifications.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alrito.ui.AppManagerActivity;
import com.alrito.vpn.ExcludeApp;

import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.Theme;
import app.ui.AppListHolder;
import app.ui.ListenerBinding;
import app.ui3.ClickListener;

import java.util.ArrayList;

public final class ToggleCheckView extends View {

    public boolean checked;
    public Drawable icon;
    /**
     * Runs from 0 to 1 during a check change; 1 means idle, and taps are accepted only in that
     * state.
     */
    public float checkProgress;
    /**
     * Timestamp of the previous animation frame, used to measure the time between onDraw calls.
     */
    public long checkLastTime;
    /**
     * Time already spent in the check animation, held between 0 and 200.
     */
    public long checkElapsed;
    public float expandProgress;
    public long expandLastTime;
    public long expandElapsed;
    public TextPaint labelPaint;
    public String name;
    /**
     * When set, the divider spans the full width instead of starting past the icon.
     */
    public boolean indented;
    public boolean needDivider;
    /**
     * Only checkable rows draw the highlight rectangle.
     */
    public boolean checkable;

    @Override
    public final void onDraw(Canvas canvas) {
        // The divider paint is shared through UiUtils, so its color is set again on every draw.
        UiUtils.dividerPaint.setColor(Theme.getColor("text_divider"));
        if (checkable) {
            if (!StringLocalizer.langChanged) {
                float f;
                // The bar grows while checking and shrinks while unchecking. Example: width 1000
                // with progress 0.3 gives 300px when checked and 700px when unchecked; at rest it
                // is full width when checked and empty when unchecked.
                if (checked) {
                    f = checkProgress;
                } else {
                    f = 1.0f - checkProgress;
                }
                UiUtils.rect.set(0.0f, 1.0f, getMeasuredWidth() * f, getMeasuredHeight() - 1);
            } else {
                // In the mirrored layout the bar grows from the right edge instead of the left.
                int measuredWidth = getMeasuredWidth();
                UiUtils.rect.set(measuredWidth * (checked ? 1.0f - checkProgress : checkProgress), 1.0f, getMeasuredWidth(), getMeasuredHeight() - 1);
            }
            canvas.drawRect(UiUtils.rect, Theme.paint);
        }
        // The icon is 38dp square, and the non-indented divider starts 40dp past that, at 78dp.
        int size = UiUtils.dp(38);
        if (needDivider) {
            float startX;
            float startY;
            float endX;
            float endY;
            Paint paint;
            if (!StringLocalizer.langChanged) {
                if (indented) {
                    startX = 0.0f;
                } else {
                    startX = UiUtils.dp(40) + size;
                }
                startY = getMeasuredHeight() - 1;
                endX = getMeasuredWidth();
                endY = getMeasuredHeight() - 1;
                paint = UiUtils.dividerPaint;
            } else {
                int inset;
                if (indented) {
                    inset = 0;
                } else {
                    inset = UiUtils.dp(40) + size;
                }
                startY = getMeasuredHeight() - 1;
                endX = getMeasuredWidth() - inset;
                endY = getMeasuredHeight() - 1;
                paint = UiUtils.dividerPaint;
                startX = 0.0f;
            }
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
        if (icon != null) {
            int left;
            if (!StringLocalizer.langChanged) {
                left = UiUtils.dp(20);
            } else {
                left = getMeasuredWidth() - size - UiUtils.dp(20);
            }
            // The icon sits 20dp from the leading edge and is vertically centered.
            int top = (getMeasuredHeight() - size) / 2;
            icon.setBounds(left, top, left + size, top + size);
            icon.draw(canvas);
        }
        if (name != null) {
            TextPaint paint = labelPaint;
            int textWidth = (int) Math.ceil(paint.measureText(name));
            // Moves the baseline so the glyphs are centered vertically. Example: ascent -30 and
            // descent 10 give (40/2)-10 = 10, so the baseline is at height/2 + 10.
            float offsetY = ((paint.descent() - paint.ascent()) / 2.0f) - paint.descent();
            int offsetX = 0;
            if (!StringLocalizer.langChanged) {
                // The label starts two icon widths (76dp) from the leading edge.
                offsetX = size * 2;
            } else {
                offsetX = getMeasuredWidth() - textWidth - (size * 2);
            }
            canvas.drawText(name, offsetX, (getMeasuredHeight() / 2.0f) + offsetY, paint);
        }
        // Each frame adds the time since the last frame, capped at 17 per frame, so a stall can't
        // skip the animation; the total is capped at 200. Example: 200/17 ≈ 11.8, so it takes at
        // least 12 frames.
        if (checkProgress != 1.0f) {
            long now = System.currentTimeMillis();
            long delta = Math.abs(checkLastTime - now);
            if (delta > 17) {
                delta = 17;
            }
            checkElapsed = delta + checkElapsed;
            if (checkElapsed > 200) {
                checkElapsed = 200;
            }

            checkLastTime = now;
            if (checkProgress != 1.0f) {
                // Progress is the interpolated fraction of 200, and invalidating keeps frames
                // coming until it equals 1.0f.
                checkProgress = UiUtils.interpolator.getInterpolation((float) checkElapsed / 200.0f);
            }
            invalidate();
        }
        // Same frame-driven stepping as above, applied to expandProgress.
        if (expandProgress != 1.0f) {
            long now = System.currentTimeMillis();
            long delta = Math.abs(expandLastTime - now);
            if (delta > 17) {
                delta = 17;
            }
            expandElapsed = delta + expandElapsed;
            if (expandElapsed > 200) {
                expandElapsed = 200;
            }

            expandLastTime = now;
            if (expandProgress != 1.0f) {
                expandProgress = UiUtils.interpolator.getInterpolation((float) expandElapsed / 200.0f);
            }
            invalidate();
        }
    }

    /**
     * Takes the full given width and a fixed 65dp height.
     */
    @Override
    public final void onMeasure(int i, int i2) {
        // Full given width, fixed 65dp height.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(i), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(UiUtils.dp(65), View.MeasureSpec.EXACTLY));
    }

    public void setItemCheckChangeListener(ClickListener listener) {
        // Taps are ignored while the check animation is still running.
        if (checkProgress != 1.0f) {
            return;
        }
        if (listener != null) {
            boolean newChecked = !checked;
            checked = newChecked;
            // The listener must be a ListenerBinding, which supplies the activity and this row's
            // adapter index.
            ListenerBinding binding = (ListenerBinding) listener;
            AppManagerActivity activity = binding.activity;
            boolean searching = activity.searching;
            int index = binding.index;
            // While searching, index points into searchResults, and recentApps is updated without
            // any adapter notifications.
            if (searching) {
                if (index >= 0) {
                    ArrayList searchResults = activity.searchResults;
                    if (index < searchResults.size()) {
                        ExcludeApp app = (ExcludeApp) searchResults.get(index);
                        if (app != null) {
                            app.setDisAllowed(newChecked);
                        }
                        if (newChecked) {
                            activity.recentApps.add(app);
                        } else {
                            int recentIndex = activity.recentApps.indexOf(app);
                            if (recentIndex >= 0 && recentIndex < activity.recentApps.size()) {
                                activity.recentApps.remove(recentIndex);
                            }
                        }
                    }
                }
            } else if (index >= activity.appsStartRow && index < activity.appsEndRow && activity.apps.size() > 0) {
                // The row belongs to the main app section, so apps is indexed relative to
                // appsStartRow.
                ExcludeApp item = (ExcludeApp) activity.apps.get(index - activity.appsStartRow);
                if (item != null) {
                    item.setDisAllowed(newChecked);
                }
                if (newChecked) {
                    activity.recentApps.add(item);
                    // updateRows runs before notifying, so the filter row positions below are the
                    // updated ones.
                    activity.updateRows(false);
                    if (activity.adapter != null) {
                        // The first recent app inserts recentApps.size() + 2 rows (3) at
                        // filterHeaderRow. After that, each new app inserts only its own row at
                        // the end of the section. Example: filterRow 5 with 3 recent apps inserts
                        // at 7, then refreshes the rest of the section.
                        if (activity.recentApps.size() == 1) {
                            activity.adapter.notifyItemRangeInserted(activity.filterHeaderRow, activity.recentApps.size() + 2);
                        } else {
                            RecyclerView.Adapter adapter = activity.adapter;
                            int filterRow = activity.filterRow;
                            adapter.notifyItemInserted(activity.recentApps.size() + filterRow - 1);
                            activity.adapter.notifyItemRangeChanged(activity.filterHeaderRow, activity.recentApps.size() + 1);
                        }
                    }
                } else {
                    int recentIndex = activity.recentApps.indexOf(item);
                    if (recentIndex >= 0 && recentIndex < activity.recentApps.size()) {
                        activity.recentApps.remove(recentIndex);
                        // Row positions are read before updateRows shifts them
                        int filterRow = activity.filterRow;
                        int filterHeaderRow = activity.filterHeaderRow;
                        activity.updateRows(false);
                        RecyclerView.Adapter adapter = activity.adapter;
                        if (adapter != null) {
                            // The removed row's position is its old index plus the old filterRow.
                            // When the list becomes empty, the two extra rows at the old
                            // filterHeaderRow go too, which mirrors the three rows inserted for
                            // the first app.
                            adapter.notifyItemRemoved(recentIndex + filterRow);
                            if (activity.recentApps.size() == 0) {
                                activity.adapter.notifyItemRangeRemoved(filterHeaderRow, 2);
                            } else {
                                int newFilterRow = activity.filterRow;
                                if (newFilterRow != -1) {
                                    activity.adapter.notifyItemRangeChanged(newFilterRow, activity.recentApps.size());
                                }
                            }
                        }
                    }
                }
            } else if (index >= activity.filterRow && index < activity.filterSpacerRow && activity.recentApps.size() > 0) {
                // A tap on a row in the recent section always unchecks that app, whatever the
                // toggled value is.
                ExcludeApp app = (ExcludeApp) activity.recentApps.get(index - activity.filterRow);
                if (app != null) {
                    app.setDisAllowed(false);
                }
                int recentIndex = activity.recentApps.indexOf(app);
                if (recentIndex >= 0 && recentIndex < activity.recentApps.size()) {
                    activity.recentApps.remove(recentIndex);
                    // Row positions are read before updateRows shifts them
                    int filterRow = activity.filterRow;
                    int filterHeaderRow = activity.filterHeaderRow;
                    activity.updateRows(false);
                    RecyclerView.Adapter adapter = activity.adapter;
                    if (adapter != null) {
                        adapter.notifyItemRemoved(recentIndex + filterRow);
                        if (activity.recentApps.size() == 0) {
                            activity.adapter.notifyItemRangeRemoved(filterHeaderRow, 2);
                        } else {
                            int newFilterRow = activity.filterRow;
                            if (newFilterRow != -1) {
                                activity.adapter.notifyItemRangeChanged(newFilterRow, activity.recentApps.size());
                            }
                        }
                        // The same app is also unchecked in the full list, and its row is updated
                        // directly if it is visible.
                        int appIndex = activity.apps.indexOf(app);
                        if (appIndex >= 0) {
                            ExcludeApp item = (ExcludeApp) activity.apps.get(appIndex);
                            if (item != null) {
                                item.setDisAllowed(false);
                            }
                            // Adapter position of that app's row in the full list.
                            int position = appIndex + activity.appsStartRow;
                            RecyclerView.ViewHolder holder = (AppListHolder) binding.view.findViewHolderForAdapterPosition(position);
                            if (holder != null) {
                                View itemView = holder.itemView;
                                if (itemView instanceof ToggleCheckView) {
                                    // Uncheck the matching row in the full app list
                                    ToggleCheckView toggle = (ToggleCheckView) itemView;
                                    // Resetting the other row's animation fields makes it animate
                                    // to unchecked on its next draw.
                                    toggle.checked = false;
                                    toggle.checkProgress = 0.0f;
                                    toggle.checkLastTime = System.currentTimeMillis();
                                    toggle.checkElapsed = 0L;
                                    toggle.invalidate();
                                }
                            }
                        }
                    }
                }
            }
            // Both animations restart from 0 with fresh timestamps, and onDraw carries them to 1
            // over about 200 ms.
            checkProgress = 0.0f;
            checkLastTime = System.currentTimeMillis();
            checkElapsed = 0L;
            expandProgress = 0.0f;
            expandLastTime = System.currentTimeMillis();
            expandElapsed = 0L;
            invalidate();
        }
    }

    public ToggleCheckView(Context context) {
        super(context);
    }
}
