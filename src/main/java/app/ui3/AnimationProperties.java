/*
 * Holds one shared AlphaProperty named "alpha", which handles Integer values.
 */
package app.ui3;

public abstract class AnimationProperties {
    public static final AlphaProperty ALPHA = new AlphaProperty(Integer.class, "alpha");
}
