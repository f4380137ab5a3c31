/*
 * Draws a rounded hint bubble with a colored left stripe, an arrow icon above it and centered
 * message text, placed either in the middle of the view or just below a view passed to anchorTo.
 * show, setMessage and showMessage store the text, build its StaticLayout and pick the stripe
 * color from the message type; showMessage also keeps the old text as subText and starts a 250 ms
 * cross-fade. setShown starts a 700 ms fade in or out. onDraw advances both animations from the
 * clock and calls invalidate until they finish, then sets GONE once a fade-out ends. shown and
 * animProgress are static, so every instance shares them.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.alrito.pro.R;

import app.theme.Theme;
import app.core.UiUtils;

public final class HintBubbleView extends View {
    /**
     * Length of the show/hide fade in ms; onDraw caps elapsedTime at it, so the interpolator input
     * runs from 0 to 1 over 700 ms.
     */
    private static final long TRANSITION_TIME = 700L;
    /**
     * setShown resets it to 0 and onDraw raises it. Background, stripe and arrow use it as alpha
     * while shown and 1 - animProgress while hiding; 0.5 gives alpha 127.
     */
    public static float animProgress = 1f;
    /**
     * Direction of the current fade, read by onDraw for every alpha.
     */
    public static boolean shown;
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public final Drawable arrowIcon;
    public CharSequence text;
    // Previous message, faded out while the new one comes in
    public CharSequence subText;
    /**
     * While null, onDraw draws nothing and onMeasure takes the offered height.
     */
    public StaticLayout textLayout;
    /**
     * Built only in showMessage, and only when subText is non-null; setMessage leaves it as it
     * was.
     */
    public StaticLayout subTextLayout;
    /**
     * onDraw blends the stripe from previousColor to color by colorProgress; when the two are
     * equal, color is used directly.
     */
    public int color, previousColor;
    /**
     * 0 is green, 1 and 3 orange, 2 red; with type 3, setShown does not schedule the auto-hide.
     */
    public int messageType;
    /**
     * lastFrameTime is overwritten with each frame's time, so it holds the previous frame's time,
     * from which the next frame's dt is taken.
     */
    public long lastFrameTime;
    public long elapsedTime;
    /**
     * colorStartTime and colorElapsed work like lastFrameTime and elapsedTime, but for the 250 ms
     * message transition.
     */
    public long colorStartTime;
    public long colorElapsed;
    /**
     * Stays at 1 when no transition runs; showMessage sets it to 0.
     */
    public float colorProgress = 1f;
    /**
     * Set true when shown and false only in onDraw, after a fade-out has finished.
     */
    public boolean isActive;
    public final Runnable hideRunnable = () -> setShown(false);
    /**
     * Always true, as the constructor sets it, so onMeasure takes the full offered height.
     */
    public final boolean fillHeight;
    /**
     * Left edge of the anchored view in window coordinates; onDraw uses it with anchorLocation[0]
     * to find that view's horizontal middle.
     */
    public int anchorLeft;
    /**
     * Null selects the centered layout in onDraw. Otherwise it holds the anchored view's right
     * edge and the y just below it plus padding.
     */
    public int[] anchorLocation = null;

    public HintBubbleView(Context context) {
        super(context);
        fillHeight = true;
        paint.setColor(Theme.getColor("hint_background"));
        textPaint.setColor(Theme.getColor("hint_text"));

        // mutate keeps the color filter set next on this drawable alone, not on the state it
        // shares with other uses of the resource.
        arrowIcon = context.getResources().getDrawable(R.drawable.arrow_up).mutate();
        arrowIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor("hint_background"), PorterDuff.Mode.MULTIPLY));
        UiUtils.dp(5.0F);
        // Makes sure onDraw is called for this View.
        setWillNotDraw(false);
    }

    /**
     * Replaces the text at once, with no cross-fade and no auto-hide scheduled.
     */
    public void show(CharSequence value, int type) {
        setMessage(value, type, false);
    }

    /**
     * Cross-fades from the current text to message and returns early when they are equal;
     * TextUtils.equals also treats two nulls as equal. The old text becomes subText, both layouts
     * are rebuilt and colorProgress restarts at 0. With animated false, a hide is scheduled after
     * 2000 ms for type 0 and after 3000 ms for any other type.
     */
    public void showMessage(CharSequence message, int type, boolean animated) {
        if (TextUtils.equals(text, message)) return;
        subText = text;
        text = message;
        // From here on, text is the paint; the message field is reached as this.text.
        TextPaint text = textPaint;
        text.setTextSize(UiUtils.dp(13));
        text.setTypeface(UiUtils.getTypeface());
        messageType = type;
        if (type == 3) {
            UiUtils.cancelRunnable(hideRunnable);
        }
        previousColor = color;
        // A type outside 0 to 3 keeps the old color, so previousColor equals color and no blend is
        // drawn.
        if (type == 0) {
            color = 0xFF55CA36;
        } else if (type == 1 || type == 3) {
            color = 0xFFFF7A19;
        } else if (type == 2) {
            color = 0xFFEE2C2C;
        }
        // Wrap width is the screen width less dp(80); on a 1080 px screen where dp(80) is 220 px,
        // lines wrap at 860 px, centered.
        int width = UiUtils.displaySize.x - UiUtils.dp(20 + 20 + 20 + 20);
        if (this.text != null) {
            CharSequence value = this.text;
            textLayout = StaticLayout.Builder
                    .obtain(value, 0, value.length(), text, width)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();
        }
        // On the first message subText is null, so subTextLayout keeps its earlier value and
        // onDraw's null check skips it.
        if (subText != null) {
            CharSequence value = this.subText;
            subTextLayout = StaticLayout.Builder
                    .obtain(value, 0, value.length(), text, width)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();
        }
        // Restarts the 250 ms transition, with colorStartTime as the base for the first frame's
        // dt.
        colorProgress = 0f;
        colorStartTime = System.currentTimeMillis();
        colorElapsed = 0;
        // Asks for a new layout pass now that textLayout has changed.
        requestLayout();
        // Only the non-animated call schedules the hide; setMessage always calls this with
        // animated true.
        if (!animated) {
            UiUtils.cancelRunnable(hideRunnable);
            UiUtils.postDelayed(hideRunnable, type == 0 ? 2000 : 3000);
        }
    }

    /**
     * Cross-fades through showMessage only when animated is set and the current text is non-empty;
     * otherwise it swaps the text directly. The direct path leaves subText, subTextLayout and
     * colorProgress alone, so a leftover subText draws at alpha (1 - colorProgress), which is 0
     * once any transition has finished.
     */
    public void setMessage(CharSequence message, int type, boolean animated) {
        if (animated && !TextUtils.isEmpty(text)) {
            showMessage(message, type, true);
            return;
        }
        text = message;

        TextPaint text = textPaint;
        text.setTextSize(UiUtils.dp(13));
        text.setTypeface(UiUtils.getTypeface());
        messageType = type;
        if (type == 3) {
            UiUtils.cancelRunnable(hideRunnable);
        }
        // If a transition is still under way, the stripe blends into the new color; if
        // colorProgress is 1, the new color shows at once.
        previousColor = color;
        if (type == 0) {
            color = 0xFF55CA36;
        } else if (type == 1 || type == 3) {
            color = 0xFFFF7A19;
        } else if (type == 2) {
            color = 0xFFEE2C2C;
        }
        int width = UiUtils.displaySize.x - UiUtils.dp(20 + 20 + 20 + 20);
        if (this.text != null) {
            CharSequence value = this.text;
            textLayout = StaticLayout.Builder
                    .obtain(value, 0, value.length(), text, width)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();
        }
        requestLayout();
    }

    /**
     * Records where view sits in the window for onDraw's anchored layout. For a 60x40 view at
     * window (100, 200), anchorLeft is 100 and anchorLocation is {160, 240 + dp(padding)}. A null
     * view leaves the previous anchor in place.
     */
    public void anchorTo(int padding, View view) {
        if (view == null) return;
        anchorLocation = new int[2];
        view.getLocationInWindow(anchorLocation);
        anchorLeft = anchorLocation[0];
        anchorLocation[0] += view.getMeasuredWidth();
        anchorLocation[1] += UiUtils.dp(padding) + view.getMeasuredHeight();
    }

    /**
     * Both directions restart the fade from 0. Hiding does not change visibility here; onDraw sets
     * GONE when the fade-out ends. Showing schedules hideRunnable after 4000 ms unless messageType
     * is 3.
     */
    public void setShown(boolean isShown) {
        shown = isShown;
        if (shown) {
            isActive = true;
        }
        animProgress = 0f;
        // Gives the first frame of the fade a small dt.
        lastFrameTime = System.currentTimeMillis();
        elapsedTime = 0;
        if (shown) {
            setVisibility(View.VISIBLE);
        }
        if (isShown && messageType != 3) {
            UiUtils.cancelRunnable(hideRunnable);
            UiUtils.postDelayed(hideRunnable, 4000);
        }
        invalidate();
    }

    /**
     * Width is always exactly the offered size. Height is the offered size, except when fillHeight
     * is false and text exists; then it is max(dp(60), text height + dp(20) + arrow height).
     */
    @Override
    public final void onMeasure(int measureWidth, int measureHeight) {
        int maxHeight;
        if (textLayout != null) {
            if (fillHeight) {
                maxHeight = MeasureSpec.getSize(measureHeight);
            } else {
                int h = UiUtils.dp(60);
                if (textLayout != null) {
                    int height = textLayout.getHeight() + UiUtils.dp(10 + 10);
                    height += arrowIcon.getIntrinsicHeight();
                    maxHeight = Math.max(h, height);
                } else {
                    maxHeight = UiUtils.dp(60);
                }
            }
        } else {
            maxHeight = MeasureSpec.getSize(measureHeight);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Draws the bubble, stripe, arrow, new text and outgoing subText, then steps the fade and
     * color animations. It calls invalidate while animProgress or colorProgress is not yet 1f.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until some message has been set.
        if (textLayout == null) return;

        // The background color is read from the theme on every frame, then given the fade alpha.
        paint.setColor(Theme.getColor("hint_background"));
        paint.setAlpha((int) ((shown ? animProgress : 1f - animProgress) * 255));

        final Paint paint = this.paint;
        final TextPaint textPaint = this.textPaint;
        final StaticLayout textLayout = this.textLayout;
        final Drawable arrowIcon = this.arrowIcon;
        final Path path = this.path;
        final RectF rect = this.rect;
        // Centered layout: the bubble is centered vertically and the arrow horizontally in this
        // view.
        if (anchorLocation == null) {
            float maxHeight;
            float left;
            // Bubble height is max(dp(40), dp(10) + text height); with dp(40)=120, dp(10)=30 and
            // 60 px of text it is 120, so a 600 px view gives top 240.
            int top = (getMeasuredHeight() - Math.max(UiUtils.dp(40), UiUtils.dp(10) + textLayout.getHeight())) / 2;
            rect.set(0, top, getMeasuredWidth(), top + Math.max(UiUtils.dp(40), UiUtils.dp(10) + textLayout.getHeight()));
            path.reset();
            final float rad = UiUtils.dp(5);
            // Radii are given in x,y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners.
            path.addRoundRect(rect, new float[]{rad, rad, rad, rad, rad, rad, rad, rad}, Path.Direction.CCW);
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            int pc;
            if (previousColor != color) {
                // At colorProgress 0.5 the stripe is halfway between the old and new colors.
                pc = ColorUtils.blendARGB(previousColor, color, colorProgress);
            } else {
                pc = color;
            }
            paint.setColor(pc);
            paint.setAlpha((int) ((shown ? animProgress : 1f - animProgress) * 255));

            maxHeight = top;
            left = UiUtils.dp(10);
            // The stripe is dp(10) wide and as tall as the bubble, rounded only on its left
            // corners.
            rect.set(0, maxHeight, left, maxHeight + rect.height());
            path.reset();
            path.addRoundRect(rect, new float[]{rad, rad, 0, 0, 0, 0, rad, rad}, Path.Direction.CCW);
            canvas.drawPath(path, paint);
            path.close();

            final int dp14 = UiUtils.dp(14);
            final int dp6 = UiUtils.dp(6);
            int l = (getMeasuredWidth() - dp14) / 2;
            // rect.height() is still the bubble height, so the arrow's bottom edge meets the
            // bubble's top.
            int t = (int) (getMeasuredHeight() - rect.height()) / 2 - dp6;
            arrowIcon.setAlpha((int) ((shown ? animProgress : 1f - animProgress) * 255));
            arrowIcon.setBounds(l, t, l + dp14, t + dp6);
            arrowIcon.draw(canvas);

            if (text != null) {
                int textTop = (getMeasuredHeight() - textLayout.getHeight()) / 2;
                if (textLayout != null) {
                    // While shown, the new text fades in with colorProgress over 250 ms; during a
                    // hide it follows the fade-out instead.
                    textPaint.setAlpha((int) ((shown ? colorProgress : (1f - animProgress)) * 255));
                    left = UiUtils.dp(20);
                    rect.set(left, textTop, getMeasuredWidth() - UiUtils.dp(10), textTop + textLayout.getHeight());
                    canvas.save();
                    // The text is centered horizontally by its layout width; its vertical position
                    // comes from slideOffset, driven by colorProgress.
                    canvas.translate((getMeasuredWidth() - textLayout.getWidth()) / 2.0f, android.support.v4.media.AppHelpers.slideOffset(1.0f, colorProgress, UiUtils.dp(17), textTop));
                    textLayout.draw(canvas);
                    canvas.restore();
                }
            }
            if (subText != null && subTextLayout != null) {
                int topTine = (getMeasuredHeight() - subTextLayout.getHeight()) / 2;
                if (subTextLayout != null) {
                    // The old message fades out as colorProgress rises, and it moves up by as much
                    // as dp(17); at 0.5 it sits dp(17)/2 above its centered top.
                    textPaint.setAlpha((int) ((1f - colorProgress) * 255));
                    left = UiUtils.dp(20);
                    rect.set(left, topTine, getMeasuredWidth() - UiUtils.dp(10), topTine + subTextLayout.getHeight());
                    canvas.save();
                    canvas.translate((getMeasuredWidth() - subTextLayout.getWidth()) / 2.0f, topTine - UiUtils.dp(20 - 3) * colorProgress);
                    subTextLayout.draw(canvas);
                    canvas.restore();
                }
            }

            // The fade-out has finished, so the view is removed from layout.
            if (!shown && animProgress == 1f) {
                isActive = false;
                setTranslationY(0f);
                setVisibility(View.GONE);
            }
            if (animProgress != 1f) {
                long newTime = System.currentTimeMillis();
                // dt is capped at 17 ms, so a long gap between frames advances the fade by at most
                // one frame of about 60 fps. Elapsed time is capped at TRANSITION_TIME; 350 ms
                // gives an interpolator input of 0.5.
                long dt = Math.abs(lastFrameTime - newTime);
                if (dt > 17) {
                    dt = 17;
                }
                elapsedTime += dt;
                if (elapsedTime > TRANSITION_TIME) {
                    elapsedTime = TRANSITION_TIME;
                }
                lastFrameTime = newTime;
                if (animProgress != 1f) {
                    animProgress = UiUtils.interpolator.getInterpolation(elapsedTime / (float) TRANSITION_TIME);
                }
                // Frames keep being requested until animProgress equals exactly 1f.
                invalidate();
            }
        } else {
            // Anchored layout: the bubble's top is the y below the anchored view, taken from
            // window coordinates.
            int top = anchorLocation[1];
            rect.set(0, top, getMeasuredWidth(), top + Math.max(UiUtils.dp(40), UiUtils.dp(10) + textLayout.getHeight()));
            path.reset();
            final float rad = UiUtils.dp(5);
            path.addRoundRect(rect, new float[]{rad, rad, rad, rad, rad, rad, rad, rad}, Path.Direction.CCW);
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            int pc;
            if (previousColor != color) {
                pc = ColorUtils.blendARGB(previousColor, color, colorProgress);
            } else {
                pc = color;
            }
            paint.setColor(pc);
            paint.setAlpha((int) ((shown ? animProgress : 1f - animProgress) * 255));
            float left = UiUtils.dp(10);
            rect.set(0, top, left, top + rect.height());
            path.reset();
            path.addRoundRect(rect, new float[]{rad, rad, 0, 0, 0, 0, rad, rad}, Path.Direction.CCW);
            canvas.drawPath(path, paint);
            path.close();

            final int dp14 = UiUtils.dp(14);
            final int dp6 = UiUtils.dp(6);
            // The arrow's left edge is the anchored view's horizontal middle, less half the arrow
            // width, less dp(17). With anchorLeft 100, right 160, dp(14)=42 and dp(17)=51:
            // (60-42)/2 + 100 - 51 = 58.
            int l = (this.anchorLocation[0] - anchorLeft - dp14) / 2 + anchorLeft - UiUtils.dp(17);
            int t = this.anchorLocation[1] - dp6;
            arrowIcon.setAlpha((int) ((shown ? animProgress : 1f - animProgress) * 255));
            arrowIcon.setBounds(l, t, l + dp14, t + dp6);
            arrowIcon.draw(canvas);

            if (text != null) {
                // rect still has the bubble's top and height here, so the text is centered inside
                // the bubble.
                int textTop = (int) (rect.top + (rect.height() - textLayout.getHeight()) / 2.0f);
                if (textLayout != null) {
                    textPaint.setAlpha((int) ((shown ? colorProgress : (1f - animProgress)) * 255));
                    left = UiUtils.dp(20);
                    rect.set(left, textTop, getMeasuredWidth() - UiUtils.dp(10), textTop + textLayout.getHeight());
                    canvas.save();
                    canvas.translate((getMeasuredWidth() - textLayout.getWidth()) / 2.0f, android.support.v4.media.AppHelpers.slideOffset(1.0f, colorProgress, UiUtils.dp(17), textTop));
                    textLayout.draw(canvas);
                    canvas.restore();
                }
            }
            if (subText != null && subTextLayout != null) {
                int subTextTop = (int) (rect.top + (rect.height() - subTextLayout.getHeight()) / 2.0f);
                if (subTextLayout != null) {
                    textPaint.setAlpha((int) ((1f - colorProgress) * 255));
                    left = UiUtils.dp(20);
                    rect.set(left, subTextTop, getMeasuredWidth() - UiUtils.dp(10), subTextTop + subTextLayout.getHeight());
                    canvas.save();
                    canvas.translate((getMeasuredWidth() - subTextLayout.getWidth()) / 2.0f, subTextTop - UiUtils.dp(20 - 3) * colorProgress);
                    subTextLayout.draw(canvas);
                    canvas.restore();
                }
            }

            // This branch also clears text and subText to "". A following animated setMessage then
            // sees empty text and swaps directly instead of cross-fading.
            if (!shown && animProgress == 1f) {
                isActive = false;
                text = "";
                subText = "";
                setVisibility(View.GONE);
            }
            if (animProgress != 1f) {
                long newTime = System.currentTimeMillis();
                long dt = Math.abs(lastFrameTime - newTime);
                if (dt > 17) {
                    dt = 17;
                }
                elapsedTime += dt;
                if (elapsedTime > TRANSITION_TIME) {
                    elapsedTime = TRANSITION_TIME;
                }
                lastFrameTime = newTime;
                if (animProgress != 1f) {
                    animProgress = UiUtils.interpolator.getInterpolation(elapsedTime / (float) TRANSITION_TIME);
                }
                invalidate();
            }
        }
        // The 250 ms message transition runs in both layouts with the same 17 ms dt cap;
        // colorElapsed 125 gives an input of 0.5.
        if (colorProgress != 1f) {
            long newTime = System.currentTimeMillis();
            long dt = Math.abs(colorStartTime - newTime);
            if (dt > 17) {
                dt = 17;
            }
            colorElapsed += dt;
            if (colorElapsed > 250) {
                colorElapsed = 250;
            }
            colorStartTime = newTime;
            if (colorProgress != 1f) {
                colorProgress = UiUtils.interpolator.getInterpolation(colorElapsed / 250f);
            }
            invalidate();
        }
    }
}
