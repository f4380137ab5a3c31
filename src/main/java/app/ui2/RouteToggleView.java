/*
 * Shows one route as a 70dp rounded card with its name, its route text and a circular on/off
 * toggle. The toggle sits on the trailing side, or on the leading side when
 * StringLocalizer.langChanged is set. setRoute fills in the texts and state. A tap released inside
 * the 40dp strip holding the toggle flips the route's active flag, saves the route through
 * Utils.addOrEditRouting and restarts the animation via setActive. onDraw then animates progress
 * from 0 to 1 over 200ms, fading and growing the inner dot when turning on and doing the reverse
 * when turning off.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.v2ray.ang.dto.Route;
import com.v2ray.ang.util.Utils;

import app.core.StringLocalizer;
import app.core.UiUtils;

public final class RouteToggleView extends FrameLayout {

   public RouteToggleListener clickListener;
   /**
    * The constructor does not create the paints, path, rectangle or corner radii, so they must be
    * assigned before the first draw.
    */
   public float[] corners;
   public boolean active;
   public RectF bounds;
   public Path roundedPath;
   public Paint backgroundPaint;
   public Paint borderPaint;
   public Paint thumbPaint;
   public Paint trackPaint;
   public TextView nameView;
   public TextView routeView;
   /**
    * progress runs from 0 to 1 during each transition; animationElapsed counts the milliseconds
    * spent so far, capped at 200.
    */
   public float progress;
   public long lastFrameTime;
   public Route route;
   public long animationElapsed;

   public RouteToggleView(Context context) {
      super(context);
   }

   public final void onDraw(Canvas canvas) {
      Path path = this.roundedPath;
      path.reset();
      RectF rect = this.bounds;
      rect.set(0.0F, 0.0F, (float)this.getMeasuredWidth(), (float)this.getMeasuredHeight());
      path.addRoundRect(rect, this.corners, Path.Direction.CW);
      canvas.save();
      canvas.clipPath(path);
      // Both paints are drawn clipped to the same rounded shape, so nothing spills past the card's
      // corners.
      canvas.drawPath(path, this.backgroundPaint);
      canvas.restore();
      canvas.save();
      canvas.clipPath(path);
      canvas.drawPath(path, this.borderPaint);
      canvas.restore();
      int size = UiUtils.dp(20.0F);
      boolean langChanged = StringLocalizer.langChanged;
      Paint track = this.trackPaint;
      Paint thumb = this.thumbPaint;
      float alpha;
      if (langChanged) {
         // In the leading placement the 20dp track starts 24dp from the left; in the trailing
         // placement it ends 20dp from the right. Both are centred vertically.
         int left = size + UiUtils.dp(4.0F);
         int top = (this.getMeasuredHeight() - UiUtils.dp(20.0F)) / 2;
         rect.set((float)left, (float)top, (float)(left + size), (float)(top + size));
         canvas.drawArc(rect, 0.0F, 360.0F, false, track);
         if (!this.active) {
            alpha = 1.0F - this.progress;
         } else {
            alpha = this.progress;
         }
      } else {
         int left = this.getMeasuredWidth() - size - UiUtils.dp(20.0F);
         int top = (this.getMeasuredHeight() - UiUtils.dp(20.0F)) / 2;
         rect.set((float)left, (float)top, (float)(left + size), (float)(top + size));
         canvas.drawArc(rect, 0.0F, 360.0F, false, track);
         if (!this.active) {
            alpha = 1.0F - this.progress;
         } else {
            alpha = this.progress;
         }
      }

      // The thumb's alpha and size follow the same value: while active they grow from 0 to full,
      // otherwise they shrink from full to 0.
      thumb.setAlpha((int)(255.0F * alpha));
      float scale;
      if (this.active) {
         scale = this.progress;
      } else {
         scale = 1.0F - this.progress;
      }

      // For example, a progress of 0.5 gives an 8.5dp dot, centred within the track rectangle.
      int thumbSize = UiUtils.dp(17.0F * scale);
      float thumbX = (float)(rect.width() - (float)thumbSize) / 2.0F;
      thumbX += rect.left;
      int thumbLeft = (int)thumbX;
      int thumbTop = (this.getMeasuredHeight() - thumbSize) / 2;
      canvas.drawArc((float)thumbLeft, (float)thumbTop, (float)(thumbLeft + thumbSize), (float)(thumbTop + thumbSize), 0.0F, 360.0F, false, thumb);
      if (this.progress != 1.0F) {
         long now = System.currentTimeMillis();
         // Each frame advances at most 17ms, so a long gap, such as a lastFrameTime still at 0,
         // cannot skip the transition.
         long step = Math.abs(this.lastFrameTime - now);
         if (step > 17L) {
            step = 17L;
         }

         this.animationElapsed += step;
         if (this.animationElapsed > 200L) {
            this.animationElapsed = 200L;
         }

         this.lastFrameTime = now;
         if (this.progress != 1.0F) {
            float fraction = (float)this.animationElapsed / 200.0F;
            // The loop stops only when the interpolator returns exactly 1.0, which relies on it
            // doing so once the fraction reaches 1 at the 200ms cap.
            this.progress = UiUtils.interpolator.getInterpolation(fraction);
         }

         this.invalidate();
      }

   }

   public final void onMeasure(int widthSpec, int heightSpec) {
      widthSpec = MeasureSpec.getSize(widthSpec);
      heightSpec = UiUtils.dp(70.0F);
      super.onMeasure(MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY));
   }

   public final boolean onTouchEvent(MotionEvent event) {
      int action = event.getActionMasked();
      // Down presses inside the toggle strip are claimed with true so that the matching up event
      // is delivered here.
      if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) {
         if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            int x = (int)event.getX();
            event.getY();
            // The toggle sits in a 40dp strip on the leading or trailing side
            if (!StringLocalizer.langChanged ? x > this.getMeasuredWidth() - UiUtils.dp(40.0F) : x < UiUtils.dp(40.0F)) {
               RouteToggleListener listener = this.clickListener;
               if (listener != null) {
                  Route toggledRoute = this.route;
                  androidx.core.view.inputmethod.AppCallbacks toggleTarget = (androidx.core.view.inputmethod.AppCallbacks)listener;
                  // The stored flag is flipped first, then this row's animation is restarted
                  // through the listener's target, and then the route is saved. The cast requires
                  // the listener to be an AppCallbacks whose target is a RouteToggleView.
                  boolean newActive = !toggledRoute.isActive();
                  toggledRoute.setActive(newActive);
                  ((RouteToggleView)toggleTarget.target).setActive(newActive);
                  Utils.INSTANCE.addOrEditRouting(toggledRoute, false);
                  return false;
               }
            }
         }

         return super.onTouchEvent(event);
      }

      int x = (int)event.getX();
      event.getY();
      if (!StringLocalizer.langChanged ? x > this.getMeasuredWidth() - UiUtils.dp(40.0F) : x < UiUtils.dp(40.0F)) {
         return true;
      }

      return super.onTouchEvent(event);
   }

   /**
    * Resets the animation so that the next 200ms of frames show the transition toward the new
    * state.
    */
   public void setActive(boolean active) {
      this.active = active;
      this.progress = 0.0F;
      this.lastFrameTime = System.currentTimeMillis();
      this.animationElapsed = 0L;
      this.invalidate();
   }

   public void setOnClickSetting(RouteToggleListener listener) {
      this.clickListener = listener;
   }

   public void setRoute(Route route) {
      this.route = route;
      this.nameView.setText(this.route.getRouteName());
      TextView routeText = this.routeView;
      String RouteString = this.route.getRoute();
      routeText.setText(RouteString);
      // The state is set without resetting progress, so no new transition starts here.
      this.active = this.route.isActive();
   }
}
