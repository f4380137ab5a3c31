/*
 * Asks the user to let another app control this app's VPN and, once OK is pressed, hands that
 * app's package to the VPN service, whose binder adds it to the allowed_apps set. onCreate
 * resolves the package and builds the dialog. onResume binds the service with action START_SERVICE
 * and onPause unbinds it, so the binding lasts only while the activity is in the foreground.
 * Ticking the checkbox enables OK, and onClick then reports the choice as the activity result and
 * finishes.
 */
package com.alrito.connection.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrito.connection.core.AppVPNService;
import com.alrito.connection.core.OpenVPNServiceInternal;

import app.core.UiUtils;
import app.ipc.ConfirmDialogShowListener;
import app.util.NetworkMonitor;
import model.VpnServiceConnection;

/**
 * Asks whether another app (extra android.intent.extra.PACKAGE_NAME) may start the VPN through
 * this one. OK stays disabled until the user ticks that they trust the app; OK then adds the
 * app to the allowed apps of the VPN service.
 */
public final class ConfirmDialog extends Activity implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public AlertDialog alertDialog;
    public Button positiveButton;
    public String packageName;
    public OpenVPNServiceInternal service;
    public final VpnServiceConnection connection = new VpnServiceConnection(this, 5);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read first. getCallingPackage is non-null only when the caller used
        // startActivityForResult. If neither gives a package there is nothing to ask about, so the
        // activity ends at once.
        packageName = getIntent().getStringExtra("android.intent.extra.PACKAGE_NAME");
        if (packageName == null) {
            packageName = getCallingPackage();
        }
        if (packageName == null) {
            finish();
            return;
        }

        CharSequence appName = packageName;
        PackageManager packageManager = getPackageManager();
        try {
            // If the package is not installed, the lookup fails and the title and message show the
            // raw package name instead of the label.
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            appName = info.loadLabel(packageManager);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = UiUtils.dp(20);
        layout.setPadding(padding, padding, padding, 0);
        TextView message = new TextView(this);
        message.setText(appName + " wants to control the VPN of this app. It will be able to start connections and to see all network traffic. Only allow apps you trust.");
        layout.addView(message);
        CheckBox trust = new CheckBox(this);
        trust.setText("I trust this app");
        trust.setOnCheckedChangeListener(this);
        layout.addView(trust);

        alertDialog = new AlertDialog.Builder(this)
                .setTitle(appName)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
        // Touching outside the dialog does not dismiss it. A back-press cancel goes through the
        // cancel listener, which finishes without setting a result, so the caller sees
        // RESULT_CANCELED.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnShowListener(new ConfirmDialogShowListener(this));
        alertDialog.setOnCancelListener(dialog -> finish());
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, AppVPNService.class);
        intent.setAction(AppVPNService.START_SERVICE);
        // The bind here is paired with the unbind in onPause, so each resume opens exactly one
        // binding.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(connection);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The OK button reference may still be null before the dialog is shown, so a checkbox
        // change at that point is ignored.
        if (positiveButton != null) {
            positiveButton.setEnabled(checked);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                if (service != null) {
                    // This call crosses into the service's own process and throws RemoteException
                    // if that process is gone. It is caught below.
                    service.sendMessage(packageName);
                } else {
                    NetworkMonitor.logError("The VPN service is not connected, " + packageName + " was not allowed");
                }
            } catch (RemoteException e) {
                NetworkMonitor.logException("Allowing " + packageName, e);
            }
            // RESULT_OK is set whenever OK was pressed, even if the service was not connected and
            // the package was only logged.
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
