/*
 * Routes callbacks from a SpinnerDialog's controls back into that dialog, choosing behaviour by
 * the integer type given at construction. onAction always hides the dialog. onClick also hides it
 * for every type except 1. Type 1 instead cross-fades the dialog's container out and its
 * problemPanel in. That fade replaces mainAnimator and hands cleanup to AnimationEndListener type
 * 0, which makes problemPanel the new container once the animation ends.
 */
package app.theme;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import app.core.UiUtils;
import app.ui3.Callback;
import app.ui3.ClickListener;
import app.ui3.CubicBezierInterpolator;

public final class ActionRunnable implements ActionCallback, ClickCallback, Callback, ClickListener {

    /**
     * Selects the onClick branch: 1 starts the fade to the problem panel, and any other value
     * hides the dialog.
     */
    public final int type;
    
    public final SpinnerDialog fragment;

    public ActionRunnable(SpinnerDialog spinnerDialog, int i) {
        this.type = i;
        this.fragment = spinnerDialog;
    }

    @Override // app.theme.ActionCallback, app.ui3.Callback
    public void onAction() {
        SpinnerDialog spinnerDialog = this.fragment;
        spinnerDialog.hide();
    }

    @Override // app.theme.ClickCallback
    public void onClick() {
        SpinnerDialog storeDialog = this.fragment;
        switch (this.type) {
            case 1:
                AnimatorSet animatorSet = storeDialog.mainAnimator;
                // A running set is cancelled first so that two AnimatorSets never write alpha and
                // translation on the same views at once.
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
                storeDialog.dialogType = 4;
                // A hardware layer is used for the duration of the fade; listener type 0
                // resets it when the animation ends.
                storeDialog.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                storeDialog.problemPanel.setVisibility(View.VISIBLE);
                storeDialog.mainAnimator = new AnimatorSet();
                // The container fades to 0 while moving up 60dp, and the problem panel fades from
                // 0 to 1 while rising from 60dp below into place. Both views therefore cover the
                // same distance over the same 700 ms.
                storeDialog.mainAnimator.playTogether(ObjectAnimator.ofFloat(storeDialog.container, View.ALPHA, 1.0f, 0.0f), ObjectAnimator.ofFloat(storeDialog.container, View.TRANSLATION_Y, 0.0f, -UiUtils.dp(60.0f)), ObjectAnimator.ofFloat(storeDialog.problemPanel, View.ALPHA, 0.0f, 1.0f), ObjectAnimator.ofFloat(storeDialog.problemPanel, View.TRANSLATION_Y, UiUtils.dp(60.0f), 0.0f));
                storeDialog.mainAnimator.setInterpolator(CubicBezierInterpolator.DEFAULT);
                storeDialog.mainAnimator.setDuration(700L);
                storeDialog.mainAnimator.addListener(new AnimationEndListener(storeDialog, 0));
                storeDialog.mainAnimator.start();
                storeDialog.invalidate();
                return;
            case 2:
                storeDialog.hide();
                return;
            default:
                storeDialog.hide();
                return;
        }
    }
}
