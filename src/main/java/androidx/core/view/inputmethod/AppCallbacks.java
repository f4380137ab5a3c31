/*
 * Routes many unrelated UI and network callbacks through one class. Each instance pairs a target
 * object with a classId, and each method casts target to the type it expects before acting on it.
 * onAction handles back and cancel actions, onFinished ends the intro, and onItemAction handles
 * taps in a route list or a country list. onComplete and onFailure handle Play services task
 * outcomes. run handles native request results for config loading, a stored string and a decrypted
 * route record. Callers must pair a target type with the classId and interface that cast it; a
 * mismatch fails with ClassCastException only when the callback fires.
 */
package androidx.core.view.inputmethod;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.lifecycle.ScreenTasks;
import androidx.recyclerview.widget.RecyclerView;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.connection.core.RequestDelegate;
import com.alrito.ui.AppManagerActivity;
import com.alrito.ui.IntroActivity;
import com.alrito.ui.LoadingActivity;
import com.alrito.ui.PrivacyActivity;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import app.ui.FaqFragment;
import app.ui.KeyboardHideTask;
import app.ui.MainScreen;
import app.ui.RouteListHolder;
import app.ui.RoutingSettingsFragment;
import app.ui.ResultFragment;

import java.util.ArrayList;

import app.theme.MessageDialog;

import app.ui2.RouteToggleListener;
import app.ui2.RouteToggleView;

import app.ui3.ActionCallback;
import app.ui3.BaseCountryLayout;
import app.ui3.Callback;
import app.ui3.CountrySearchListener;
import app.ui3.CustomRecyclerView;
import app.ui3.OnItemActionListener;

import app.core.AppConfig;
import com.alrito.vpn.ConnectionsManager.HostEntry;
import app.core.NativeRecord;
import com.alrito.vpn.ConnectionsManager.RemoteConfigFetchTask;
import app.core.ResultCallback;
import app.core.RouteRecord;
import app.core.StringHolder;
import app.core.StringLocalizer;
import app.core.UiUtils;

/**
 * Implements every listener interface so one instance can be passed wherever any of them is
 * expected. The registration site decides which method is called, and classId only chooses among
 * the bodies inside onAction, onItemAction, onComplete and run.
 */
public final class AppCallbacks implements app.theme.ActionCallback, ActionCallback, RequestDelegate, OnFailureListener, OnItemActionListener, Callback, RouteToggleListener, OnCompleteListener, CountrySearchListener, app.ui3.OnValueChangeListener {
    // Selects which callback body this instance runs.
    public final int classId;
    /**
     * Object the callback acts on; its runtime type must match the cast used by the called method
     * and classId, for example an AppManagerActivity for onAction with classId 11, or a String for
     * run with classId 25.
     */
    public final Object target;

    /**
     * Stores both values as given without checking that target fits classId.
     */
    public AppCallbacks(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public void onAction() {
        // Any classId other than 11, 12, 15 and 19 falls to the default branch, so target must then
        // be a RoutingSettingsFragment.
        switch (this.classId) {
            case 11:
                AppManagerActivity appManagerActivity = (AppManagerActivity) this.target;
                // Dereferences the activity so a null target fails here with NullPointerException
                // before any task is posted.
                appManagerActivity.getClass();
                // The keyboard task is posted 150 ms ahead, whichever branch follows, so it runs
                // after the synchronous cancel or finish below.
                UiUtils.postDelayed(new KeyboardHideTask(appManagerActivity, 1), 150L);
                // While searching is true the action cancels the search instead of closing the
                // screen.
                if (appManagerActivity.searching) {
                    appManagerActivity.cancelSearch();
                    return;
                } else {
                    appManagerActivity.finishFragment();
                    return;
                }
            case 12:
                ((FaqFragment) this.target).finishFragment();
                return;
            case 15:
                ((PrivacyActivity) this.target).onBackPressed();
                return;
            case 19:
                // The cancel button of the route delete dialog only closes the dialog.
                onDismiss();
                return;
            default:
                ((RoutingSettingsFragment) this.target).finishFragment();
                return;
        }
    }

    @Override
    public void onFinished() {
        // Returns at once if isFinished is already set. The flag is set before any other work, so
        // repeated or re-entrant calls start LoadingActivity only once.
        IntroActivity introActivity = (IntroActivity) this.target;
        if (introActivity.isFinished) {
            return;
        }
        introActivity.isFinished = true;
        // commit() writes show_intro synchronously before the activity switch, unlike apply().
        introActivity.getSharedPreferences("appconfig", 0).edit().putBoolean("show_intro", false).commit();
        Intent intent = new Intent(introActivity, LoadingActivity.class);
        intent.putExtra("fromMainActivity", false);
        introActivity.startActivity(intent);
        // finish() drops the intro from the back stack, so back from the loading screen does not
        // return to it.
        introActivity.finish();
    }

    /**
     * Used by classId 19 in onAction, where target must be a MessageDialog; a null target does
     * nothing.
     */
    public void onDismiss() {
        MessageDialog dialog = (MessageDialog) this.target;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onItemAction(int i, View view) {
        switch (this.classId) {
            case 17:
                // RecyclerView returns null when no holder is bound at adapter position i, for
                // example when the row is off screen, and the tap is then ignored.
                RecyclerView.ViewHolder findViewHolderForAdapterPosition = (RouteListHolder) ((CustomRecyclerView) this.target).findViewHolderForAdapterPosition(i);
                if (findViewHolderForAdapterPosition == null) {
                    return;
                }
                View view2 = findViewHolderForAdapterPosition.itemView;
                // Only RouteToggleView rows get the deferred task; any other item view is left
                // alone.
                if (view2 instanceof RouteToggleView) {
                    UiUtils.postDelayed(new ScreenTasks((RouteToggleView) view2, 14), 50L);
                    return;
                }
                return;
            default:
                // Country list: position i indexes filteredItems in search mode, and otherwise
                // maps onto header, shortcut and section ranges held by the layout.
                BaseCountryLayout baseCountryLayout = (BaseCountryLayout) this.target;
                ArrayList servers;
                long timestamp;
                boolean locked;
                String name;
                if (baseCountryLayout.searchMode) {
                    // Both bounds are checked, so a position outside filteredItems returns instead
                    // of throwing IndexOutOfBoundsException.
                    if (i < 0) {
                        return;
                    }
                    ArrayList filteredItems = baseCountryLayout.filteredItems;
                    if (i >= filteredItems.size()) {
                        return;
                    }
                    HostEntry entry = (HostEntry) filteredItems.get(i);
                    // The current server key is replaced only while the service is not in
                    // STATE_CONNECTING, so a tap during a connection attempt keeps the old key.
                    if (ApplicationLoader.serviceState != ConnectionsManager.STATE_CONNECTING) {
                        MainScreen.currentServerKey = entry.name;
                    }
                    // Stores entry.secure in the static useFreeFilter and passes its negation on;
                    // a secure entry sets useFreeFilter true and searches with false.
                    boolean freeOnly = !(BaseCountryLayout.useFreeFilter = entry.secure);
                    servers = BaseCountryLayout.searchServers(entry.name, freeOnly, true);
                    timestamp = entry.timestamp;
                    // locked is the inverse of secure in both branches and becomes the last
                    // argument of loadServers.
                    locked = !entry.secure;
                    name = entry.name;
                } else {
                    // Header rows are not selectable.
                    if (i == baseCountryLayout.popularHeaderPos || i == baseCountryLayout.allHeaderPos) {
                        return;
                    }
                    int freeRow = baseCountryLayout.allItemPos;
                    HostEntry entry = null;
                    // The all and popular shortcut rows load a whole list instead of one country.
                    // They pass a null country and name, true as the third argument, and the
                    // timestamp -1000. The last argument is true only for popularItemPos.
                    if (i == freeRow || i == baseCountryLayout.popularItemPos) {
                        // useFreeFilter becomes true for the all row and false for the popular
                        // row.
                        BaseCountryLayout.useFreeFilter = i == freeRow;
                        baseCountryLayout.loadServers(BaseCountryLayout.getServersByCountry(null, i == baseCountryLayout.popularItemPos, true), null, true, -1000L, i == baseCountryLayout.popularItemPos);
                        return;
                    }
                    int allStartRow = baseCountryLayout.allFirstPos;
                    // The range is half-open: allFirstPos maps to allCountries index 0, and
                    // allEndPos is one past the last row. For example, with allFirstPos 5,
                    // position 7 picks allCountries.get(2).
                    if (i >= allStartRow && i < baseCountryLayout.allEndPos) {
                        entry = (HostEntry) baseCountryLayout.allCountries.get(i - allStartRow);
                        if (ApplicationLoader.serviceState != ConnectionsManager.STATE_CONNECTING) {
                            MainScreen.currentServerKey = entry.name;
                        }
                    } else {
                        int popularStartRow = baseCountryLayout.popularFirstPos;
                        // Popular rows map the same way from popularFirstPos. Positions in neither
                        // range leave entry null, and the tap is dropped.
                        if (i >= popularStartRow && i < baseCountryLayout.popularEndPos) {
                            entry = (HostEntry) baseCountryLayout.popularCountries.get(i - popularStartRow);
                        }
                    }
                    if (entry == null) {
                        return;
                    }
                    // The filter passed to searchServers is read back from useFreeFilter after
                    // this assignment, so it equals !entry.secure, as in the search branch.
                    boolean secure = BaseCountryLayout.useFreeFilter = entry.secure;
                    String entryName = entry.name;
                    if (ApplicationLoader.serviceState != ConnectionsManager.STATE_CONNECTING) {
                        MainScreen.currentServerKey = entryName;
                    }
                    servers = BaseCountryLayout.searchServers(entryName, !BaseCountryLayout.useFreeFilter, true);
                    timestamp = entry.timestamp;
                    locked = !secure;
                    name = entry.name;
                }
                // Both branches end in a single-country load with false as the third argument and
                // the entry's own timestamp.
                baseCountryLayout.loadServers(servers, name, false, timestamp, locked);
                return;
        }
    }

    @Override
    public void onComplete(Task task) {
        switch (this.classId) {
            default:
                // Every classId takes this branch, so target must be a RemoteConfigFetchTask.
                RemoteConfigFetchTask remoteConfigTask = (RemoteConfigFetchTask) this.target;
                remoteConfigTask.getClass();
                boolean isSuccessful = task.isSuccessful();
                // new Handler() binds to the calling thread's Looper and throws if that thread has
                // none. The static mainHandler is replaced on each completion.
                ConnectionsManager.mainHandler = new Handler();
                // Only the success flag is handed on; the task's result and exception are not
                // read.
                ConnectionsManager.mainHandler.post(new com.google.android.exoplayer2.audio.FlagTasks(3, remoteConfigTask, isSuccessful));
                return;
        }
    }

    @Override
    public void onFailure(Exception exc) {
        // target must be a StringLocalizer whose data holds a ResultFragment. The exception is
        // ignored, and the market is opened from the fragment's parent activity.
        ResultFragment.openMarket(((ResultFragment) ((StringLocalizer) this.target).data).getParentActivity());
    }

    @Override
    public void run(NativeRecord nativeRecord, boolean error) {
        Object obj = this.target;
        switch (this.classId) {
            case 14:
                LoadingActivity loadingActivity = (LoadingActivity) obj;
                // On error the config load is retried up to 5 times; after that RemoteConfigFetchTask
                // runs on the thread pool instead.
                if (error) {
                    // The count is kept on the activity, so it survives across loadConfig calls.
                    // Each error below 5 increments it before loadConfig runs again, and any error
                    // after it reaches 5 starts the fetch task.
                    int retryCount = loadingActivity.retryCount;
                    if (retryCount < 5) {
                        // isLocalMode is cleared on each retry and set on success.
                        MainScreen.isLocalMode = false;
                        loadingActivity.retryCount = retryCount + 1;
                        loadingActivity.loadConfig();
                    } else {
                        // Runs the fetch task on the shared thread pool with three null
                        // parameters.
                        new RemoteConfigFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
                    }
                } else {
                    loadingActivity.getClass();
                    MainScreen.isLocalMode = true;
                }
                return;
            case 25:
                if (!error) {
                    // For classId 25 the target is the String itself, which is saved as
                    // pushString; nativeRecord is ignored.
                    AppConfig.pushString = (String) obj;
                    AppConfig.savePreferences();
                }
                return;
            default:
                if (!error) {
                    ResultCallback callback = (ResultCallback) obj;
                    // A null callback or record drops the result without calling back.
                    if (callback != null && nativeRecord != null) {
                        try {
                            // The response is base64 text that is decrypted natively before parsing.
                            String encoded = ((StringHolder) nativeRecord).text.replace("\r", "").replace("\n", "");
                            // An empty string after stripping still calls back, with
                            // onResult(null).
                            if (!TextUtils.isEmpty(encoded)) {
                                byte[] bytes = Base64.decode(encoded, 0);
                                // Copies the decoded bytes into a native buffer so native_decrypt
                                // can work on its address. The result is then read through a new
                                // wrapper on the same address, and its first int goes to
                                // RouteRecord.fromBuffer with that buffer.
                                NativeBuffer buffer = new NativeBuffer(bytes.length);
                                buffer.writeBytes(bytes);
                                ConnectionsManager.native_decrypt(buffer.address);
                                NativeBuffer decrypted = NativeBuffer.wrap(buffer.address);
                                callback.onResult(RouteRecord.fromBuffer(decrypted, decrypted.readInt()));
                            } else {
                                callback.onResult(null);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                return;
        }
    }
}
