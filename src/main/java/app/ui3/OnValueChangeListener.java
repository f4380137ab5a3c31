package app.ui3;

/**
 * Listener of a TimeWheelPicker's value changes; when the value changes by scrolling, the picker
 * casts it back to the object that carries the panel to give haptic feedback on.
 */
public interface OnValueChangeListener {
}
