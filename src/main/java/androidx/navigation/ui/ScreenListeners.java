package androidx.navigation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrito.pro.R;
import com.alrito.ui.AppManagerActivity;
import com.alrito.ui.Cells.ExtendCell;
import com.alrito.ui.MainActivity;
import com.alrito.ui.ManageActivity;
import com.alrito.ui.PrivacyActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.File;
import java.util.ArrayList;

import app.core.CallbackDispatcher;
import app.core.ResultCallback;
import app.core.RouteRecord;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.ui.InvitesTextTask;
import app.ui.LanguageFragment;
import app.ui.ListenerBinding;
import app.ui.ReferralPanel;
import app.ui.RoutingSettingsFragment;
import app.ui.SettingsFragment;
import app.ui.UpdateCheckListener;
import app.ui.adapter.ExtendCellAdapter;
import app.ui2.OnInviteClickListener;
import app.ui2.ToggleCheckView;
import app.ui3.ActionCallback;
import app.ui3.CustomRecyclerView;
import app.ui3.OnItemActionListener;

/**
 * Listeners that carry two captured values, c and d_3; kind picks the body, and c and d_3 must be
 * of the types that body casts to. The invite cells (kind 25) read c (the referral panel) and d_3
 * (the context) themselves when tapped.
 */
public final class ScreenListeners implements OnItemActionListener, ResultCallback, OnSuccessListener, ActionCallback, OnInviteClickListener {

    public final int kind;
    public final Object c;
    public final Object d_3;

    /**
     * The values are stored as given. Each cast happens only when the matching callback runs, so a
     * value of the wrong type fails then, not here.
     */
    public ScreenListeners(Object c, Object d_3, int kind) {
        this.kind = kind;
        this.c = c;
        this.d_3 = d_3;
    }

    @Override
    public final void onItemAction(int position, View view) {
        // Kinds 21 and 22 expect the tapped row's view. Any other kind is read as a settings tap.
        switch (this.kind) {
            case 21: {
                // Split tunnelling: the tapped app row flips its check, which sets whether the app
                // bypasses the VPN and adds it to or takes it off the selected apps. The flags are
                // saved when the screen pauses.
                if (view instanceof ToggleCheckView) {
                    ((ToggleCheckView) view).setItemCheckChangeListener(new ListenerBinding((AppManagerActivity) this.c, position, (CustomRecyclerView) this.d_3));
                }
                return;
            }
            case 22: {
                // FAQ: a tap opens or closes the answer; the rebind animates the row to its new
                // height.
                CustomRecyclerView listView = (CustomRecyclerView) this.c;
                ExtendCellAdapter adapter = (ExtendCellAdapter) this.d_3;
                // A view other than an ExtendCell is ignored.
                if (!(view instanceof ExtendCell)) {
                    return;
                }
                ExtendCell cell = (ExtendCell) view;
                // The adapter is notified only when trySetExpanded reports a change, so a refused
                // toggle causes no rebind.
                if (cell.trySetExpanded(!cell.expanded, true, listView)) {
                    adapter.notifyItemChanged(position);
                }
                return;
            }
            default: {
                // Settings rows; the header and spacer rows do nothing.
                SettingsFragment fragment = (SettingsFragment) this.c;
                Context context = (Context) this.d_3;
                // Without a parent layout every row is ignored, including the privacy row, which
                // needs no layout.
                if (fragment.parentLayout == null) {
                    return;
                }
                // The row fields are compared in this order, so if two held the same index, only
                // the first matching branch would run.
                if (position == fragment.splitTunnelingRow) {
                    AppManagerActivity screen = new AppManagerActivity();
                    // The split tunnelling screen gets the fragment's drawer before it is
                    // presented.
                    screen.setDrawer(fragment.drawerLayout);
                    fragment.parentLayout.presentFragment(screen, false);
                } else if (position == fragment.routingRow) {
                    fragment.parentLayout.presentFragment(new RoutingSettingsFragment(), false);
                } else if (position == fragment.languageRow) {
                    // The language screen appends its rows to a list its opener gives it.
                    LanguageFragment screen = new LanguageFragment();
                    screen.languages = new ArrayList<>();
                    fragment.parentLayout.presentFragment(screen, false);
                } else if (position == fragment.privacyRow) {
                    Intent intent = new Intent(context, PrivacyActivity.class);
                    intent.putExtra("privacy", true);
                    context.startActivity(intent);
                } else if (position == fragment.checkUpdateRow) {
                    Activity activity = fragment.getParentActivity();
                    // Without an attached activity there is no context for the update manager, so
                    // no check is made.
                    if (activity == null) {
                        return;
                    }
                    // An available update opens the update dialog; a failed query says the app is
                    // up to date.
                    AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
                    Task appUpdateInfo = appUpdateManager.getAppUpdateInfo();
                    // The success listener is kind 23, which casts c to MainActivity, so the
                    // parent activity here must be a MainActivity.
                    appUpdateInfo.addOnSuccessListener(new ScreenListeners(activity, appUpdateManager, 23));
                    appUpdateInfo.addOnFailureListener(new UpdateCheckListener(fragment));
                } else if (position == fragment.aboutRow) {
                    // The about dialog (22) of the main activity's dialog panel.
                    CallbackDispatcher.getInstance().dispatch(CallbackDispatcher.REQUEST_CODE_9, 22, null);
                }
                return;
            }
        }
    }

    /**
     * Kind 26: the answer of the user check by device id for the referral panel. An unknown user
     * gets a new record; a record without a referral code has one made; otherwise its invite count
     * is shown.
     */
    @Override
    public final void onResult(RouteRecord routeRecord) {
        ReferralPanel panel = (ReferralPanel) this.c;
        String userId = (String) this.d_3;
        if (routeRecord == null) {
            ReferralPanel.sendRequest(userId, null);
        } else if (TextUtils.isEmpty(routeRecord.address)) {
            // An existing record with an empty address is sent again under its own name, together
            // with the record.
            ReferralPanel.sendRequest(routeRecord.name, routeRecord);
        } else {
            // The count text is set through a task posted to the UI thread.
            UiUtils.runOnUIThread(new InvitesTextTask(panel, routeRecord, 1));
        }
    }

    /**
     * Kind 23: the update check of the main activity. An available update opens the update
     * dialog (type 0), whose button starts the update.
     */
    @Override
    public final void onSuccess(Object result) {
        MainActivity activity = (MainActivity) this.c;
        AppUpdateInfo info = (AppUpdateInfo) result;
        // A null info, any other availability or a missing mainMenu shows nothing.
        if (info != null && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && activity.mainMenu != null) {
            activity.mainMenu.showDialog(0, activity, null);
        }
    }

    /**
     * Kind 24: the manage-space screen's clear button. The app data is deleted (the files the
     * delete keeps stay) and the size line shows what is left.
     */
    @Override
    public final void onFinished() {
        ManageActivity activity = (ManageActivity) this.c;
        TextView storageText = (TextView) this.d_3;
        // A call made while a clear is in progress returns at once. The flag is cleared again once
        // the size line is set.
        if (activity.clearRequested) {
            return;
        }
        activity.clearRequested = true;
        File dataDir = ManageActivity.getAppDataDir();
        ManageActivity.deleteRecursively(dataDir);
        String size = UiUtils.formatSize(ManageActivity.directorySize(dataDir.getAbsoluteFile()));
        // ClearDataHelper is a format string whose placeholder takes the formatted size.
        storageText.setText(String.format(StringLocalizer.getInstance().getString2(R.string.ClearDataHelper, "ClearDataHelper"), size));
        activity.clearRequested = false;
    }
}
