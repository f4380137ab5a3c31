/*
 * Rounded search field: an EditText with a SearchTextWatcher fills the frame, with a tinted search
 * icon at the right edge. The frame paints its own rounded background, so drawing is enabled in
 * the constructor and the height is fixed during measuring. Depending on mode, applyFilter either
 * hands the query to an AppManagerActivity or rebuilds a BaseCountryLayout's filtered host list
 * from its popular and full country lists.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alrito.vpn.ConnectionsManager.HostEntry;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.Theme;
import app.ui3.BaseCountryLayout;
import app.ui3.SearchTextWatcher;
import app.layout.AppUtils;

import com.alrito.pro.R;
import com.alrito.ui.AppManagerActivity;

import java.util.ArrayList;

public final class SearchBar extends FrameLayout {

    /**
     * An AppManagerActivity when mode is 0 and a BaseCountryLayout otherwise; applyFilter casts it
     * to match.
     */
    public final Object owner;
    public final int mode;
    public final EditText searchInput;
    public boolean focused;
    public final Paint searchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Four x/y radius pairs, one per corner. They are raw pixels, as addRoundRect takes them, so
     * the rounding does not scale with density.
     */
    public final float[] cornerRadii = new float[]{20, 20, 20, 20, 20, 20, 20, 20};
    public final Path clipPath = new Path();

    public SearchBar(Context context, int mode, Object owner) {
        super(context);
        this.mode = mode;
        this.owner = owner;
        searchPaint.setStrokeWidth(UiUtils.dp(1));

        searchInput = new EditText(context);

        searchInput.setBackground(null);
        searchInput.setMaxLines(1);
        searchInput.setHintTextColor(Theme.getColor("server_search_hint"));
        searchInput.setTextColor(Theme.getColor("server_search_text"));
        searchInput.setHint(StringLocalizer.getInstance().getString2(R.string.Search, "Search"));

        // Screens with density below 2.8 get the larger 18dp text; denser screens get 15dp.
        if (UiUtils.density < 2.8) {
            searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        } else {
            searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }

        searchInput.setGravity(Gravity.CENTER);
        searchInput.setSingleLine(true);
        searchInput.addTextChangedListener(new SearchTextWatcher(this, 1));
        searchInput.setPadding(0, 0, 0, 0);
        addView(searchInput, AppUtils.createFrame(-1, -1, Gravity.CENTER));

        ImageView searchIcon = new ImageView(context);

        searchIcon.setImageResource(R.drawable.ic_ab_search);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        searchIcon.setColorFilter(new PorterDuffColorFilter(0xFF979797, PorterDuff.Mode.MULTIPLY));

        addView(searchIcon, AppUtils.createMarginParams(24, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 15, 0));

        // A ViewGroup skips onDraw by default; clearing that flag lets the rounded background
        // below be painted.
        setWillNotDraw(false);
    }

    /**
     * The height is always forced to exactly 40dp, whatever the parent requests.
     */
    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(UiUtils.dp(40), View.MeasureSpec.EXACTLY));
    }

    @Override
    public final void onDraw(Canvas canvas) {

        // The path is reset first so each frame draws one rounded rectangle instead of adding
        // another onto the previous ones.
        clipPath.reset();

        canvas.save();

        searchPaint.setStyle(Paint.Style.FILL);
        // The color is read from Theme on every draw, so a theme change appears on the next
        // redraw.
        searchPaint.setColor(Theme.getColor("server_search_background"));
        clipPath.addRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), cornerRadii, Path.Direction.CCW);
        // The canvas is clipped to the same rounded path before it is filled, confining drawing in
        // this state to the rounded shape.
        canvas.clipPath(clipPath);
        canvas.drawPath(clipPath, searchPaint);

        clipPath.close();

        canvas.save();
    }

    /**
     * A non-empty filter turns searching or searchMode on, and a null or empty one turns it off.
     */
    public final void applyFilter(String filter) {
        switch (mode) {
            case 0:
                AppManagerActivity apps = (AppManagerActivity) owner;
                apps.searching = !TextUtils.isEmpty(filter);
                apps.applySearch(filter);
                break;
            default:
                BaseCountryLayout country = (BaseCountryLayout) owner;
                country.searchMode = !TextUtils.isEmpty(filter);

                // filteredItems is cleared and refilled in place, so any holder of this list sees
                // the new contents.
                ArrayList<HostEntry> hosts = country.filteredItems;
                hosts.clear();

                // A null filter leaves the list empty before refreshing. An empty string matches
                // every name, because contains("") is true.
                if (filter != null) {
                    ArrayList<String> countryNames = new ArrayList<>();

                    // Popular entries come first, matched by case-insensitive substring; their
                    // lowercased names are kept for the duplicate check below.
                    for (int i = 0; i < country.popularCountries.size(); i++) {
                        HostEntry server = country.popularCountries.get(i);
                        if (server != null) {
                            String countryName = server.name;
                            if (countryName.toLowerCase().contains(filter.toLowerCase())) {
                                hosts.add(server);
                                countryNames.add(countryName.toLowerCase());
                            }
                        }
                    }

                    // Entries whose name was already matched in the popular list are not added twice.
                    for (int i = 0; i < country.allCountries.size(); i++) {
                        // For example, filter "ger", popular [Germany] and all [Germany, Niger,
                        // Algeria] give [Germany, Niger, Algeria], with Germany taken from the
                        // popular list.
                        HostEntry server = country.allCountries.get(i);
                        if (server != null) {
                            String countryName = server.name;
                            if (countryName.toLowerCase().contains(filter.toLowerCase())) {
                                boolean contains = false;
                                try {
                                    countryName = countryName.toLowerCase();
                                    for (int j = 0; j < countryNames.size(); j++) {
                                        // Names are compared lowercased, so entries that differ
                                        // only in case count as duplicates. An exception here is
                                        // swallowed and leaves contains false, so the entry is
                                        // added.
                                        if ((j < countryNames.size()) && countryNames.get(j) != null && countryNames.get(j).equals(countryName)) {
                                            contains = true;
                                            break;
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                                if (!contains) {
                                    hosts.add(server);
                                }
                            }
                        }
                    }

                    country.refreshItems();
                } else {
                    country.refreshItems();
                }
                break;
        }
    }

}
