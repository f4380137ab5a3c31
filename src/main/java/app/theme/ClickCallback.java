/*
 * No-argument callback that RippleButton runs on a release inside its bounds.
 */
package app.theme;

public interface ClickCallback {
	
	public abstract void onClick();
}
