/*
 * Drawer listener that unlocks the activity's drawerLayout once a drawer has finished opening, so
 * user gestures work on it again. The other drawer events are ignored.
 */
package app.ui;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alrito.ui.MainActivity;

public final class DrawerOpenListener implements DrawerLayout.DrawerListener {

    public final MainActivity activity;
    public DrawerOpenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override public void onDrawerClosed(View v)                        {}
    @Override public void onDrawerSlide(View v, float slt)              {}
    @Override public void onDrawerStateChanged(int state)               {}
}
