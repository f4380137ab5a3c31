/*
 * Draws a rounded button that fills itself with a horizontal linear gradient, centers its text on
 * top and overlays a ripple drawable. It handles touches itself: selectedChild is set while a
 * press is active, and updateRippleState turns that into a pressed or empty drawable state for the
 * ripple. The bounds rectangle is refreshed in onDraw and read again in onTouchEvent for
 * hit-testing, so touch checks use the size from the last draw. setText supplies the label that
 * onDraw measures and draws, and it also switches drawing on.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextPaint;
import android.util.StateSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.UiUtils;
import app.ui3.ActionCallback;

public final class GradientButton extends FrameLayout {

    public final Paint fillPaint;
    /**
     * Eight values, one x and y radius pair for each of the four corners, as Path.addRoundRect
     * expects; they are raw pixels, not dp.
     */
    public final float[] cornerRadii;
    public final TextPaint textPaint;
    public final RectF bounds;
    public final RippleDrawable ripple;
    /**
     * Only ever this view or null; non-null means the button is currently pressed.
     */
    public GradientButton selectedChild;
    /**
     * Reused on every draw so that onDraw allocates no new Path.
     */
    public final Path clipPath;
    public ActionCallback clickListener;
    public String text;

    public GradientButton(Context context){
        super(context);

        // Initialize text paint
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        clipPath = new Path();

        // Create ripple drawable
        ripple  = UiUtils.createRipple(0xffffffff, 2);
        // With this view as callback, the ripple's redraw requests reach invalidateDrawable below.
        ripple.setCallback(this);
        // The gradient runs from x 0 to 250dp with its three colors evenly spaced because the
        // positions are null; CLAMP repeats the edge color on wider buttons.
        final Shader gradient = new LinearGradient(0, 0, UiUtils.dp(250), 0, new int[]{-4507167, -10268187, -11746837}, null, Shader.TileMode.CLAMP);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShader(gradient);

        cornerRadii = new float[]{15, 15, 15, 15, 15, 15, 15, 15};

        textPaint.setTextSize(UiUtils.dp(20));
        textPaint.setColor(0xffffffff);
    }

    private int[] getDrawableStateForSelector(){
        // onCreateDrawableState(1) returns the view's states with one spare slot at the end, which
        // is filled with state_pressed so the ripple draws as pressed.
        int[] currentDrawableState = onCreateDrawableState(1);
        currentDrawableState[currentDrawableState.length-1] = android.R.attr.state_pressed;
        return currentDrawableState;
    }

    public void updateRippleState(){
        if(this.ripple == null){
            return;
        }

        // A drawable that is not stateful ignores setState, so there is nothing to update.
        if(!this.ripple.isStateful()){
            return;
        }

        if(selectedChild != null){
            ripple.setState(getDrawableStateForSelector());
            invalidateDrawable(ripple);
        }else{
            ripple.setState(StateSet.NOTHING);
        }
    }

    public void setOnClick(@Nullable ActionCallback listener) {
        this.clickListener = listener;
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        if (drawable == ripple) {
            // Only the ripple's own bounds are redrawn, not the whole view.
            invalidate(drawable.getBounds());
        }
        else super.invalidateDrawable(drawable);
    }


    @Override
    public void onDraw(@NonNull Canvas canvas) {
        final Path path = clipPath;
        path.reset();

        canvas.save();

        RectF bounds = this.bounds;
        // The rectangle is rebuilt from the measured size on every frame, and touch handling
        // hit-tests against this same rectangle.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        path.addRoundRect(bounds, cornerRadii, Path.Direction.CCW);
        // The clip keeps the fill, the text and the ripple inside the rounded corners until
        // restore.
        canvas.clipPath(path);

        canvas.drawPath(path, fillPaint);
        path.close();

        // ========== DRAW TEXT CENTERED ==========
        TextPaint paint = textPaint;
        // Measure the text
        int textWidth = (int) Math.ceil(paint.measureText(text));

        // Calculate text positioning to center it
        float textSize = paint.descent() - paint.ascent();
        // ascent is negative, so descent minus ascent is the text box height; with ascent -20 and
        // descent 5 the height is 25 and the offset is 12.5 - 5 = 7.5, which puts the box's middle
        // on the view's middle.
        float baselineOffset = (textSize / 2f) - paint.descent(); // Center vertically

        // With a width of 300 and a text width of 100, x is 100, leaving equal space on both
        // sides.
        float x = (getMeasuredWidth() - textWidth) / 2f;
        float y = (getMeasuredHeight() / 2f) + baselineOffset;

        canvas.drawText(text, x, y, paint);


        Drawable ripple = this.ripple;
        // Drawn last, so the ripple sits over both the fill and the text.
        ripple.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        ripple.draw(canvas);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int actionMasked = event.getActionMasked();
        final Drawable ripple = this.ripple;

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A press starts only when none is active, so a second finger neither moves the
                // hotspot nor restarts the press; returning true claims the gesture so that the
                // later events arrive here.
                if (selectedChild == null) {
                    selectedChild = this;
                    ripple.setHotspot(event.getX(), event.getY());
                    updateRippleState();
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                int vX = (int) event.getX();
                int vY = (int) event.getY();

                final RectF bounds = this.bounds;

                // Coordinates are cut to int first; sliding outside the last drawn bounds clears
                // the pressed state and sliding back in sets it again.
                if(!bounds.contains(vX, vY)){
                    selectedChild = null;
                }else{
                    selectedChild = this;
                }

                ripple.setHotspot(vX, vY);
                updateRippleState();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Remove pressed state
                selectedChild = null;
                ripple.setHotspot(event.getX(), event.getY());
                updateRippleState();

                RectF rectF = this.bounds;

                int x = (int) event.getX();
                int y = (int) event.getY();

                // If touch was inside bounds, perform click
                if(actionMasked != MotionEvent.ACTION_CANCEL && rectF.contains(x, y)){
                    if(clickListener != null){
                        clickListener.onFinished();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    public void setText(String text) {
        this.text = text;
        // FrameLayout skips onDraw by default, so the text would never be drawn without this.
        setWillNotDraw(false);
    }

}
