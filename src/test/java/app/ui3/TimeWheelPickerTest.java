package app.ui3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrito.pro.AppHost;
import com.alrito.pro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.core.UiUtils;
import app.theme.SpinnerDialog;

/** The wheels of the free-spin dialog (type 50), as the main activity's dialog panel builds them. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class TimeWheelPickerTest {

    /** Scrolling moves the hour wheel by whole items only, and past either end it wraps round. */
    @Test
    public void wheelStepsByWholeItemsAndWrapsAtItsEnds() {
        SpinnerDialog dialog = openSpinDialog();
        TimeWheelPicker hours = dialog.timePanel.getHoursPicker();
        // The hour wheel spans 1 to 28 and wraps, and value 1 draws "?".
        assertEquals(1, hours.getMinValue());
        assertEquals(28, hours.getMaxValue());
        assertTrue(hours.getWrapSelectorWheel());
        assertEquals(1, hours.getValue());
        assertEquals("?", shown(hours));

        // Less than the gap between two items leaves the value.
        hours.updateValue(-hours.itemGap / 2);
        assertEquals(1, hours.getValue());
        // One item height less half a gap is enough for one step. Negative scrolls move up the
        // range.
        hours.updateValue(-hours.itemHeight + hours.itemGap / 2);
        assertEquals(2, hours.getValue());
        assertEquals("24", shown(hours));

        // Two items back goes below the first value to the last.
        hours.updateValue(2 * hours.itemHeight);
        assertEquals(28, hours.getValue());
        assertEquals("05", shown(hours));
        // One item on from the last value wraps to the first, and the offset returns to its rest
        // position.
        hours.updateValue(-hours.itemHeight);
        assertEquals(1, hours.getValue());
        assertEquals(hours.initialScrollOffset, hours.currentScrollOffset);
    }

    /** A spin stops each wheel on an item of its range, and the time announced is what they show. */
    @Test
    public void spinStopsOnItemsAndAnnouncesTheirLabels() {
        SpinnerDialog dialog = openSpinDialog();
        dialog.animateSpin(false);
        // The wheels turn for 4.5 s; a second later the dialog announces the time won.
        for (int i = 0; i < 100 && !dialog.statusBar.isActive; i++) {
            // 100 rounds of 100 ms allow up to 10 s, room for the 4.5 s spin and the second after
            // it.
            app.frames(dialog, 100);
        }

        TimePickerLayout panel = dialog.timePanel;
        StringBuilder time = new StringBuilder();
        for (TimeWheelPicker wheel : new TimeWheelPicker[]{panel.getHoursPicker(), panel.getMinPicker(), panel.getSecPicker()}) {
            assertTrue(wheel.getValue() >= wheel.getMinValue() && wheel.getValue() <= wheel.getMaxValue());
            // Within 5 dp of rest means each wheel stopped on an item, not between two.
            assertTrue(Math.abs(wheel.currentScrollOffset - wheel.initialScrollOffset) <= UiUtils.dp(5));
            // Builds " +HH:MM:SS" from the three middle labels, the form the status text ends
            // with.
            time.append(time.length() == 0 ? " +" : ":").append(shown(wheel));
        }
        assertTrue(dialog.statusBar.text + " ends with" + time, dialog.statusBar.text.toString().endsWith(time.toString()));
    }

    /**
     * Set by openSpinDialog, so the spin test runs frames on the same host.
     */
    private AppHost app;

    private SpinnerDialog openSpinDialog() {
        app = AppHost.later();
        SpinnerDialog dialog = app.activity.mainMenu;
        // What the add-time button does.
        dialog.showDialog(50, app.activity, null);
        app.frames(dialog, 1000);
        return dialog;
    }

    /** The label the wheel draws in its middle slot, between the two dividers. */
    private static String shown(TimeWheelPicker wheel) {
        // selectorIndices maps each slot to a value, and textCache maps that value to its label.
        return (String) wheel.textCache.get(wheel.selectorIndices[wheel.middleIndex]);
    }
}
