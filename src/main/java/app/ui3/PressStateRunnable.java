/*
 * A single instance is reused: the owner sets phase and kind, then runs or posts it; reset cancels
 * any pending post and clears both pressed flags. Each run changes lowerPressed or upperPressed
 * and redraws only the strip it affects: dividerBottomY to the bottom for the lower area, 0 to
 * dividerTopY for the upper.
 */
package app.ui3;

import android.view.ViewConfiguration;

/**
 * Runs the delayed pressed-state changes for TimeWheelPicker's two touch areas. phase selects the
 * action and kind selects which area.
 */
public final class PressStateRunnable implements Runnable {
    /**
     * phase values; NONE also serves as kind's "no area" value.
     */
    private static final int NONE = 0;
    private static final int PRESSED = 1;
    private static final int PENDING_UNPRESS = 2;
    private static final int LOWER_AREA = 1;
    private static final int UPPER_AREA = 2;
    public final TimeWheelPicker view;

    public int phase;
    public int kind;

    public PressStateRunnable(TimeWheelPicker view) {
        this.view = view;
    }

    public void reset() {
        phase = NONE;
        kind = NONE;
        view.removeCallbacks(this);
        // The lower strip is redrawn only if its flag actually changes.
        if (view.lowerPressed) {
            view.lowerPressed = false;
            view.invalidate(0, view.dividerBottomY, view.getRight(), view.getBottom());
        }
        view.upperPressed = false;
    }

    @Override
    public void run() {
        switch (phase) {
            case NONE:
                return;

            case PRESSED:
                // The upper area returns after its own invalidate, so the closing lower redraw
                // runs only for LOWER_AREA.
                switch (kind) {
                    case LOWER_AREA:
                        view.lowerPressed = true;
                        break;
                    case UPPER_AREA:
                        view.upperPressed = true;
                        view.invalidate(0, 0, view.getRight(), view.dividerTopY);
                        return;
                    default:
                        return;
                }
                break;

            case PENDING_UNPRESS:
                // Toggles the pressed state; turning it on schedules the release
                switch (kind) {
                    case LOWER_AREA:
                        if (!view.lowerPressed) {
                            view.postDelayed(this, ViewConfiguration.getPressedStateDuration());
                        }
                        view.lowerPressed = !view.lowerPressed;
                        break;
                    case UPPER_AREA:
                        if (!view.upperPressed) {
                            view.postDelayed(this, ViewConfiguration.getPressedStateDuration());
                        }
                        view.upperPressed = !view.upperPressed;
                        view.invalidate(0, 0, view.getRight(), view.dividerTopY);
                        return;
                    default:
                        return;
                }
                break;

            default:
                return;
        }

        // Redraw the lower area to show the changed state
        view.invalidate(0, view.dividerBottomY, view.getRight(), view.getBottom());
    }
}
