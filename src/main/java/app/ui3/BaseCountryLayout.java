/*
 * Builds a two-section country list from the global ConnectionsManager.servers map, and offers
 * static helpers that pick servers from the same map. refreshCountries turns each server into a
 * HostEntry, merges those entries into a fixed list of ten countries for each section, and then
 * calls refreshItems. refreshItems computes the adapter row positions, notifies the adapter and
 * writes the best ping of each country into any visible ServerCell. In refreshCountries, servers
 * with flags below 2 feed allCountries and the rest feed popularCountries. The static pickers
 * retry with looser filters when a pass finds nothing. Subclasses supply loadServers; this class
 * places the search bar and the list below the status bar.
 */
package app.ui3;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ConfigEntry;
import com.alrito.vpn.ConnectionsManager.HostEntry;
import app.core.UiUtils;
import app.ui.EmptyStateFrame;
import app.ui.SearchBar;
import app.ui2.ServerCell;

import com.alrito.vpn.ConnectionsManager;
import com.v2ray.ang.dto.Server;

import java.util.ArrayList;
import java.util.Random;

public abstract class BaseCountryLayout extends EmptyStateFrame {

    /**
     * When set, searchServers with premium false matches only servers with flags below 2; when
     * clear, non-premium searches also use the flags-above-1 filter.
     */
    public static boolean useFreeFilter;

    /**
     * The two section lists; filteredItems supplies the rows in search mode instead.
     */
    public ArrayList<HostEntry> popularCountries;
    public ArrayList<HostEntry> allCountries;
    public ArrayList<HostEntry> filteredItems;

    public ServerListAdapter listAdapter;
    public CustomRecyclerView listView;

    public SearchBar headerView;

    public boolean searchMode = false;

    /**
     * Adapter row indices computed by refreshItems, where -1 marks an absent section. Each section
     * has a header row and a second row (the ItemPos field) before its countries, and the EndPos
     * field is one past its last country.
     */
    public int itemCount;
    public int allHeaderPos;
    public int allFirstPos;
    public int allItemPos;
    public int allEndPos;

    public int popularHeaderPos;
    public int popularItemPos;
    public int popularFirstPos;
    public int popularEndPos;

    /**
     * Scans the chosen list for an exact name match and returns the first match or null;
     * TextUtils.equals lets a null name match a null entry name.
     */
    public final HostEntry findCountry(String name, boolean popular) {
        if (popular) {
            for (int i = 0; i < popularCountries.size(); i++) {
                HostEntry entry = (HostEntry) popularCountries.get(i);
                if (TextUtils.equals(name, entry.name)) {
                    return entry;
                }
            }
        } else {
            for (int i = 0; i < allCountries.size(); i++) {
                HostEntry entry = (HostEntry) allCountries.get(i);
                if (TextUtils.equals(name, entry.name)) {
                    return entry;
                }
            }
        }
        return null;
    }

    public final void refreshCountries() {
        final int count2 = ConnectionsManager.servers.size();

        // Snapshot of the servers as HostEntry values; secure is set for flags below 2, and that
        // decides which section each country joins.
        ArrayList tmp = new ArrayList();
        for (int i = 0; i < count2; i++) {
            ConfigEntry entry = (ConfigEntry) ConnectionsManager.servers.valueAt(i);

            if (entry != null) {
                String name = entry.url;
                boolean freeServer = entry.flags < 2;

                HostEntry entry0 = new HostEntry();
                entry0.name = name;
                entry0.enabled = false;
                entry0.secure = freeServer;

                tmp.add(entry0);
            }
        }
        // With no servers, the method returns before touching either list, so the previous lists
        // and rows remain.
        if (ConnectionsManager.servers.size() == 0) {
            return;
        }
        // Each refresh restarts from the same ten names; whatever HostEntry(String, int) sets for
        // enabled and secure decides which of them the next loop may drop.
        allCountries.clear();
        allCountries.add(new HostEntry("United States", 0));
        allCountries.add(new HostEntry("Germany", 0));
        allCountries.add(new HostEntry("United Kingdom", 0));
        allCountries.add(new HostEntry("Australia", 0));
        allCountries.add(new HostEntry("Netherlands", 0));
        allCountries.add(new HostEntry("Canada", 0));
        allCountries.add(new HostEntry("France", 0));
        allCountries.add(new HostEntry("Italy", 0));
        allCountries.add(new HostEntry("Switzerland", 0));
        allCountries.add(new HostEntry("Japan", 0));

        // Iterating over a copy lets entries be removed from allCountries without disturbing the
        // loop index.
        ArrayList copy = new ArrayList(allCountries);

        for (int i = 0; i < copy.size(); i++) {
            HostEntry entry = (HostEntry) copy.get(i);
            // Only entries that are non-null, not enabled and secure are candidates, and each is
            // dropped unless some secure snapshot entry has the same name.
            if (!(entry == null || entry.enabled || !entry.secure)) {
                boolean found = containsCountryMatch(entry.name, tmp, true);
                if (!found) {
                    allCountries.remove(entry);
                }
            }
        }


        for (int f = 0; f < tmp.size(); f++) {
            HostEntry entry = (HostEntry) tmp.get(f);
            final String name = entry.name;
            // A secure server whose country is not yet present as a secure entry is appended, with
            // a flag resource name built from the lowercased name; for example, "Germany" gives
            // "flag_germany". Because the check runs after each add, duplicate server names add
            // only one entry.
            if (entry.secure && !containsCountry(name, allCountries, true)) {
                allCountries.add(new HostEntry(getContext(), name, "flag_" + name.toLowerCase(), true));
            }
        }

        popularCountries.clear();
        popularCountries.add(new HostEntry("United States"));
        popularCountries.add(new HostEntry("Germany"));
        popularCountries.add(new HostEntry("United Kingdom"));
        popularCountries.add(new HostEntry("Australia"));
        popularCountries.add(new HostEntry("Netherlands"));
        popularCountries.add(new HostEntry("Canada"));
        popularCountries.add(new HostEntry("France"));
        popularCountries.add(new HostEntry("Italy"));
        popularCountries.add(new HostEntry("Switzerland"));
        popularCountries.add(new HostEntry("Japan"));

        for (int f = 0; f < tmp.size(); f++) {
            HostEntry entry = (HostEntry) tmp.get(f);
            final String name = entry.name;
            // The popular section mirrors this using the non-secure snapshot entries, that is,
            // flags 2 and above.
            if (!entry.secure && !containsCountry(name, popularCountries, false)) {
                popularCountries.add(new HostEntry(getContext(), name, "flag_" + name.toLowerCase(), false));
            }
        }

        ArrayList copy2 = new ArrayList(popularCountries);

        for (int i = 0; i < copy2.size(); i++) {
            HostEntry entry = (HostEntry) copy2.get(i);
            // Entries that are not enabled and not secure are removed unless a non-secure server
            // has the same name.
            if (!(entry == null || entry.enabled || entry.secure)) {
                boolean found = containsCountryMatch(entry.name, tmp, false);
                if (!found) {
                    popularCountries.remove(entry);
                }
            }
        }

        refreshItems();
    }

    public final void refreshItems() {
        // All positions reset to -1 each time, so a skipped section leaves no stale index.
        itemCount = 0;
        popularHeaderPos = -1;
        popularFirstPos = -1;
        popularEndPos = -1;
        allHeaderPos = -1;
        allFirstPos = -1;
        allItemPos = -1;
        allEndPos = -1;
        popularItemPos = -1;

        if (!searchMode) {
            // Leaving search mode clears the search text.
            if (headerView != null && headerView.searchInput != null) {
                headerView.focused = true;
                headerView.searchInput.setText("");
            }
            // Example: 3 popular and 5 all countries give popular header 0, item row 1, countries
            // 2 to 4 and popularEndPos 5; then all header 5, item row 6, countries 7 to 11, and 12
            // for both allEndPos and itemCount.
            if (popularCountries != null && !popularCountries.isEmpty()) {
                popularHeaderPos = itemCount;
                itemCount += 2;
                popularItemPos = popularHeaderPos + 1;
                popularFirstPos = itemCount;
                itemCount += popularCountries.size();
                popularEndPos = itemCount;
            }
            allHeaderPos = itemCount;
            itemCount += 2;
            allItemPos = allHeaderPos + 1;
            allFirstPos = itemCount;
            itemCount += allCountries.size();
            allEndPos = itemCount;
        } else {
            // In search mode only filtered rows are counted, and every section index stays -1.
            itemCount += filteredItems.size();
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

        Thread thread = new Thread(new androidx.lifecycle.ScreenTasks(this, 21));
        thread.start();

        // After the adapter update, walks the servers to record the best startTime for each
        // country and show it in the visible cell.
        for (int i = 0; i < ConnectionsManager.servers.size(); i++) {
            ConfigEntry serverObj = null;
            // A failing lookup leaves serverObj null, and that server is skipped.
            try {
                serverObj = (ConfigEntry) ConnectionsManager.servers.valueAt(i);
            } catch (Exception e) {
            }
            if (serverObj != null) {
                // Servers with flags above 2 are looked up in popularCountries; all others,
                // including flags 2, are looked up in allCountries.
                final boolean isFreeGroup = serverObj.flags > 2;
                final HostEntry country = findCountry(serverObj.url, isFreeGroup);
                if (country != null) {
                    // A timestamp of 0 takes any startTime; a positive one is replaced only by a
                    // smaller positive value; a negative one by any positive value. For example,
                    // 120 then 80 gives 80, and a later 0 or 150 leaves it at 80.
                    if (country.timestamp == 0) {
                        country.timestamp = serverObj.startTime;
                    } else if (serverObj.startTime < country.timestamp && country.timestamp > 0 && serverObj.startTime > 0 || country.timestamp < 0 && serverObj.startTime > 0) {
                        country.timestamp = serverObj.startTime;
                    }

                    if ((isFreeGroup ? popularCountries : allCountries) != null && listView != null) {
                        int index = (isFreeGroup ? popularCountries : allCountries).indexOf(country);
                        if (index >= 0) {
                            // The list index becomes an adapter position by adding the section's
                            // first row; the third country of the all section, with allFirstPos 7,
                            // is row 9.
                            index += isFreeGroup ? popularFirstPos : allFirstPos;
                            // Only a holder currently attached at that position is updated;
                            // off-screen rows are left alone.
                            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(index);
                            if (holder != null) {
                                View view = holder.itemView;
                                if (view instanceof ServerCell) {
                                    ((ServerCell) view).setPing(country.timestamp);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void setFavoriteCountry(String country) {
    }

    public RecyclerView getListView() {
        return this.listView;
    }

    public ServerListAdapter getListAdapter() {
        return this.listAdapter;
    }

    /**
     * Copies each non-null ConfigEntry field by field into a new Server; a null input gives an
     * empty list, and null elements are skipped.
     */
    public static ArrayList toServerList(ArrayList servers) {
        ArrayList list = new ArrayList();
        if (servers != null) {
            for (int i = 0; i < servers.size(); i++) {
                ConfigEntry host = (ConfigEntry) servers.get(i);
                if (host != null) {
                    Server server = new Server();
                    server.setId(host.kind);
                    server.setServerType(host.flags);
                    server.setFile(host.imageUrl);
                    server.setSs(host.tag);
                    server.setPing(host.startTime);
                    server.setCountryCode(host.title);
                    server.setCountryName(host.url);
                    server.setGuid(host.message);
                    server.setPassword(host.trackingUrl);
                    server.setUsername(host.clickUrl);
                    server.setUsername(host.clickUrl);
                    list.add(server);
                }
            }
        }
        return list;
    }

    /**
     * Matches a name only among entries whose secure flag equals s. A null element ends the scan
     * with false, so entries after it are not checked; a null list also gives false.
     */
    public static boolean containsCountry(String name, ArrayList countries, boolean s) {
        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                HostEntry entry = (HostEntry) countries.get(i);
                if (entry == null) {
                    return false;
                }
                boolean secure = entry.secure;
                if ((!s || secure) && (s || !secure) && TextUtils.equals(name, entry.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same match as containsCountry, but null elements are skipped; the list itself must not be
     * null.
     */
    public static boolean containsCountryMatch(String name, ArrayList countries, boolean s) {
        boolean found = false;
        for (int i = 0; i < countries.size(); i++) {
            HostEntry entry = (HostEntry) countries.get(i);
            if (entry != null) {
                boolean secure = entry.secure;
                if ((s && secure || !s && !secure) && TextUtils.equals(entry.name, name)) {
                    return true;
                }
            }
        }

        return found;
    }

    /**
     * Without premium, the country is ignored and every server with flags below 2 qualifies; with
     * premium, servers with flags above 1 qualify unless their url equals country. matchPing also
     * requires a positive startTime.
     */
    public static ArrayList getServersByCountry(String country, boolean premium, boolean matchPing) {
        ArrayList arr = new ArrayList();
        for (int j = 0; j < ConnectionsManager.servers.size(); j++) {
            if (j < ConnectionsManager.servers.size()) {
                if (arr == null) {
                    arr = new ArrayList();
                }

                ConfigEntry entry = (ConfigEntry) ConnectionsManager.servers.valueAt(j);
                if (!premium) {
                    if (entry != null && entry.flags < 2) {
                        if (matchPing && entry.startTime > 0 || !matchPing) {
                            arr.add(entry);
                        }
                    }
                } else {
                    if (entry == null) continue;

                    boolean sameCountry = TextUtils.equals(country, entry.url);

                    if (!sameCountry && entry.flags > 1) {
                        if (matchPing && entry.startTime > 0 || !matchPing) {
                            arr.add(entry);
                        }
                    }
                }
            }
        }

        // On an empty result the chain runs (c, true, true) to (null, true, false) to (null,
        // false, true) to (null, false, false), which returns whatever it finds. Passing null
        // drops the same-country exclusion for any url that is not null.
        if (matchPing && arr.isEmpty()) {
            return getServersByCountry(null, premium, false);
        }

        if (!matchPing && premium && arr.isEmpty()) {
            return getServersByCountry(null, false, true);
        }

        if (matchPing && !premium && arr.isEmpty()) {
            return getServersByCountry(null, false, false);
        }

        return arr;
    }

    /**
     * Matches filter as a case-insensitive substring of each server's url; for example, "ger"
     * matches "Germany". A null filter returns null. The flags-below-2 filter applies only when
     * premium is false and useFreeFilter is set; otherwise servers need flags above 1.
     */
    public static ArrayList searchServers(String filter, boolean premium, boolean matchPing) {
        if (filter == null) {
            return null;
        }

        ArrayList arr = null;
        for (int j = 0; j < ConnectionsManager.servers.size(); j++) {
            if (j < ConnectionsManager.servers.size()) {
                if (arr == null) {
                    arr = new ArrayList();
                }

                ConfigEntry entry = (ConfigEntry) ConnectionsManager.servers.valueAt(j);
                if (!premium && useFreeFilter) {
                    if (entry != null && entry.flags < 2 && entry.url.toLowerCase().contains(filter.toLowerCase())) {
                        if (matchPing && entry.startTime > 0 || !matchPing) {
                            arr.add(entry);
                        }
                    }
                } else {
                    if (entry == null) continue;

                    if (entry.flags > 1 && entry.url.toLowerCase().contains(filter.toLowerCase())) {
                        if (matchPing && entry.startTime > 0 || !matchPing) {
                            arr.add(entry);
                        }
                    }
                }
            }
        }

        // For premium, an empty pass is repeated without the ping requirement; if it is still
        // empty, the same recursive fallbacks as in getServersByCountry follow, keeping the
        // filter.
        if (premium && arr.isEmpty()) {
            for (int j = 0; j < ConnectionsManager.servers.size(); j++) {
                if (j < ConnectionsManager.servers.size()) {
                    ConfigEntry entry = (ConfigEntry) ConnectionsManager.servers.valueAt(j);
                    if (!(entry == null || entry.flags <= 1) && entry.url.toLowerCase().contains(filter.toLowerCase())) {
                        arr.add(entry);
                    }
                }
            }
        }

        if (matchPing && arr.isEmpty()) {
            return searchServers(filter, premium, false);
        }

        if (!matchPing && premium && arr.isEmpty()) {
            return searchServers(filter, false, true);
        }

        if (matchPing && !premium && arr.isEmpty()) {
            return searchServers(filter, false, false);
        }

        return arr;
    }

    /**
     * Candidates are servers with flags below 1 when paid is true, and flags 1 or above when paid
     * is false; hasPing also requires a positive startTime.
     */
    public static ConfigEntry pickRandomServer(boolean paid, boolean hasPing) {
        ArrayList arr = new ArrayList();
        for (int j = 0; j < ConnectionsManager.servers.size(); j++) {
            if (j < ConnectionsManager.servers.size()) {
                ConfigEntry entry = (ConfigEntry) ConnectionsManager.servers.valueAt(j);
                if (entry != null && (paid && entry.flags < 1 ? hasPing && entry.startTime > 0 || !hasPing : !paid && entry.flags >= 1 && (hasPing && entry.startTime > 0 || !hasPing))) {
                    arr.add(entry);
                }
            }
        }

        // An empty pass with hasPing retries the same group without the ping requirement.
        if (arr.isEmpty() && hasPing) {
            boolean bol = !arr.isEmpty();
            if (!bol) {
                return pickRandomServer(paid, false);
            }
        }

        if (!hasPing && !paid && arr.isEmpty()) {
            return pickRandomServer(false, true);
        }

        if (hasPing && paid && arr.isEmpty()) {
            return pickRandomServer(false, false);
        }

        Random random = new Random();
        // nextInt(size) gives each candidate an equal chance.
        final int position = random.nextInt(arr.size());
        ConfigEntry res = null;
        if (position < arr.size()) {
            res = (ConfigEntry) arr.get(position);
        }

        return res;
    }

    public abstract void loadServers(ArrayList result, String host, boolean isPaid, long loadTime, boolean isButton);

    public BaseCountryLayout(Context context, int attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header is measured with 25dp side margins, and the same margins are set again after
        // the pass.
        View v = this.headerView;

        if (v != null && v.getLayoutParams() != null) {
            ((MarginLayoutParams) v.getLayoutParams()).leftMargin = UiUtils.dp(25);
            ((MarginLayoutParams) v.getLayoutParams()).rightMargin = UiUtils.dp(25);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (v != null && v.getLayoutParams() != null) {
            ((MarginLayoutParams) v.getLayoutParams()).leftMargin = UiUtils.dp(25);
            ((MarginLayoutParams) v.getLayoutParams()).rightMargin = UiUtils.dp(25);
        }
    }

    @Override
    public final void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        // The header is centered vertically in a 56dp bar below the status bar, 25dp from the
        // left; for example, a 40dp header gets a top of 8dp plus the status bar height.
        int actualHeight = UiUtils.dp(56);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            if (child == this.headerView) {
                final int dx = (actualHeight - child.getMeasuredHeight()) / 2;
                final int childLeft = UiUtils.dp(25);
                final int childTop = dx + UiUtils.statusBarHeight;
                final int childRight = childLeft + child.getMeasuredWidth();
                final int childBottom = childTop + child.getMeasuredHeight();

                child.layout(childLeft, childTop, childRight, childBottom);
            } else if (child == this.listView) {
                // The list starts 61dp below the status bar plus its own top margin. Only the
                // header and the list are positioned in this method.
                actualHeight = UiUtils.dp(61) + UiUtils.statusBarHeight;

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

                final int childLeft = lp.leftMargin;
                final int childTop = lp.topMargin + actualHeight;
                final int childRight = childLeft + child.getMeasuredWidth();
                final int childBottom = child.getMeasuredHeight();

                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }
    }
}
