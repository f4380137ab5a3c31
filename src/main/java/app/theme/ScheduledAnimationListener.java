package app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.core.UiUtils;
import app.ui.FreeSpinView;
import app.ui3.TimeWheelPicker;

import java.util.ArrayList;

/**
 * Listens to a spin animation; at start it replaces a "?" first item, at end it settles the wheel
 * and schedules follow-up work.
 */
public final class ScheduledAnimationListener extends AnimatorListenerAdapter {
	
	public final SpinnerDialog spinView;
	public final ArrayList items;
	public final TimeWheelPicker handler;
	public final int[] ids;
	public final int[] extras;
	public final String[] tags;
	public final String[] labels;
	
	public ScheduledAnimationListener(FreeSpinView spinView, ArrayList items, TimeWheelPicker handler, int[] ids, int[] extras, String[] tags, String[] labels) {
		this.spinView = spinView;
		this.items = items;
		this.handler = handler;
		this.ids = ids;
		this.extras = extras;
		this.tags = tags;
		this.labels = labels;
	}
	
	@Override
	public final void onAnimationEnd(Animator animation) {
		// The wheel starts snapping to its nearest item before the delayed task is posted, so that
		// task reads it at rest.
		handler.clearValue();
		UiUtils.postDelayed(new com.ironsource.mediationsdk.FreeSpinPrize(this, handler, ids, extras, tags, labels, 1), 1000L);
	}
	
	@Override
	public final void onAnimationStart(Animator animation) {
		ArrayList items = this.items;
		// Only the first item is checked, so items must be non-empty before the animation starts.
		if ("?".equals(items.get(0))) {
			items.set(0, "00");
		}
	}
}
