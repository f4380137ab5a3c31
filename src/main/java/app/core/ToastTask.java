/*
 * Shows a short toast for the activity. Type 0 rejects entering one's own code, and any other type
 * shows the localized Success text. A null activity shows nothing.
 */
package app.core;

import android.app.Activity;
import android.widget.Toast;

import com.alrito.pro.R;

public final class ToastTask implements Runnable {
    public final int type;
    public final Activity activity;

    public ToastTask(Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                Activity activity = this.activity;
                if (activity != null) {
                    Toast.makeText(activity, "Sorry, you can not enter your own code", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            default:
                Activity activity2 = this.activity;
                if (activity2 != null) {
                    Toast.makeText(activity2, StringLocalizer.getInstance().getString2(R.string.Success, "Success"), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
        }
    }
}
