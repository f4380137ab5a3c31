/*
 * Exposes a ColorDrawable's alpha as an android.util.Property. get boxes the current alpha as an
 * Integer, and set unboxes one and applies it.
 */
package app.ui3;

import android.graphics.drawable.ColorDrawable;
import android.util.Property;

public final class AlphaProperty extends Property {
  public AlphaProperty(Class cl, String str) {
    super(cl, str);
  }

  @Override
  public Object get(Object obj) {
    return ((ColorDrawable) obj).getAlpha();
  }

  @Override
  public void set(Object obj, Object obj2) {
    int intValue = ((Integer) obj2).intValue();
    ((ColorDrawable) obj).setAlpha(intValue);
  }
}
