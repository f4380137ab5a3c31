/*
 * Static one-line wrappers forwarding to platform and ViewPager2 calls: setting a view's
 * transition visibility, setting an allowed capture policy on an audio attributes builder, and
 * saving styleable attribute data with both default style values passed as 0.
 */
package androidx.transition;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioAttributes;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public abstract class a_2 {
    public static void i(int visibility, View view) {
        view.setTransitionVisibility(visibility);
    }

    public static void j(AudioAttributes.Builder builder, int capturePolicy) {
        builder.setAllowedCapturePolicy(capturePolicy);
    }

    public static void v(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, 0, 0);
    }
}
