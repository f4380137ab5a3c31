/*
 * Turns service broadcasts, told apart by an integer "key" extra, into changes on MainScreen and
 * the shared connection flags. Several keys only set busy and pending-switch flags, reset the
 * connection or show a connection state. One key merges a reported ping into a country entry and
 * redraws its visible cell, and one formats traffic figures for the stats panel. One key picks a
 * server to connect to, either from the list carried in the intent or from BaseCountryLayout's
 * lists. A null intent is ignored.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ConfigEntry;
import com.alrito.vpn.ConnectionsManager.HostEntry;
import app.core.UiUtils;
import app.ui2.ServerCell;
import app.ui3.BaseCountryLayout;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.vpn.ConnectionsManager;
import com.v2ray.ang.dto.Server;
import com.v2ray.ang.dto.ServerModel;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.Pair;

public final class ServiceEventReceiver extends BroadcastReceiver {
    public final MainScreen owner;

    public ServiceEventReceiver(MainScreen screen) {
        this.owner = screen;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int intExtra;
        if (intent != null) {
            // A missing key reads as 0, which falls to the default case and is ignored.
            intExtra = intent.getIntExtra("key", 0);
            MainScreen mainScreen = this.owner;
            switch (intExtra) {
                // Key 31 marks the screen busy with a switch pending; key 32 clears both and
                // resets the connection.
                case 31:
                    mainScreen.isBusy = true;
                    MainScreen.isPendingSwitch = true;
                    return;
                case 32:
                    mainScreen.isBusy = false;
                    MainScreen.isPendingSwitch = false;
                    mainScreen.resetConnection();
                    return;
                // Key 41 clears the pending switch but keeps the connection while lastState is 1.
                case 41:
                    MainScreen.isPendingSwitch = false;
                    if (ApplicationLoader.lastState == 1) {
                        return;
                    }
                    mainScreen.resetConnection();
                    return;
                case 71:
                    // The content pair carries a server id first and its ServerModel second; a
                    // missing pair ends handling here.
                    Pair pair = (Pair) intent.getSerializableExtra("content");
                    if (pair == null) {
                        return;
                    }
                    Integer num = (Integer) pair.getFirst();
                    int i = 0;
                    int i2 = -1;
                    // Linear search for the first shared entry whose kind equals the id. i2 stays
                    // -1 when nothing matches, and a null id never matches because equals with
                    // null is false.
                    while (true) {
                        SparseArray sparseArray = ConnectionsManager.servers;
                        if (i >= sparseArray.size()) {
                            break;
                        }
                        if (Integer.valueOf(((ConfigEntry) sparseArray.valueAt(i)).kind).equals(num)) {
                            i2 = i;
                            break;
                        }
                        i++;
                    }
                    if (i2 < 0) {
                        return;
                    }
                    ConfigEntry configEntry = (ConfigEntry) ConnectionsManager.servers.valueAt(i2);
                    if (configEntry != null && mainScreen.serverList != null) {
                        // The entry is marked inactive before the model is checked, so this
                        // happens even when the model is null.
                        configEntry.active = false;
                        ServerModel serverModel = (ServerModel) pair.getSecond();
                        if (serverModel == null) {
                            return;
                        }
                        // The model's ping replaces the entry's startTime, which is then merged
                        // into the country's timestamp below.
                        configEntry.startTime = serverModel.getPing();
                        boolean premium = serverModel.getPremium();
                        BaseCountryLayout serverList = mainScreen.serverList;
                        HostEntry findCountry = serverList.findCountry(configEntry.url, premium);
                        if (findCountry == null) {
                            return;
                        }
                        long j = findCountry.timestamp;
                        // A zero timestamp takes the new ping as is. Otherwise a timestamp of 120
                        // with a ping of 80 becomes 80, a timestamp of -1 with a ping of 200
                        // becomes 200, and a ping of 0 or below leaves it unchanged.
                        if (j == 0) {
                            findCountry.timestamp = configEntry.startTime;
                        } else {
                            long j2 = configEntry.startTime;
                            // keep the lowest positive ping for the country
                            if ((j2 < j && j > 0 && j2 > 0) || (j < 0 && j2 > 0)) {
                                findCountry.timestamp = j2;
                            }
                        }
                        // Premium countries live in popularCountries and the rest in allCountries.
                        // The adapter position adds that section's first position, so index 2 with
                        // allFirstPos 5 gives position 7.
                        ArrayList arrayList = premium ? serverList.popularCountries : serverList.allCountries;
                        if (arrayList == null) {
                            return;
                        }
                        int indexOf = arrayList.indexOf(findCountry);
                        if (indexOf >= 0) {
                            if (mainScreen.serverList.getListView() == null) {
                                return;
                            }
                            RecyclerView.ViewHolder findViewHolderForAdapterPosition = mainScreen.serverList.getListView().findViewHolderForAdapterPosition(indexOf + (premium ? mainScreen.serverList.popularFirstPos : mainScreen.serverList.allFirstPos));
                            // Only a cell currently bound in the list view is redrawn here; other
                            // rows are not touched.
                            if (findViewHolderForAdapterPosition != null) {
                                View view = findViewHolderForAdapterPosition.itemView;
                                if (view instanceof ServerCell) {
                                    ((ServerCell) view).setPing(findCountry.timestamp);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                case 75:
                    // Traffic stats are shown only in the connected state.
                    if (mainScreen.statsPanel == null || ApplicationLoader.serviceState != ConnectionsManager.STATE_CONNECTED) {
                        return;
                    }
                    long longExtra = intent.getLongExtra("upload", 0L);
                    long longExtra2 = intent.getLongExtra("download", 0L);
                    long longExtra3 = intent.getLongExtra("totalUp", 0L);
                    long longExtra4 = intent.getLongExtra("totalDown", 0L);
                    // Both rates are multiplied by 8 before formatting, so 1000 becomes 8000. The
                    // totals are formatted as received and also kept on MainScreen.
                    String uploadSpeed = UiUtils.formatSpeed(longExtra * 8L);
                    String downloadSpeed = UiUtils.formatSpeed(longExtra2 * 8L);
                    String uploadTotal = mainScreen.totalUpText = UiUtils.formatSize(longExtra3);
                    String downloadTotal = mainScreen.totalDownText = UiUtils.formatSize(longExtra4);
                    ScreenItemView statsPanel = mainScreen.statsPanel;
                    // The stats panel is updated through runOnUIThread with the four formatted
                    // strings.
                    UiUtils.runOnUIThread(new com.google.android.exoplayer2.source.TrafficStatsUpdate(statsPanel, false, downloadSpeed, downloadTotal, uploadSpeed, uploadTotal));
                    return;
                // Key 81 reloads the saved state.
                case 81:
                    mainScreen.loadSavedState(true);
                    return;
                case 82:
                    Pair pair2 = (Pair) intent.getSerializableExtra("content");
                    boolean booleanExtra = intent.getBooleanExtra("autoSelect", false);
                    boolean booleanExtra2 = intent.getBooleanExtra("needCanceled", false);
                    // needCanceled can only set isStopped to true; a false value leaves an earlier
                    // stop in place.
                    if (booleanExtra2) {
                        MainScreen.isStopped = booleanExtra2;
                    }
                    if (MainScreen.isStopped) {
                        return;
                    }
                    int i3 = ApplicationLoader.serviceState;
                    // While connecting, only the detailed state is refreshed; connected does nothing.
                    if (i3 == ConnectionsManager.STATE_CONNECTING || i3 == ConnectionsManager.STATE_CONNECTED) {
                        if (ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTING) {
                            mainScreen.setConnectionState(1, true, false);
                            return;
                        }
                        return;
                    }
                    // Servers sent in the intent become new ConfigEntry objects, and null items
                    // are skipped. A pair whose list is null gives an empty list, which is handled
                    // as no list.
                    ArrayList arrayList2 = null;
                    if (pair2 != null) {
                        ArrayList arrayList3 = (ArrayList) pair2.getSecond();
                        boolean z = BaseCountryLayout.useFreeFilter;
                        ArrayList arrayList4 = new ArrayList();
                        if (arrayList3 != null) {
                            for (int i4 = 0; i4 < arrayList3.size(); i4++) {
                                Server server = (Server) arrayList3.get(i4);
                                if (server != null) {
                                    ConfigEntry configEntry2 = new ConfigEntry();
                                    configEntry2.flags = server.getServerType();
                                    configEntry2.kind = server.getId();
                                    configEntry2.startTime = server.getPing();
                                    configEntry2.imageUrl = server.getFile();
                                    configEntry2.tag = server.getSs();
                                    configEntry2.startTime = server.getPing();
                                    configEntry2.message = server.getGuid();
                                    configEntry2.clickUrl = server.getUsername();
                                    configEntry2.trackingUrl = server.getPassword();
                                    configEntry2.url = server.getCountryName();
                                    configEntry2.title = server.getCountryCode();
                                    arrayList4.add(configEntry2);
                                }
                            }
                        }
                        arrayList2 = arrayList4;
                    }
                    // When the intent brings no usable list, candidates come from
                    // getServersByCountry with the free filter inverted.
                    if (arrayList2 == null || arrayList2.size() <= 0) {
                        ArrayList serversByCountry = BaseCountryLayout.getServersByCountry(null, !BaseCountryLayout.useFreeFilter, true);
                        // isStopped is checked again after the list is built and before the
                        // connecting state is shown.
                        if (MainScreen.isStopped) {
                            return;
                        }
                        mainScreen.setConnectionState(1, true, false);
                        Collections.sort(serversByCountry, new com.google.android.exoplayer2.metadata.mp4.SortOrders(9));
                        int i5 = 0;
                        boolean z2 = false;
                        while (true) {
                            if (i5 >= serversByCountry.size()) {
                                break;
                            }
                            ConfigEntry configEntry3 = (ConfigEntry) serversByCountry.get(i5);
                            // The first entry in sorted order that has a positive startTime and is
                            // not already selected is tried. The loop stops there even if
                            // connectToServer returns false.
                            if (configEntry3 != null && configEntry3.startTime > 0) {
                                int i6 = MainScreen.selectedServerId;
                                int i7 = configEntry3.kind;
                                if (i6 != i7) {
                                    z2 = mainScreen.connectToServer(true, MainScreen.isPendingSwitch, true, i7);
                                    break;
                                }
                            }
                            i5++;
                        }
                        if (z2) {
                            return;
                        }
                        // When nothing was connected, a random pick is made from a second list
                        // built with the last argument false.
                        mainScreen.connectRandomServer(BaseCountryLayout.getServersByCountry(null, !BaseCountryLayout.useFreeFilter, false), true, MainScreen.isPendingSwitch, false);
                        return;
                    }
                    // With autoSelect, the same first-positive-ping pick runs over the intent's
                    // list, sorted with SortOrders(8), with a random pick as fallback. Without
                    // autoSelect, a random server is chosen directly.
                    if (booleanExtra) {
                        Collections.sort(arrayList2, new com.google.android.exoplayer2.metadata.mp4.SortOrders(8));
                        int i8 = 0;
                        boolean z3 = false;
                        while (true) {
                            if (i8 >= arrayList2.size()) {
                                break;
                            }
                            ConfigEntry configEntry4 = (ConfigEntry) arrayList2.get(i8);
                            if (configEntry4 != null && configEntry4.startTime > 0) {
                                int i9 = MainScreen.selectedServerId;
                                int i10 = configEntry4.kind;
                                if (i9 != i10) {
                                    z3 = mainScreen.connectToServer(true, MainScreen.isPendingSwitch, true, i10);
                                    break;
                                }
                            }
                            i8++;
                        }
                        if (!z3) {
                            mainScreen.connectRandomServer(arrayList2, true, MainScreen.isPendingSwitch, true);
                        }
                    } else {
                        mainScreen.connectRandomServer(arrayList2, false, MainScreen.isPendingSwitch, true);
                    }
                    // On this path state 1 is shown after the choice, while the fallback path
                    // above shows it before connecting.
                    mainScreen.setConnectionState(1, true, false);
                    return;
                // Key 83 only shows connection state 2.
                case 83:
                    mainScreen.setConnectionState(2, true, false);
                    return;
                default:
                    return;
            }
        }
    }
}
