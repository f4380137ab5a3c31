/*
 * Abstract tappable row that draws a centered text line, gradient divider lines and a ripple, and
 * that turns a completed tap into a side-menu action. setWidth must run before drawing, because it
 * creates dividerPaint and ripple. bounds, textPaint and text are not assigned in this class and
 * must be set before the first draw. onTouchEvent records the press in pressedView, and
 * updateRippleState mirrors it into the ripple. On release inside bounds, the item type is read
 * through the click listener and the matching screen, dialog or state change is started on the
 * main activity.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextPaint;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.core.AppConfig;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.BaseMenuLayout;
import app.theme.ItemClickListener;
import app.theme.DrawerMenuItem;
import app.theme.NativeRequestCallback;
import app.theme.SpinnerDialog;
import app.theme.Theme;
import app.ui.FaqFragment;
import app.ui.MainActivityCallback;
import app.ui.SettingsFragment;

import com.alrito.pro.R;
import com.alrito.ui.MainActivity;
import com.alrito.vpn.ConnectionsManager;

public abstract class SelectableRowView extends FrameLayout {
  /**
   * The hit area for releases. onDraw resets it to the full view size when no icon is shown.
   */
  public RectF bounds;
  public OnCellClickListener clickListener;
  public int width;
  public Paint dividerPaint;
  /**
   * Non-null only while a press is active. It drives the ripple's pressed state.
   */
  public SelectableRowView pressedView;
  public RippleDrawable ripple;
  public TextPaint textPaint;
  public String text;
  public boolean gradientEnabled;
  public boolean withIcon;
  public boolean showDivider;

  /**
   * onCreateDrawableState(1) reserves one extra slot at the end, which is filled with
   * state_pressed.
   */
  private int[] getDrawableStateForSelector() {
    int[] state = onCreateDrawableState(1);
    state[state.length - 1] = android.R.attr.state_pressed;
    return state;
  }

  /**
   * On press the ripple gets the pressed state and is redrawn. On release it gets the empty state
   * set.
   */
  public final void updateRippleState() {
    if (ripple != null && ripple.isStateful()) {
      if (pressedView != null) {
        ripple.setState(getDrawableStateForSelector());
        invalidateDrawable(ripple);
      } else {
        ripple.setState(StateSet.NOTHING);
      }
    }
  }

  /**
   * Only the ripple's own rectangle is redrawn when the ripple changes. Other drawables use the
   * normal path.
   */
  @Override
  public final void invalidateDrawable(Drawable drawable) {
    if (drawable == ripple) {
      invalidate(drawable.getBounds());
    } else {
      super.invalidateDrawable(drawable);
    }
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (showDivider) {
      canvas.drawLine(0.0f, 1.0f, getMeasuredWidth(), 1.0f, dividerPaint);
    }

    TextPaint paint = textPaint;
    String text = this.text;
    int textWidth = (int) Math.ceil(paint.measureText(text));
    // Half the text height minus descent centers the glyph box on the middle line. With ascent -30
    // and descent 8, the baseline sits 11px below center and the box spans center±19.
    float textY = (int) (paint.descent() - paint.ascent()) / 2.0f;
    textY -= paint.descent();
    // When an icon is shown, the text shifts left by 13dp, half the 26dp icon width.
    int textX = (int) (((getMeasuredWidth() - textWidth) - (withIcon ? UiUtils.dp(26) : 0)) / 2.0f);
    int y2 = (int) ((getMeasuredHeight() / 2.0f) + textY);
    canvas.drawText(text, textX, y2, paint);

    // Without an icon, the bottom edge gets the gradient divider, and the ripple covers the whole
    // row on top of the text.
    if (!withIcon) {
      canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, dividerPaint);
      bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
      ripple.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
      ripple.draw(canvas);
      return;
    }

    canvas.save();
    canvas.translate(textX + textWidth, 0.0f);
    getMeasuredHeight();
    UiUtils.dp(26);
    UiUtils.dp(26);
    UiUtils.dp(26);
    // The icon variant always ends in a NullPointerException.
    throw null;
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    int action = event.getActionMasked();
    // A down event while nothing is pressed records the press; an up or cancel event clears it, and
    // an up fires the action only when the point is inside bounds.
    if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN || pressedView != null) {
      if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP && action != MotionEvent.ACTION_CANCEL) {
        return false;
      }
      pressedView = null;
      updateRippleState();
      if (action != MotionEvent.ACTION_CANCEL && bounds.contains(event.getX(), event.getY())) {
        OnCellClickListener listener = clickListener;
        if (listener != null) {
          // Side menu actions, chosen by the id of the clicked item.
          NativeRequestCallback itemClickListener = (NativeRequestCallback) listener;
          ItemClickListener callback = ((BaseMenuLayout) itemClickListener.parser).itemClickListener;
          if (callback != null) {
            int id = ((DrawerMenuItem) itemClickListener.delegate).type;
            MainActivity activity = ((MainActivityCallback) callback).activity;
            // Types 0 and 1 lock the drawer closed and push the FAQ or settings screen. Only type
            // 1 hands the drawer to its fragment.
            if (id == 0) {
              FaqFragment fragment = new FaqFragment();
              DrawerLayout drawerLayout = activity.drawerLayout;
              if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
              }
              activity.screenStack.presentFragment(fragment, false);
            } else {
              if (id == 1) {
                SettingsFragment fragment = new SettingsFragment();
                DrawerLayout drawerLayout = activity.drawerLayout;
                fragment.drawerLayout = drawerLayout;
                if (drawerLayout != null) {
                  drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                activity.screenStack.presentFragment(fragment, false);
              } else {
                // Type 3 calls updateState with true and then false. Any other unknown type does
                // nothing.
                if (id != 2) {
                  if (id == 3) {
                    activity.updateState(true);
                    activity.updateState(false);
                    return true;
                  }
                  return true;
                }
                if (activity.mainMenu == null) {
                  return true;
                }
                // Type 2 shows a toast instead of the dialog while the next allowed request time
                // is still ahead of the native clock.
                if (AppConfig.nextRequestTime > ConnectionsManager.native_getCurrentTime(true)) {
                  Toast.makeText(activity, StringLocalizer.getInstance().getString2(R.string.TryAgainLater, "TryAgainLater"), Toast.LENGTH_SHORT).show();
                  return true;
                }
                SpinnerDialog dialog = activity.mainMenu;
                dialog.showDialog(8, activity, null);
              }
              // Reached only for type 1 and for type 2 after its dialog opens. Type 0 leaves the
              // drawer as it is.
              activity.drawerLayout.closeDrawer(Gravity.START);
            }
          }
        }
      }
      return true;
    }
    // A down event while nothing is pressed starts a press. Returning true keeps the later up or
    // cancel events coming to this view.
    pressedView = this;
    updateRippleState();
    return true;
  }

  public void setOnClick(OnCellClickListener listener) {
    clickListener = listener;
  }

  public void setWidth(int newWidth) {
    width = newWidth;
    int black = Theme.getColor(gradientEnabled ? "dialog_about_divider" : "divider_view");
    // Transparent at both ends with the theme color in the middle, so divider lines fade toward
    // the edges.
    int[] colors = {0, black,  0};
    LinearGradient gradient = null;
    gradient = new LinearGradient(0, 0, width, 0.0f, colors, null, Shader.TileMode.CLAMP);
    // A new ripple is built for each width. Registering this view as its callback routes its
    // redraws through invalidateDrawable.
    ripple = UiUtils.createSelector(newWidth, Theme.getColor("button_pressed"));
    ripple.setCallback(this);
    if (dividerPaint == null) {
      dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    dividerPaint.setStyle(Paint.Style.FILL);
    dividerPaint.setShader(gradient);
  }

  public SelectableRowView(Context context) {
    super(context);
  }
}
