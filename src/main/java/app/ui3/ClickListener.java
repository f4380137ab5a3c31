/*
 * Marker type with no methods; ContinueButton casts the instance it is given to FinishCallback.
 */
package app.ui3;

public interface ClickListener {
}
