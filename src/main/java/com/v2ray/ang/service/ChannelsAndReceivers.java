package com.v2ray.ang.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.service.quicksettings.TileService;

/**
 * The notification channels the app creates at start (API 26) and the registration of its
 * receivers for the engine's broadcasts (API 33), kept apart from the callers for those API levels.
 */
public abstract class ChannelsAndReceivers {

    /** Channel of the VPN service's background notification. */
    public static final String CHANNEL_BACKGROUND = "openvpn_bg";
    /** Channel of connection status changes. */
    public static final String CHANNEL_STATUS = "openvpn_newstat";
    /** Channel of requests that need the user, such as a password. */
    public static final String CHANNEL_USER_REQUEST = "openvpn_userreq";
    /** Channel of the V2Ray engine's foreground service. */
    public static final String CHANNEL_SERVICE = "RAY_NG_M_CH_ID";
    /**
     * Fixed text. The other channels take their names from the caller.
     */
    public static final String CHANNEL_SERVICE_NAME = "V2rayNG Background Service";

    public static NotificationChannel backgroundChannel(String name) {
        // With minimum importance the notification shows no icon in the status bar.
        return new NotificationChannel(CHANNEL_BACKGROUND, name, NotificationManager.IMPORTANCE_MIN);
    }

    public static NotificationChannel statusChannel(String name) {
        // With low importance the notification is shown but makes no sound.
        return new NotificationChannel(CHANNEL_STATUS, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel userRequestChannel(String name) {
        // With high importance the notification makes a sound and can pop up over the screen.
        return new NotificationChannel(CHANNEL_USER_REQUEST, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel serviceChannel() {
        // Created with high importance and lowered by setImportanceNone, which has to run before
        // the channel is registered.
        return new NotificationChannel(CHANNEL_SERVICE, CHANNEL_SERVICE_NAME, NotificationManager.IMPORTANCE_HIGH);
    }

    /** The background and service channels: dark gray light. */
    public static void setDarkGrayLight(NotificationChannel channel) {
        channel.setLightColor(Color.DKGRAY);
    }

    /** The background channel: no light. */
    public static void disableLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    /** The status channel: light on. */
    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    /** The status channel: blue light. */
    public static void setBlueLight(NotificationChannel channel) {
        channel.setLightColor(Color.BLUE);
    }

    /** The user request channel: vibrates. */
    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    /** The user request channel: cyan light. */
    public static void setCyanLight(NotificationChannel channel) {
        channel.setLightColor(Color.CYAN);
    }

    /** The service channel: silent, below the high importance it was created with. */
    public static void setImportanceNone(NotificationChannel channel) {
        // This only takes effect before the channel is passed to createNotificationChannel. After
        // that the user controls the importance.
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
    }

    /** The service channel: private on the lock screen. */
    public static void setPrivateOnLockScreen(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    /**
     * The main screen's receiver of the engine's broadcasts. The broadcasts are limited to the
     * app's package, so the receiver is not exported.
     */
    public static Intent registerScreenReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The three-argument overload with this flag needs API 33. Other apps cannot send to this
        // receiver.
        return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** The quick tile's receiver of the same broadcasts. */
    public static Intent registerTileReceiver(TileService service, BroadcastReceiver receiver, IntentFilter filter) {
        // The same flag as the main screen's receiver, so only the app's own broadcasts reach the
        // tile.
        return service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
