/*
 * Runs one of several UI and session actions chosen by kind, on a target whose type must match
 * that branch's cast. Kind 3 builds the list of user apps for the app manager screen and posts a
 * kind 2 task wrapping itself, which refreshes the rows. Kinds 6, 7 and the default form polling
 * loops: each updates its view and reposts the same instance every 500 ms while the view's flag
 * stays set. Kind 0 moves a listener from state 2 to 3 and reports this to its owning session.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.pro.R;
import com.alrito.ui.AppManagerActivity;
import com.alrito.ui.LoadingActivity;
import com.alrito.vpn.ExcludeApp;
import com.v2ray.ang.util.Utils;

import app.theme.CheckListener;
import app.theme.DialogBackground;
import app.theme.MessageDialog;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.ui.LoadingRetryListener;
import app.ui.MainScreen;
import app.ui3.AddTimeView;
import app.ui3.DurationView;
import app.ui3.TimerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class StateTask implements Runnable {

    /**
     * Selects the branch in run; every kind above 7 falls to the default, which expects a
     * DurationView.
     */
    public final int kind;
    public final Object target;

    public StateTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ManagementListener listener = (ManagementListener) target;
                // Only state 2 advances, and it is set to 3 before notifying, so running this task
                // again does nothing.
                if (listener.state == 2) {
                    listener.state = 3;
                    if (listener.subState == 2) {
                        listener.subState = 3;
                    }
                    ManagementSession session = (ManagementSession) listener.owner;
                    session.onStatusChanged(listener.statusCode());
                }
                break;
            case 1:
                ManagementSession ms = (ManagementSession) target;
                // Sets the session's proxy to the local host at port 9050, then registers its
                // state listener.
                ms.setProxy("127.0.0.1", 3, Integer.toString(9050), false);
                CheckListener.getInstance().addListener(ms.stateListener);
                break;
            case 2:
                ((AppManagerActivity) ((StateTask) target).target).updateRows(true);
                break;
            case 3:
                AppManagerActivity act = ((AppManagerActivity) target);
                Context context = ApplicationLoader.appContext;
                ArrayList<ExcludeApp> res;
                // Without an app context the list stays null, so the block below is skipped and no
                // row refresh is posted.
                if (context == null) {
                    res = null;
                } else {
                    Set<String> proxyList = Utils.INSTANCE.getAppsProxyList();
                    ArrayList<String> proxyNames = new ArrayList<>();
                    // A null proxy list is treated as empty, so every app starts out allowed.
                    if (proxyList != null) {
                        proxyNames.addAll(proxyList);
                    }
                    res = new ArrayList<>();
                    PackageManager pm = context.getPackageManager();
                    List<ApplicationInfo> appInfo = pm.getInstalledApplications(0);
                    for (ApplicationInfo info : appInfo) {
                        ExcludeApp app = new ExcludeApp();
                        // Flag bit 1 is ApplicationInfo.FLAG_SYSTEM, so system packages are
                        // dropped, except Chrome, which is kept and marked non-system.
                        if (info.packageName.equals("com.android.chrome")) {
                            app.setSystemApp(false);
                        } else if ((info.flags & 1) == 1) {
                            continue;
                        }
                        app.setPackageName(info.packageName);
                        try {
                            app.setName(pm.getApplicationLabel(info).toString());
                        } catch (Exception e) {
                            app.setName(info.packageName);
                        }
                        app.setIcon(pm.getApplicationIcon(info));
                        // Excludes the com.alrito.pro package and any entry flagged as a system
                        // app.
                        if (info.packageName.equals("com.alrito.pro") || app.isSystemApp) continue;
                        // An app is marked disallowed when its package name appears in the proxy
                        // list.
                        boolean disAllowed = proxyNames.indexOf(app.packageName) >= 0;
                        app.setDisAllowed(disAllowed);
                        res.add(app);
                    }
                    java.util.Collections.sort(res, new com.google.android.exoplayer2.metadata.mp4.SortOrders(3));
                }

                act.apps = res;
                AppManagerActivity activity = ((AppManagerActivity) target);
                if (activity.apps != null) {
                    // recentApps is created on first use and only appended to, so disallowed apps
                    // are added on top of any entries already there.
                    if (activity.recentApps == null) {
                        activity.recentApps = new ArrayList<>();
                    }
                    for (ExcludeApp e : ((AppManagerActivity) target).apps) {
                        if (e != null && e.disAllow) {
                            ((AppManagerActivity) target).recentApps.add(e);
                        }
                    }
                    // Posted 150 ms later with this task as its target, so the kind 2 branch can
                    // reach the activity through it after both lists are set.
                    UiUtils.postDelayed(new StateTask(this, 2), 150);
                }
                break;
            case 4:
                MainScreen ms2 = (MainScreen) target;
                if (ms2.noticeBar != null) {
                    ms2.noticeBar.anchorTo(-15, ms2.connectButton);
                    ms2.noticeBar.setMessage(StringLocalizer.getInstance().getString2(R.string.ConnectionTest, "ConnectionTest"), 3, true);
                    // Only an inactive bar slides in, from 95 to 65 over 200 ms; an active bar
                    // just gets the new message.
                    if (!ms2.noticeBar.isActive) {
                        ms2.noticeBar.setTranslationY(95);
                        ms2.noticeBar.setShown(true);
                        ms2.noticeBar.animate().translationY(65).setDuration(200).start();
                    }
                }
                break;
            case 5:
                if (!MainScreen.isLocalMode) {
                    LoadingActivity loadingAct = (LoadingActivity) target;
                    MessageDialog md = new MessageDialog(loadingAct, R.style.TransparentDialog);
                    md.isRtl = false;
                    new DialogBackground(Color.BLACK);
                    md.lifecycleOwner = new androidx.lifecycle.ScreenTasks(md, 15);
                    md.titleText = StringLocalizer.getInstance().getString2(R.string.Import, "Import");
                    md.messageText = StringLocalizer.getInstance().getString2(R.string.ImportHelper, "ImportHelper");
                    md.positiveText = StringLocalizer.getInstance().getString2(R.string.OK, "OK");
                    md.positiveListener = new LoadingRetryListener(loadingAct);
                    md.negativeText = StringLocalizer.getInstance().getString2(R.string.Later, "Later");
                    md.negativeListener = null;
                    // Skips showing when the activity is finishing, so no dialog window is
                    // attached to a screen that is going away.
                    if (!loadingAct.isFinishing()) {
                        md.show();
                    }
                }
                break;
            case 6:
                TimerView tv = (TimerView) target;
                tv.updateTime();
                // The same instance reposts itself; once ticking is false, the loop stops after
                // this last update.
                if (tv.ticking) {
                    UiUtils.postDelayed(this, 500);
                }
                break;
            case 7:
                AddTimeView av = (AddTimeView) target;
                av.updateTimer();
                if (av.timerActive) {
                    UiUtils.postDelayed(this, 500);
                }
                break;
            default:
                DurationView dv = (DurationView) target;
                dv.updateDuration();
                if (dv.connected) {
                    UiUtils.postDelayed(this, 500);
                }
        }
    }
}
