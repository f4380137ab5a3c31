package com.alrito.vpn;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the split-tunnelling list: its label, package and icon, whether it is a
 * system app, and whether it is kept out of the VPN (disAllow).
 */
public final class ExcludeApp {

    public String name;
    public String packageName;
    public Drawable icon;
    public boolean isSystemApp;
    /**
     * Set through setDisAllowed; the field and the setter are named differently, so search for
     * both when tracing where an app is kept out of the VPN.
     */
    public boolean disAllow;

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSystemApp(boolean systemApp) {
        this.isSystemApp = systemApp;
    }

    public void setDisAllowed(boolean disAllowed) {
        this.disAllow = disAllowed;
    }
}
