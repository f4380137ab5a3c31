package app.ui3;

/**
 * Scroll listener type accepted by TimeWheelPicker.setOnScrollListener, which ignores it.
 */
public interface OnScrollListener {
}
