/*
 * Offers to clear the app's local data. It measures the app data directory, puts the formatted
 * size into a localized message, and gives the Clear button a listener that receives this activity
 * and the message view. directorySize and deleteRecursively are static helpers over java.io.File,
 * and getAppDataDir supplies the directory measured here. Window and system-bar styling follow the
 * day or night theme.
 */
package com.alrito.ui;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.ui.ScreenListeners;

import com.alrito.connection.core.ApplicationLoader;
import com.v2ray.ang.R;

import app.layout.AppUtils;

import app.ui.GradientButton;

import java.io.File;
import java.util.Stack;

import app.theme.Theme;

import app.ui3.BaseFrameView;

import app.core.StringLocalizer;
import app.core.UiUtils;

public class ManageActivity extends Activity {
    public static final int NO_FLAGS = 0;
    public boolean clearRequested;

    /**
     * Walks the tree iteratively with a stack instead of recursion, summing only regular file
     * lengths. For example, a directory holding a 4 KB file and a subdirectory with a 6 KB file
     * returns 10240.
     */
    public static long directorySize(File dir) {
        long totalSize = 0;
        try {
            Stack<File> stack = new Stack<>();
            stack.push(dir);

            while (!stack.isEmpty()) {
                File current = stack.pop();
                File[] files = current.listFiles();
                // listFiles returns null for a plain file or an unreadable directory, and both are
                // skipped.
                if (files == null || files.length == 0) continue;
                for (File file : files) {
                    if (file.isDirectory()) stack.push(file);
                    else totalSize += file.length();
                }
            }
        } catch (Exception e) {
        }
        return totalSize;
    }

    /**
     * Deletes depth-first, children before their directory, and returns false at the first item
     * that fails to delete.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] list = file.list();
            if (list != null) {
                for (String entry : list) {
                    // These four names are kept at every depth. A directory that still holds one
                    // of them is not empty, so its own delete fails and the call returns false.
                    if (TextUtils.equals(entry, "dela_v2.dat") || TextUtils.equals(entry, "dela_v3.dat") || TextUtils.equals(entry, "config.cfg") || TextUtils.equals(entry, "premium.dblt")) {
                        continue;
                    }

                    boolean deleted = deleteRecursively(new File(file, entry));
                    if (!deleted) return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Falls back to a fixed path when reading the application info throws.
     */
    public static File getAppDataDir() {
        try {
            ApplicationInfo appInfo = ApplicationLoader.appContext.getApplicationInfo();
            return new File(appInfo.dataDir);
        } catch (Exception e) {
            e.fillInStackTrace();
            return new File("/data/data/com.alrito.pro");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ApplicationLoader.initConnectivity();

        UiUtils.setupActivity(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.AppTheme);
        try {
            Window window = getWindow();
            int barColor = 0;
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Theme.dayTheme) {
                barColor = Build.VERSION.SDK_INT < 26 ? 0xffacacac : 0xfffafafa;
            } else {
                barColor = 0xff373737;
            }

            window.setNavigationBarColor(barColor);
        } catch (Exception ignored) {
        }

        super.onCreate(savedInstanceState);

        BaseFrameView root = new BaseFrameView(this);

        // The light status and navigation flags are set on the root view from API 26 up, where the
        // light navigation-bar flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int flags = root.getSystemUiVisibility();

            if (Theme.dayTheme) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }

            try {
                getWindow().setNavigationBarColor(Theme.dayTheme ? 0xfffafafa : 0xff373737);
            } catch (Exception ignored) {
            }
            root.setSystemUiVisibility(flags);

        }

        setContentView(root);

        UiUtils.setLightStatusBar(getWindow(), Theme.dayTheme);
        if (Build.VERSION.SDK_INT >= 26) {
            UiUtils.setLightNavigationBar(getWindow(), Theme.dayTheme);
        }

        ImageView logo = new ImageView(this);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setImageResource(Theme.dayTheme ? com.alrito.pro.R.drawable.logo_w : com.alrito.pro.R.drawable.logo);
        root.addView(logo, AppUtils.createMarginParams(130, 130, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 40, 0, 0));

        TextView storageText = new TextView(this);
        // The size is computed synchronously during onCreate, so the whole data directory is
        // walked before the screen appears.
        String sizeRaw = UiUtils.formatSize(ManageActivity.directorySize(ManageActivity.getAppDataDir().getAbsoluteFile()));
        // The localized ClearDataHelper text is the format pattern, and the formatted size fills
        // its placeholder.
        String message = String.format(StringLocalizer.getInstance().getString2(com.alrito.pro.R.string.ClearDataHelper, "ClearDataHelper"), sizeRaw);
        storageText.setText(message);
        storageText.setGravity(Gravity.CENTER);
        storageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        storageText.setTextColor(Theme.getColor("intro_text"));
        root.addView(storageText, AppUtils.createMarginParams(-2, -2, Gravity.CENTER, 20, 80, 20, 0));

        GradientButton clearButton = new GradientButton(this);
        clearButton.setText(StringLocalizer.getInstance().getString2(com.alrito.pro.R.string.Clear, "Clear"));
        root.addView(clearButton, AppUtils.createMarginParams(250, 44, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 40));

        // The listener is given the message view along with this activity.
        clearButton.setOnClick(new ScreenListeners(this, storageText, 24));
    }
}
