/*
 * Builds a premium screen with a title, an invite-count label and a scrolling column that holds a
 * header and four plan cells, each placed below the status bar by a custom onLayout. At
 * construction it decrypts the stored AppConfig.userConfig to pick which cell starts highlighted,
 * and it registers itself with CallbackDispatcher under REQUEST_CODE_4. onResult later receives a
 * RouteRecord, builds the referral link, posts an InviteCountUpdater and moves the highlight to
 * the record's level. storeUserInfo works the other way: it fills a record with the uid and a
 * fresh random id, encrypts it, saves it as userConfig and starts an async user check. Both paths
 * pass this view to an InviteCountUpdater posted with zero delay.
 */
package com.alrito.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ads.CallbackSelector;
import app.ads.InviteCountUpdater;
import app.callbacks.ActionDispatcher;
import app.core.AppConfig;
import app.core.RouteRecord;
import app.core.StringLocalizer;
import app.core.CallbackDispatcher;
import app.core.IdCallback;
import app.core.UiUtils;
import app.core.AppConfigManager;
import app.core.UserCheckCallback;
import app.theme.Theme;
import app.ui.widget.PremiumHeaderView;
import app.layout.AppUtils;
import app.ui2.InviteButton;

import com.alrito.vpn.ConnectionsManager;
import com.alrito.vpn.NativeBuffer;
import com.google.firebase.messaging.FirebaseMessaging;

public class PremiumView extends FrameLayout implements IdCallback {
    public static final int NONE = 0;
    public TextView titleView;
    public TextView inviteCountView;
    public FrameLayout contentLayout;
    public ScrollView plansScroll;
    public LinearLayout plansLayout;
    /**
     * Four cells indexed by plan level 0 to 3, created in the constructor; onResult still checks
     * the array and each entry for null before use.
     */
    public InviteButton[] planCells;
    /**
     * Null until onResult or storeUserInfo builds it from a record's address.
     */
    public String referralLink;

    /**
     * A null drawer is ignored, so callers without a drawer may pass null.
     */
    public void setDrawer(DrawerLayout drawer) {
        // Lock the drawer closed
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public PremiumView(@NonNull Context context) {
        super(context);

        // Request the FCM token unless running on an emulator
        try {
            // Any Throwable here, such as an uninitialised Firebase app or an unexpected Build
            // value, is swallowed, so the view is still built without a token request.
            if (!isEmulator()) {
                FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                messaging.getToken().addOnCompleteListener(CallbackSelector.tokenListener);
            }
        } catch (Throwable ignored) {}

        // Registering under REQUEST_CODE_4 puts this view in the dispatcher's map under that key,
        // so a later registration for the same event would replace it.
        CallbackDispatcher.getInstance().register(CallbackDispatcher.REQUEST_CODE_4, this);

        // The title, count label and scroll view get fixed positions that include the status bar
        // inset; any other child falls back to ordinary FrameLayout gravity placement.
        contentLayout = new FrameLayout(context) {
            @Override
            public void onLayout(boolean changed, int l, int t, int r, int b) {
                int childCount = getChildCount();
                int insetTop = UiUtils.statusBarHeight;
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child == titleView) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                        int childWidth = child.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();
                        int x = UiUtils.dp(20);
                        // Centres the title vertically in a 56dp band: if dp(56) is 112px and the
                        // title is 64px tall, y = (112 - 64) / 2 = 24, then insetTop is added.
                        int y = (UiUtils.dp(56) - childHeight) / 2;
                        int cl = lp.leftMargin + x;
                        int ct = lp.topMargin + y + insetTop;
                        child.layout(cl, ct, cl + childWidth, ct - lp.topMargin + childHeight);
                    } else if (child == inviteCountView) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                        int childWidth = child.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();
                        // Right-aligns the label with a 20dp end gap: in a 1080px-wide frame, with
                        // a 200px label and dp(20) = 40, x = 1080 - 200 - 40 = 840.
                        int x = (r - l) - childWidth - UiUtils.dp(20);
                        int y = (UiUtils.dp(56) - childHeight) / 2;
                        int cl = lp.leftMargin + x;
                        // The extra 5dp places the count slightly lower than the title inside the
                        // same 56dp band.
                        int ct = lp.topMargin + y + UiUtils.dp(5) + insetTop;
                        child.layout(cl, ct, cl + childWidth, ct - lp.topMargin + childHeight);
                    } else if (child == plansScroll) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                        // The plan list starts 61dp below the status bar, which is the 56dp title
                        // band plus a 5dp gap.
                        int topPosition = UiUtils.dp(61) + insetTop;
                        int cl = lp.leftMargin;
                        int ct = topPosition + lp.topMargin;
                        child.layout(cl, ct, cl + child.getMeasuredWidth(), child.getMeasuredHeight());
                    } else {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                        int childWidth = child.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();
                        int cl, ct;
                        int gravity = lp.gravity;
                        // -1 is FrameLayout's unspecified gravity, which is treated here as
                        // top-left.
                        if (gravity == -1) gravity = Gravity.TOP | Gravity.LEFT;
                        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK & Gravity.HORIZONTAL_GRAVITY_MASK) {
                            default:
                                cl = lp.leftMargin;
                                break;
                            case Gravity.CENTER_HORIZONTAL:
                                cl = (r - l - childWidth) / 2 + lp.leftMargin - lp.rightMargin;
                                break;
                            case Gravity.RIGHT:
                                cl = (r - l) - childWidth - lp.rightMargin;
                                break;
                        }
                        switch (verticalGravity) {
                            default:
                                ct = lp.topMargin;
                                break;
                            case Gravity.CENTER_VERTICAL:
                                ct = (b - t - childHeight) / 2 + lp.topMargin - lp.bottomMargin;
                                break;
                            case Gravity.BOTTOM:
                                ct = (b - t) - childHeight - lp.bottomMargin;
                                break;
                        }
                        child.layout(cl, ct, cl + childWidth, ct + childHeight);
                    }
                }
            }
        };

        addView(contentLayout, AppUtils.createFrameSize(-1, -1.0f));

        // "Premium" title at top
        titleView = new TextView(context);
        titleView.setTypeface(UiUtils.loadPacificoFont());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0f);
        titleView.setTextColor(Theme.getColor("premium_title"));
        androidx.activity.LocalizedText.setText("Premium", 2131820633, titleView);
        contentLayout.addView(titleView, AppUtils.createFrame(-2, -2, Gravity.LEFT));

        // "Total invites: x"
        inviteCountView = new TextView(context);
        inviteCountView.setTypeface(UiUtils.getTypeface());
        inviteCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        inviteCountView.setTextColor(Theme.getColor("premium_title"));
        // The count starts at 0 until a REQUEST_CODE_4 dispatch or storeUserInfo posts an
        // InviteCountUpdater.
        inviteCountView.setText(String.format(StringLocalizer.getInstance().getString2(2131820673, "TotalInvites"), 0));
        contentLayout.addView(inviteCountView, AppUtils.createFrame(-2, -2, Gravity.RIGHT));

        // ScrollView for plan cells
        plansScroll = new ScrollView(context);
        plansScroll.setVerticalScrollBarEnabled(false);
        contentLayout.addView(plansScroll, AppUtils.createFrameSize(-1, -1.0f));

        // Vertical linear layout inside scroll for Header + 4 plans
        plansLayout = new LinearLayout(context);
        plansLayout.setOrientation(LinearLayout.VERTICAL);
        plansScroll.addView(plansLayout, AppUtils.createMarginParams(-1, -1.0f,
                Gravity.LEFT | Gravity.TOP, 20.0f, 0.0f, 20.0f, 0.0f));

        // 1. Header
        PremiumHeaderView headerView = new PremiumHeaderView(context);
        plansLayout.addView(headerView, AppUtils.createLinear(-1, -2, Gravity.LEFT | Gravity.TOP));

        // Parse stored user config to get the active plan level
        int selectedPlan = 0; // 0=tier1 (1month), 1=tier2 (3months), 2=tier3 (6months), 3=tier4 (1year)

        if (!TextUtils.isEmpty(AppConfig.userConfig)) {
            byte[] userConfig = Base64.decode(AppConfig.userConfig, Base64.DEFAULT);
            try {
                // native_decrypt receives only the native address, and the result is read back
                // through a fresh wrapper over that same address.
                NativeBuffer buffer = new NativeBuffer(userConfig.length);
                buffer.writeBytes(userConfig);
                ConnectionsManager.native_decrypt(buffer.address);
                NativeBuffer decryptedBuffer = NativeBuffer.wrap(buffer.address);
                // The first int32 read from the decrypted buffer is handed to fromBuffer as the
                // constructor id.
                RouteRecord decrypted = RouteRecord.fromBuffer(decryptedBuffer, decryptedBuffer.readInt());
                // Map plan level to selected tier
                switch (decrypted.routeId) {
                    case 0:
                        selectedPlan = 0;
                        break;
                    case 1:
                        selectedPlan = 1;
                        break;
                    case 2:
                        selectedPlan = 2;
                        break;
                    default:
                        if (decrypted.routeId >= 3) {
                            selectedPlan = 3;
                        }
                        break;
                }
            } catch (Exception ignored) {}
        }

        // 2. 4 plan cells
        planCells = new InviteButton[4];
        for (int i = 0; i < 4; i++) {
            // Index i matches plan level i, so the order of the four cells must match the
            // routeId mapping used here and in onResult.
            planCells[i] = new InviteButton(context, UiUtils.displaySize.x);
            planCells[i].setOnClick(new ActionDispatcher(this, context));

            // Only the cell whose index equals selectedPlan starts active; because selectedPlan is
            // always 0 to 3, exactly one of the four cells starts highlighted.
            if (i == 0) {
                planCells[i].setLabels(
                    UiUtils.replaceTags("//1//Month", false),
                    UiUtils.replaceTags("**     9.99$**\n//1//invite", true),
                    i == selectedPlan
                );
            } else if (i == 1) {
                planCells[i].setLabels(
                    UiUtils.replaceTags("//3//Month", false),
                    UiUtils.replaceTags("**     19.99$**\n//2//invite", true),
                    i == selectedPlan
                );
            } else if (i == 2) {
                planCells[i].setLabels(
                    UiUtils.replaceTags("//6//Month", false),
                    UiUtils.replaceTags("**     35.99$**\n//3//invite", true),
                    i == selectedPlan
                );
            } else if (i == 3) {
                planCells[i].setLabels(
                    UiUtils.replaceTags("//12//Month", false),
                    UiUtils.replaceTags("**     59.99$**\n//5//invite", true),
                    i == selectedPlan
                );
            }

            // Cells are 57 units tall on screens with a density below 2.8 and 50 otherwise; the
            // first cell gets a top margin of 20 and the others 18.
            plansLayout.addView(planCells[i],
                    AppUtils.createLinearWithMargins(-1, UiUtils.density < 2.8f ? 57 : 50,
                            Gravity.LEFT | Gravity.TOP, 0, i == 0 ? 20 : 18, 0, 0));
        }
    }

    /**
     * Returns true as soon as any Build field matches one of the listed virtual-device markers,
     * checked in three groups; a device that matches none of them returns false.
     */
    public static boolean isEmulator() {
        String BOARD = Build.BOARD;
        if (BOARD.toLowerCase().contains("nox")) {
            return true;
        } else if (Build.BOOTLOADER.toLowerCase().contains("nox") || Build.FINGERPRINT.startsWith("generic") || Build.MODEL.toLowerCase().contains("google_sdk") || Build.MODEL.toLowerCase().contains("droid4x") || Build.MODEL.toLowerCase().contains("emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.toLowerCase().contains("genymotion") || Build.HARDWARE.toLowerCase().contains("goldfish") || Build.HARDWARE.toLowerCase().contains("vbox86") || Build.HARDWARE.toLowerCase().contains("android_x86") || Build.HARDWARE.toLowerCase().contains("nox") || Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk_x86") || Build.PRODUCT.equals("vbox86p") || Build.PRODUCT.toLowerCase().contains("nox") || Build.SERIAL.toLowerCase().contains("nox")) {
            return true;
        } else if ((Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT)) {
            return true;
        }
        return false;
    }

    @Override
    public void onResult(int id, Object... args) {
        // Only REQUEST_CODE_4 is handled; any other id returns with no effect.
        if (id == CallbackDispatcher.REQUEST_CODE_4) {
            // args[0] must be a RouteRecord or null, otherwise the cast throws.
            RouteRecord res = (RouteRecord) args[0];
            if (res == null) {
                return;
            }
            // A null or empty address stops here, so no referral link, count update or highlight
            // change takes place.
            if (!TextUtils.isEmpty(res.address)) {
                referralLink = "https://play.google.com/store/apps/details?id=com.alrito.pro&referrer=" + res.address;
                UiUtils.postDelayed(new InviteCountUpdater(this,res,0), 0);
                // Only a positive level changes the highlighted cell
                if (res.routeId > 0) {
                    // Level 1 maps to cell 1, level 2 to cell 2, and any higher level to cell 3;
                    // for example, level 7 highlights the fourth cell.
                    final int selectedPlan = res.routeId == 1 ? 1 : (res.routeId == 2 ? 2 : 3);
                    if (planCells != null && planCells.length > 0) {
                        for (int i = 0; i < planCells.length; i++) {
                            if (planCells[i] != null) {
                                // Every non-null cell is set, so the previously highlighted cell
                                // is cleared in the same pass.
                                planCells[i].setActiveCell(i == selectedPlan);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The passed record is changed in place: its name becomes uid and its address is replaced with
     * a new random id. A null record is replaced with a new one first.
     */
    public final void storeUserInfo(String uid, RouteRecord res) {
        RouteRecord encryptedRequest = res;
        if (encryptedRequest == null) {
            encryptedRequest = new RouteRecord();
        }
        encryptedRequest.name = uid;
        encryptedRequest.address = AppConfigManager.generateRandomId();
        try {
            // The native buffer is allocated at the record's own reported size and then filled by
            // write.
            NativeBuffer requestData = new NativeBuffer(encryptedRequest.size());
            encryptedRequest.write(requestData);
            // The encrypted record overwrites AppConfig.userConfig and is saved; this is the value
            // the constructor decrypts the next time the view is built.
            AppConfig.userConfig = ConnectionsManager.native_encrypt(requestData.address, false);
            AppConfig.savePreferences();
            // Uses the newly generated address, not any address the record held before.
            referralLink = "https://play.google.com/store/apps/details?id=com.alrito.pro&referrer=" + encryptedRequest.address;
            // Mode 2 is passed to InviteCountUpdater here, while onResult passes 0.
            UiUtils.postDelayed(new InviteCountUpdater(this,encryptedRequest, 2),0);
            AppConfigManager configManager = AppConfigManager.getInstance();
            UserCheckCallback parser = new UserCheckCallback(configManager, null, uid, encryptedRequest);
            // Any exception in this block is swallowed, so a failure partway through can leave
            // userConfig saved while the link, the count update or the user check never happens.
            AppConfigManager.checkUserAsync(uid, parser);
        } catch (Exception ignored) {
        }
    }
}
