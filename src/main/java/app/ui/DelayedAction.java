/*
 * Carries out one of many deferred MainScreen actions, picked by an integer code, so a single
 * Runnable type can be posted with a delay, run on the UI thread or handed to a panel slide. Codes
 * chain into one another: 8 posts 12 after 500 ms, 11 runs 13 on the UI thread, and 15 posts 1
 * after 500 ms. Each branch reads MainScreen fields and static state such as
 * AppConfig.hintViewShown and ApplicationLoader.serviceState when it runs, not when the action is
 * built.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppConfig;
import app.core.AppConfigManager;
import app.core.CallbackDispatcher;
import app.core.RouteRecord;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.DialogBackground;
import app.theme.MessageDialog;
import app.ui3.BaseCountryLayout;
import app.ui2.DrawerHeaderView;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;
import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;
import com.v2ray.ang.util.SpeedtestUtil;

import java.util.ArrayList;

public final class DelayedAction implements Runnable {
    /**
     * Selects the branch in run(); codes that match no case, including 5, 7 and 10, fall to the
     * keyboard-hiding default.
     */
    public final int actionType;
    public final MainScreen fragment;

    /**
     * Takes the screen first and the code second, unlike ListRefreshTask, which also takes a flag
     * between them.
     */
    public DelayedAction(MainScreen mainActivity, int i) {
        this.actionType = i;
        this.fragment = mainActivity;
    }

    @Override
    public final void run() {
        // Only code 15 uses z; it starts true and is cleared unless the service is connected at a
        // connection level below 2.
        boolean z = true;
        switch (this.actionType) {
            case 0:
                // Codes 0 and 3 do the same thing: they publish the current up and down total
                // texts as event 12 through the shared CallbackDispatcher.
                CallbackDispatcher.getInstance().dispatch(12, this.fragment.totalUpText, this.fragment.totalDownText);
                return;
            case 1:
                // The add-time hint appears only when connecting is not allowed, the button is
                // missing or visible (visibility 0 is VISIBLE), no time remains, and a notice bar
                // exists and is not active. Counts 0, 1 and 2 pass the hintViewShown gate, so
                // starting from 0 the hint shows three times before the count reaches 3 and blocks
                // it.
                if (!MainScreen.canConnect() && ((this.fragment.addTimeButton == null || this.fragment.addTimeButton.getVisibility() == 0) && AppConfig.hintViewShown <= 2 && DrawerHeaderView.getTimeExpire() < 1 && this.fragment.noticeBar != null && !this.fragment.noticeBar.isActive)) {
                    if (AppConfig.hintViewShown != 5) {
                        AppConfig.hintViewShown = AppConfig.hintViewShown + 1;
                        // commit() writes synchronously, so the new count is stored before the
                        // hint is shown.
                        ApplicationLoader.appContext.getSharedPreferences("appconfig", Context.MODE_PRIVATE).edit().putInt("hintViewShown", AppConfig.hintViewShown).commit();
                    }
                    this.fragment.noticeBar.anchorTo(2, this.fragment.addTimeButton);
                    this.fragment.noticeBar.show(StringLocalizer.getInstance().getString2(R.string.AddTimeHelper, "AddTimeHelper"), 1);
                    this.fragment.noticeBar.setShown(true);
                    return;
                }
                return;
            case 2:
                MainScreen mainActivity = this.fragment;
                // Code 2 sets connection state 3 before refreshing the status display with both
                // flags cleared.
                mainActivity.setConnectionState(3, true, false);
                this.fragment.updateConnectionStatus(false, false);
                return;
            case 3:
                CallbackDispatcher.getInstance().dispatch(12, this.fragment.totalUpText, this.fragment.totalDownText);
                return;
            case 4:
            case 9:
            case 17:
                // Codes 4, 9 and 17 jump the server list back to its first row; nothing happens if
                // the list panel or its RecyclerView is not built yet.
                if (this.fragment.serverList != null) {
                    RecyclerView listView = this.fragment.serverList.listView;
                    if (listView != null) {
                        listView.scrollToPosition(0);
                        return;
                    }
                    return;
                }
                return;
            case 6:
                // testConnection is called directly, so this action blocks its thread until the
                // test returns; the result string is then posted to another task 200 ms later.
                String testConnection = SpeedtestUtil.INSTANCE.testConnection(ApplicationLoader.appContext, 10806);
                UiUtils.postDelayed(new androidx.browser.trusted.ArgumentTasks(this.fragment, testConnection, 23), 200);
                return;
            case 8:
                // On an emulator, code 8 shows a one-button notice whose dismissal slides the main
                // panel back through DialogDismissListener, and the config refresh below is
                // skipped; with no parent activity it does nothing at all.
                if (ReferralPanel.isEmulator()) {
                    if (this.fragment.getParentActivity() != null) {
                        Activity parentActivity = this.fragment.getParentActivity();
                        MessageDialog messageDialog = new MessageDialog(parentActivity, R.style.TransparentDialog);
                        messageDialog.isRtl = false;
                        new DialogBackground(0xff000000);
                        messageDialog.lifecycleOwner = new androidx.lifecycle.ScreenTasks(messageDialog, 15);
                        messageDialog.titleText = StringLocalizer.getInstance().getString2(com.v2ray.ang.R.string.app_name, "app_name");
                        messageDialog.messageText = StringLocalizer.getInstance().getString2(R.string.EmuError, "EmuError");
                        messageDialog.positiveText = StringLocalizer.getInstance().getString2(R.string.OK, "OK");
                        messageDialog.positiveListener = null;
                        messageDialog.setOnDismissListener(new DialogDismissListener(this.fragment));
                        messageDialog.show();
                        return;
                    }
                    return;
                }
                // Otherwise the config refresh starts now and code 12 runs 500 ms later.
                UiUtils.postDelayed(new DelayedAction(this.fragment, 12), 500);
                AppConfigManager.getInstance();
                AppConfigManager.refreshConfig(true);
                return;
            case 11:
                UiUtils.runOnUIThread(new DelayedAction(this.fragment, 13));
                return;
            case 12:
                ReferralPanel referralPanel = this.fragment.premiumPanel;
                referralPanel.getClass();
                // With a stored user config, the Base64 text is decoded into a native buffer,
                // decrypted in place at its address, and read back from that address as a
                // RouteRecord whose length comes from the leading int. A record with an empty
                // address goes to ReferralPanel.sendRequest; one with an address goes to an
                // InvitesTextTask on the UI thread. A null record or any exception ends the action
                // with nothing else done.
                if (!TextUtils.isEmpty(AppConfig.userConfig)) {
                    byte[] decode = Base64.decode(AppConfig.userConfig, 0);
                    try {
                        NativeBuffer nativeBuffer = new NativeBuffer(decode.length);
                        nativeBuffer.writeBytes(decode);
                        ConnectionsManager.native_decrypt(nativeBuffer.address);
                        NativeBuffer i = NativeBuffer.wrap(nativeBuffer.address);
                        RouteRecord fromBuffer = RouteRecord.fromBuffer(i, i.readInt());
                        if (fromBuffer != null) {
                            if (TextUtils.isEmpty(fromBuffer.address)) {
                                ReferralPanel.sendRequest(fromBuffer.name, fromBuffer);
                                return;
                            } else {
                                UiUtils.runOnUIThread(new InvitesTextTask(referralPanel, fromBuffer, 1));
                                return;
                            }
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                // With no stored config, the user is checked asynchronously with AppConfig.size(),
                // and the answer goes to a listener bound to the referral panel.
                String size = AppConfig.size();
                AppConfigManager.getInstance();
                AppConfigManager.checkUserAsync(size, new androidx.navigation.ui.ScreenListeners(referralPanel, size, 26));
                return;
            case 13:
                if (this.fragment.serverList != null) {
                    this.fragment.serverList.refreshItems();
                    return;
                }
                return;
            case 14:
                this.fragment.resetConnection();
                return;
            case 15:
                String string2;
                // Unless the service is connected or connecting, the connect button text resets to
                // the tap-to-connect prompt.
                if (!(this.fragment.connectButton == null || ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTED || ApplicationLoader.serviceState == ConnectionsManager.STATE_CONNECTING)) {
                    ConnectPanel rowView = this.fragment.connectButton;
                    string2 = StringLocalizer.getInstance().getString2(R.string.TapToConnect, "TapToConnect");
                    rowView.setTexts(string2, "", true);
                }
                MainScreen mainActivity32 = this.fragment;
                // For example, connected at connectionLevel 1 gives updateConnectionStatus(true,
                // true); connected at level 2, or any other service state, gives (false, true).
                if (ApplicationLoader.serviceState != ConnectionsManager.STATE_CONNECTED || MainScreen.connectionLevel >= 2) {
                    z = false;
                }
                mainActivity32.updateConnectionStatus(z, true);
                // The hint check of code 1 follows 500 ms later.
                UiUtils.postDelayed(new DelayedAction(this.fragment, 1), 500);
                return;
            case 16:
                // Code 16 matches ListRefreshTask's search path: it needs a running screen, a
                // lastState other than 0 or 2, and more than one server found, and it checks
                // isStopped again after the search.
                if (!MainScreen.isStopped) {
                    if (!(ApplicationLoader.lastState == 0 || ApplicationLoader.lastState == 2)) {
                        ArrayList searchServers = BaseCountryLayout.searchServers(MainScreen.currentServerKey, !BaseCountryLayout.useFreeFilter, true);
                        if (!(searchServers == null || searchServers.size() <= 1 || MainScreen.isStopped)) {
                            this.fragment.connectRandomServer(searchServers, false, false, false);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 5:
            case 7:
            case 10:
            default:
                // Hides the soft keyboard for the parent activity's focused view, if there is an
                // activity.
                if (this.fragment.getParentActivity() != null) {
                    UiUtils.hideKeyboard(this.fragment.getParentActivity().getCurrentFocus());
                    return;
                }
                return;
        }
    }
}
