package app.ui3;

/**
 * Formatter type accepted by TimeWheelPicker.setFormatter; setting one only rebuilds the wheel.
 */
public interface Formatter {
}
