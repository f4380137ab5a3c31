/*
 * Draws a vertical number wheel of itemCount slots whose middle slot holds the selected value,
 * between two divider bars, with a centred TextView for the current value. selectorIndices holds
 * the value in each slot and textCache its label. scrollBy moves currentScrollOffset, rolls the
 * slots by one whenever the offset passes itemGap from initialScrollOffset, and pushes the middle
 * value through updateValue, which rebuilds the slots around it. Step animations run on
 * flingScroller and settling on snapScroller, and computeScroll feeds each frame's delta into
 * scrollBy. onLayout has to run before scrolling, since it derives itemHeight, itemGap and the
 * rest offset from the view height and textSize.
 */
package app.ui3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.view.inputmethod.AppCallbacks;
import app.core.UiUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class TimeWheelPicker extends LinearLayout {

    /**
     * Inclusive value range; the setters reject negatives and pull value back inside.
     */
    public int minValue;
    public int maxValue;
    public int value;
    /**
     * Only consulted for scroll-driven changes; updateValue casts it to AppCallbacks, whose target
     * must be a TimePickerLayout.
     */
    public OnValueChangeListener onValueChangeListener;
    /**
     * Set only through setWrapSelectorWheel, which refuses true while maxValue - minValue is
     * smaller than the slot count.
     */
    public boolean wrapSelectorWheel;
    /**
     * Label per value, keyed by the value itself; rebuildSelectors clears it and
     * ensureCachedScrollSelectorValue refills it lazily, so a missing key means that label is not
     * built yet.
     */
    public final SparseArray textCache = new SparseArray();
    /**
     * Index of the selected slot; setItemCount keeps it at count / 2.
     */
    public int middleIndex = 2;
    public int itemCount = 5;
    /**
     * Value shown in each slot from top to bottom; without wrapping, values outside the range can
     * appear here and then get empty labels.
     */
    public int[] selectorIndices = new int[itemCount];
    /**
     * 0 means idle; computeScroll resets any other value to 0 when a step animation ends, and then
     * announces the value.
     */
    public int scrollState = 0;
    public ArrayList displayedValues;
    /**
     * Pixel size of the wheel labels; updateInputText changes it when entering or leaving the '?'
     * placeholder, and onLayout reads it for the slot geometry.
     */
    public int textSize;
    /**
     * Baseline y of the top slot; initialScrollOffset is that baseline at rest and holds
     * Integer.MIN_VALUE until the first layout.
     */
    public int currentScrollOffset;
    public int initialScrollOffset = 0x80000000;
    /**
     * Empty space between two labels; itemHeight is itemGap + textSize, and scrollBy rolls the
     * slots once the offset drifts more than itemGap from rest.
     */
    public int itemGap;
    /**
     * Centred view of the current value; while it is visible, onDraw skips the middle slot so the
     * two do not overlap.
     */
    public final TextView textView;
    /**
     * Bold grey paint for '?' labels on the wheel.
     */
    public final TextPaint inputTextPaint;
    public final Paint normalTextPaint;
    /**
     * Bold paint for the labels '12' and '24'.
     */
    public final TextPaint highlightTextPaint;
    public int itemHeight;
    public boolean pendingRedraw = false;
    /**
     * Horizontal shift added to the centre x of every drawn label.
     */
    public int textOffset;
    /**
     * Divider bar positions, set in onLayout so the bars frame exactly one itemHeight around the
     * middle slot.
     */
    public int dividerTopY;
    public int dividerBottomY;
    public final int dividerThickness;
    public final Paint selectorPaint;
    /**
     * Runs the one-item step animations; the third argument turns on flywheel behaviour.
     */
    public final Scroller flingScroller;
    /**
     * Runs the slow snap back to slot alignment that clearValue starts.
     */
    public final Scroller snapScroller;
    /**
     * -1 marks no minimum, and computeMeasuredSize then returns the measured size unchanged.
     */
    public final int minHeight;
    public final int maxHeight;
    public final int minWidth;
    /**
     * Widest label plus padding, at least minWidth, from updateMaxTextWidth; -1 until first
     * computed, which leaves the width spec untouched.
     */
    public int computedWidth;
    public final boolean autoWidthEnabled;
    /**
     * Key whose ACTION_DOWN was consumed, so that its ACTION_UP is consumed too; -1 when there is
     * none.
     */
    public int lastKeyCode = -1;
    public final PressStateRunnable scrollStopper;
    /**
     * Pressed states of the area below and above the selection dividers. scrollStopper sets and
     * clears them and redraws the matching strip.
     */
    public boolean lowerPressed;
    public boolean upperPressed;
    /**
     * Scroller y already applied by computeScroll; 0 means the next frame starts from the
     * scroller's start y.
     */
    public int lastScrollY;
    /**
     * True while the centred text is in the enlarged grey '?' style, so updateInputText knows to
     * restore the normal style.
     */
    public boolean placeholderShown = false;

    static {
        new CubicBezierInterpolator(0.0f, 0.5f, 0.5f, 1.0f);
    }

    public TimeWheelPicker(Context context) {
        super(context);
        new Paint(1);
        this.textSize = UiUtils.dp(19);
        this.selectorPaint = new Paint();
        this.selectorPaint.setColor(0xFFECF0F1);
        // Unit 1 is COMPLEX_UNIT_DIP, so the divider is 2dp thick; maxHeight and minWidth below
        // use the same unit.
        this.dividerThickness = (int) TypedValue.applyDimension(1, 2.0f, this.getResources().getDisplayMetrics());
        TypedValue.applyDimension(1, 48.0f, this.getResources().getDisplayMetrics());
        this.minHeight = -1;
        this.maxHeight = (int) TypedValue.applyDimension(1, 180.0f, this.getResources().getDisplayMetrics());
        if (minHeight != -1 && maxHeight != -1 && minHeight > maxHeight) {
            throw new IllegalArgumentException("minHeight > maxHeight");
        }
        this.minWidth= (int) TypedValue.applyDimension(1, 64.0f, this.getResources().getDisplayMetrics());
        this.computedWidth = -1;
        this.autoWidthEnabled = true;
        this.scrollStopper = new PressStateRunnable(this);
        this.setWillNotDraw(false);
        this.textView = new TextView(this.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextColor(Color.WHITE);
        TextView amTextView = textView;
        amTextView.setBackgroundResource(0);
        amTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setVisibility(INVISIBLE);
        this.addView(textView, new LinearLayout.LayoutParams(-1, -2));
        ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
        configuration.getScaledTouchSlop();
        configuration.getScaledMinimumFlingVelocity();
        configuration.getScaledMaximumFlingVelocity();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setTypeface(textView.getTypeface());
        ColorStateList colors = textView.getTextColors();
        // The paint colour comes from the TextView's enabled-state colour, which is the white set
        // above.
        int color = colors.getColorForState(ENABLED_STATE_SET, 0xFF000000);
        paint.setColor(color);
        this.normalTextPaint = paint;
        this.inputTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        inputTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        inputTextPaint.setTextAlign(Paint.Align.CENTER);
        inputTextPaint.setTextSize(UiUtils.dp(32.0f));
        inputTextPaint.setColor(0xFFCCCCCC);
        this.highlightTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        highlightTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        highlightTextPaint.setTextAlign(Paint.Align.CENTER);
        highlightTextPaint.setTextSize(textSize);
        highlightTextPaint.setColor(0xFFFFA900);
        this.flingScroller = new Scroller(this.getContext(), null, true);
        this.snapScroller = new Scroller(this.getContext(), new DecelerateInterpolator(2.5f));
        // Puts the initial value's text into textView; with displayedValues still null, value is
        // formatted as a number.
        this.updateInputText();
    }

    /**
     * Formats with the default locale so the digits follow the user's numbering system.
     */
    public static String formatNumberWithLocale(int value) {
        return String.format(Locale.getDefault(), "%d", new Object[]{ value });
    }

    /**
     * Turns an optional size cap into a spec: -1 leaves the spec as it is, AT_MOST becomes EXACTLY
     * at the smaller of the two sizes, UNSPECIFIED becomes EXACTLY at the cap, and EXACTLY is
     * kept. For example, AT_MOST 500 with a cap of 360 gives EXACTLY 360.
     */
    public static int resolveMeasureSpec(int measureSpec, int val2) {
        if (val2 == -1) return measureSpec;
        int specSize = View.MeasureSpec.getSize(measureSpec);
        int specMode = View.MeasureSpec.getMode(measureSpec);
        switch(specMode) {
        case MeasureSpec.AT_MOST:
		{
            int resolvedSize = Math.min(specSize, val2);
            return View.MeasureSpec.makeMeasureSpec(resolvedSize, MeasureSpec.EXACTLY);
        }
        case MeasureSpec.UNSPECIFIED:
		{
            return View.MeasureSpec.makeMeasureSpec(val2, MeasureSpec.EXACTLY);
        }
        case MeasureSpec.EXACTLY:
		{
            return measureSpec;
        }
		default:
		throw new IllegalArgumentException("Unknown measure mode: " + specMode);
	}
    }

    /**
     * Applies a minimum size against the parent's spec. With no minimum (-1) the measured size
     * passes through. Otherwise the larger of minimum and measured is wanted, an EXACTLY spec
     * wins, and under AT_MOST a limit that is too small is returned with the
     * MEASURED_STATE_TOO_SMALL bit (0x1000000) set.
     */
    public static int computeMeasuredSize(int min, int measured, int measureSpec) {
        if (min != -1) {
            int desiredSize = Math.max(min, measured);
            int specMode = View.MeasureSpec.getMode(measureSpec);
            int specSize = View.MeasureSpec.getSize(measureSpec);
            switch(specMode) {
            case MeasureSpec.AT_MOST: return specSize < desiredSize ? 0x1000000 | specSize : desiredSize;
            case MeasureSpec.UNSPECIFIED: return desiredSize;
            case MeasureSpec.EXACTLY: return specSize;
            }
			return desiredSize;
        } else return measured;
    }

    /**
     * Animates the wheel by exactly one item. Any running scroll is first jumped to its end so the
     * step starts aligned, then flingScroller moves for 300 ms by -itemHeight (isDown, next higher
     * value) or by +itemHeight (next lower value).
     */
    public final void startScrollAnimation(boolean isDown) {
        textView.setVisibility(INVISIBLE);
        // The snap scroller is only settled when the fling scroller needed no correction.
        if (!this.settleScroller(flingScroller)) this.settleScroller(snapScroller);
        lastScrollY = 0;
        if (isDown) this.flingScroller.startScroll(0, 0, 0, -itemHeight, 300);
        else this.flingScroller.startScroll(0, 0, 0, itemHeight, 300);
        this.invalidate();
    }
    /**
     * Starts an 800 ms snap from the current offset to the nearest aligned rest offset and returns
     * true, or returns false when already aligned. A distance over half an item is shortened by
     * one item: with itemHeight 80 and diffY 60, the snap covers 60 - 80 = -20.
     */
    public final boolean clearValue() {
		final int currentOffset= currentScrollOffset;
		final int targetOffset= initialScrollOffset;
        int diffY = targetOffset - currentOffset;
        if (diffY != 0) {
            lastScrollY = 0;
            int absDiffY = Math.abs(diffY);
            int val2 = itemHeight;
            if (absDiffY > val2 / 2) {
                val2 = diffY > 0 ? -val2 : val2;
                diffY += val2;
            }
            snapScroller.startScroll(0, 0, 0, diffY, 800);
            this.invalidate();
            return true;
        } else return false;
    }
    @Override
    public final void computeScroll() {
		Scroller scroller;
		if (!this.flingScroller.isFinished()) scroller= this.flingScroller;
		else if (!this.snapScroller.isFinished()) scroller= this.snapScroller;
		else return;
        scroller.computeScrollOffset();
        int currY = scroller.getCurrY();
        // Both scrollers are started at y 0, so 0 doubles as the not-started mark.
        if (lastScrollY == 0) {
            lastScrollY = scroller.getStartY();
        }
        this.scrollBy(0, currY - lastScrollY);
        lastScrollY = currY;
        if (!scroller.isFinished()) {
            this.invalidate();
            return;
        }
        // A finished step snaps to alignment if needed; the text is refreshed right away only when
        // no snap starts, and otherwise the snap's end refreshes it.
        if (scroller == flingScroller) {
            if (!this.clearValue()) {
                this.updateInputText();
            }
            // Leaving a non-idle scroll state announces the new label to touch-exploration users,
            // using the same label lookup as updateInputText.
            if (this.scrollState != 0) {
                this.scrollState = 0;
                AccessibilityManager manager = (AccessibilityManager)
						this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (!manager.isTouchExplorationEnabled()) return;
				String currentContentDescription;
				{
					ArrayList list = this.displayedValues;
					if (list == null) currentContentDescription = TimeWheelPicker.formatNumberWithLocale(value);
					else {
						int index = this.value - this.minValue;
						currentContentDescription = (String) list.get(index);
					}
				}
                AccessibilityEvent event = AccessibilityEvent.obtain();
                event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                event.getText().add(currentContentDescription);
                manager.sendAccessibilityEvent(event);
            }
        } else if (this.scrollState != 1) this.updateInputText();
    }
    @Override
    public final int computeVerticalScrollExtent() {
        return this.getHeight();
    }
    @Override
    public final int computeVerticalScrollOffset() {
        return this.currentScrollOffset;
    }
    @Override
    public final int computeVerticalScrollRange() {
        // One item height per value in the inclusive range, so 0..23 gives 24 items.
        return this.itemHeight * (maxValue - minValue + 1);
    }
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch(keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            this.stopScrolling();
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_UP:
            switch(event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                boolean allowed;
                // Without wrapping, down needs value below maxValue and up needs value above
                // minValue; while wrapping, the below-maxValue test is used for both keys.
                if (this.wrapSelectorWheel || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    allowed = this.getValue() < this.getMaxValue();
                } else {
                    allowed = this.getValue() > this.getMinValue();
                }
                if (allowed) {
                    this.requestFocus();
                    lastKeyCode = keyCode;
                    this.stopScrolling();
                    // A new step starts only when no step animation is running, so holding the key
                    // does not queue steps.
                    if (this.flingScroller.isFinished()) this.startScrollAnimation(keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
                    return true;
                }
                break;
            case KeyEvent.ACTION_UP:
                // Consumes the release of the key whose press started a step.
                if (lastKeyCode == keyCode) {
                    lastKeyCode = -1;
                    return true;
                }
            }
            break;
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch(action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: this.stopScrolling();
        }
        return super.dispatchTouchEvent(event);
    }
    @Override
    public final boolean dispatchTrackballEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch(action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: this.stopScrolling();
        }
        return super.dispatchTrackballEvent(event);
    }
	/**
	 * Builds each value's label once. Values outside minValue..maxValue get an empty label,
	 * displayedValues is indexed from minValue, and otherwise the locale-formatted number is used.
	 */
	public final void ensureCachedScrollSelectorValue(int selectorIndex) {
		SparseArray cache = this.textCache;
		if (cache.get(selectorIndex) == null) {
			int minVal = this.minValue;
			String scrollSelectorValue;
			if (selectorIndex < minVal || selectorIndex > this.maxValue) {
				scrollSelectorValue = "";
			} else if (this.displayedValues != null) {
				int displayIndex = selectorIndex - minVal;
				scrollSelectorValue = (String) this.displayedValues.get(displayIndex);
			} else {
				scrollSelectorValue = TimeWheelPicker.formatNumberWithLocale(selectorIndex);
			}
			cache.put(selectorIndex, scrollSelectorValue);
		}
	}
    public float getBottomFadingEdgeStrength() {
        return 0.9f;
    }
    public ArrayList<String> getDisplayedValues() {
        return this.displayedValues;
    }
    public int getMaxValue() {
        return this.maxValue;
    }
    public int getMinValue() {
        return this.minValue;
    }
    public int getSolidColor() {
        return 0;
    }
    public float getTopFadingEdgeStrength() {
        return 0.9f;
    }
    public int getValue() {
        return this.value;
    }
    public boolean getWrapSelectorWheel() {
        return this.wrapSelectorWheel;
    }
    /**
     * Force-finishes the scroller and jumps straight to where it would end, plus a correction of
     * at most half an item toward the nearest aligned offset, and returns whether it scrolled.
     * With itemHeight 80 and a correction of 50, the jump uses 50 - 80 = -30.
     */
    public final boolean settleScroller(final Scroller scroller) {
		final int currentScrollOffset= this.currentScrollOffset;
		final int initialScrollOffset= this.initialScrollOffset;
        scroller.forceFinished(true);
        int remaining = scroller.getFinalY() - scroller.getCurrY();
        int offset = (currentScrollOffset + remaining) % this.itemHeight;
        int delta = initialScrollOffset - offset;
        if (delta != 0) {
            int absDelta = Math.abs(delta);
            int height = this.itemHeight;
            if (absDelta > height / 2) {
                if (delta > 0) delta -= height;
				else delta += height;
            }
            this.scrollBy(0, remaining + delta);
            return true;
        } else return false;
    }
    public final void stopScrolling() {
        this.scrollStopper.reset();
    }
    /**
     * Moves the wheel by px pixels, as one frame of an animated spin, and redraws it.
     */
    public final void updateValue(int px) {
        int dx = 0;
        int dy = (int) ((float) px - 0.0f);
        this.scrollBy(dx, dy);
        this.invalidate();
    }
    /**
     * Sets the value, wrapped into the range or clamped to it, refreshes the text and rebuilds the
     * slots around it. scrollBy passes true for updateEditText and setValue passes false; only
     * true changes give haptic feedback on the owning TimePickerLayout through the listener.
     */
    public final void updateValue(int newValue, boolean updateEditText) {
        if (this.value == newValue) return;
        int current;
        if (this.wrapSelectorWheel) {
            current = this.wrapValue(newValue);
        } else {
            current = Math.min(Math.max(newValue, this.minValue), this.maxValue);
        }
        int previous = this.value;
        this.value = current;
        this.updateInputText();
        // Haptic tick only when the stored value really moved; a request past maxValue while
        // already at maxValue clamps back to the same value and stays silent.
        if (Math.abs(previous - current) > 0.8999999761581421) {
            // This feedback is only requested on API 27 and up, and a failure to vibrate is
            // ignored.
            if (Build.VERSION.SDK_INT >= 27) {
                try {
                    this.performHapticFeedback(9, 1);
                } catch (Exception exception) {}
            }
        }
        OnValueChangeListener listener;
        if (updateEditText && (listener = this.onValueChangeListener) != null) {
            // Precondition: the listener is an AppCallbacks whose target is a TimePickerLayout, or
            // these casts throw ClassCastException.
            AppCallbacks casted = (AppCallbacks) listener;
			TimePickerLayout picker = (TimePickerLayout) casted.target;
            try {
                picker.performHapticFeedback(3, 2);
            } catch (Exception exception) {}
        }
        // Rebuilding re-centres selectorIndices on the new value, so after a scroll roll the slots
        // and the value agree again.
        this.rebuildSelectors();
        this.invalidate();
    }
    /**
     * Recomputes the width the wheel wants from its widest label. For plain numbers that is the
     * widest digit times the digit count of maxValue, so maxValue 59 gives two digit widths. Then
     * textView padding is added and the result is raised to minWidth.
     */
    public final void updateMaxTextWidth() {
        int measuredWidth = 0;
        if (!this.autoWidthEnabled) return;
        ArrayList<String> list = this.displayedValues;
        if (list == null) {
            float maxDigitTextWidth = 0.0f;
            for (int i = 0; i <= 9; ++i) {
                float digitTextWidth = this.normalTextPaint.measureText(TimeWheelPicker.formatNumberWithLocale(i));
                if (digitTextWidth > maxDigitTextWidth) {
                    maxDigitTextWidth = digitTextWidth;
                }
            }
            int maxValue = this.maxValue;
            int digitCount = 0;
            // Counts decimal digits; maxValue 0 counts none.
            for (; maxValue > 0; maxValue /= 10, ++digitCount);
            measuredWidth = (int) (digitCount * maxDigitTextWidth);
        } else {
            int count = list.size();
            for (int j = 0; j < count; ++j) {
                String displayText = list.get(j);
                float digitTextWidth = this.normalTextPaint.measureText(displayText);
                if (digitTextWidth > measuredWidth) {
                    measuredWidth = (int) digitTextWidth;
                }
            }
        }
        int width = measuredWidth += this.textView.getPaddingLeft() + this.textView.getPaddingRight();
        if (this.computedWidth != width) {
            int minWidth = this.minWidth;
            if (width > minWidth) {
                this.computedWidth = width;
            } else {
                this.computedWidth = minWidth;
            }
            this.invalidate();
        }
    }
    /**
     * Shows the current value's label in textView, skipping empty labels and unchanged text. A '?'
     * label switches textView to the grey, bold, 32dp placeholder style, and the next different
     * label restores the 19dp orange style and the highlight paint size.
     */
    public final void updateInputText() {
        String val2;
        ArrayList list = this.displayedValues;
        if (list == null) {
            val2 = formatNumberWithLocale(value);
        } else {
            int index = value - minValue;
            val2 = (String) list.get(index);
        }
        if (!TextUtils.isEmpty(val2) && !val2.equals(textView.getText().toString())) {
            if (placeholderShown) {
                placeholderShown = false;
                TextView tv = (TextView) textView;
                // -22272 is 0xFFFFA900, the same orange as highlightTextPaint.
                tv.setTextColor(-22272);
                textSize = UiUtils.dp(19.0f);
				final TextView tv1= textView;
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
                tv1.setTypeface(null);
                highlightTextPaint.setTextSize(textSize);
            }
            if ("?".equalsIgnoreCase(val2)) {
                TextView tv = (TextView) textView;
                // -3355444 is 0xFFCCCCCC, the grey of inputTextPaint.
                tv.setTextColor(-3355444);
                // textSize itself changes, so a later layout pass with changed true computes slot
                // heights from the placeholder size.
                textSize = UiUtils.dp(32.0f);
				final TextView tv1= textView;
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
                tv1.setTypeface(Typeface.DEFAULT_BOLD);
                placeholderShown = true;
            } else {
                placeholderShown = false;
            }
            textView.setText(val2);
        }
    }
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stopScrolling();
    }
    /**
     * Draws every slot's cached label one itemHeight apart, starting at currentScrollOffset, then
     * the two divider bars, inset 10dp from each side.
     */
    public final void onDraw(Canvas canvas) {
		final int centerX=(getRight() - getLeft()) / 2 + textOffset;
        float y = (float) this.currentScrollOffset;
		final Paint inputTextPaint=this.inputTextPaint;
        for (int i= 0; i < selectorIndices.length; i++) {
            int selectorIndex= selectorIndices[i];
            String scrollSelectorValue= (String) textCache.get(selectorIndex);
            // Labels not yet cached are skipped, and so is the middle slot while textView is
            // visible and shows that value.
            if (scrollSelectorValue != null && (i != middleIndex || textView.getVisibility() != VISIBLE)) {
                // '12' and '24' get the highlight paint and '?' the large grey paint; all other
                // labels use normalTextPaint.
                canvas.drawText(scrollSelectorValue, (float) centerX, y,
					"24".equalsIgnoreCase(scrollSelectorValue) || "12".equalsIgnoreCase(scrollSelectorValue) ? highlightTextPaint
						: "?".equalsIgnoreCase(scrollSelectorValue) ? inputTextPaint
						: normalTextPaint);
            }
            y += (float) itemHeight;
        }
        int topY = dividerTopY;
        int thickness = dividerThickness;
        canvas.drawRect((float) UiUtils.dp(10.0f), (float) topY, (float) (this.getMeasuredWidth() - UiUtils.dp(10.0f)), (float) (topY + thickness), this.selectorPaint);
        int bottomY = dividerBottomY;
        canvas.drawRect((float) UiUtils.dp(10.0f), (float) (bottomY - dividerThickness), (float) (this.getMeasuredWidth() - UiUtils.dp(10.0f)), (float) bottomY, this.selectorPaint);
    }
    /**
     * Never intercepts touches, whether or not the view is enabled.
     */
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.isEnabled()) return false;
        return false;
    }
    /**
     * Centres textView and, on a size change, rebuilds the slot geometry so that the middle slot's
     * baseline equals textView's baseline.
     */
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
	final int measuredWidth= this.getMeasuredWidth();
	final int measuredHeight= this.getMeasuredHeight();
	final TextView textView= this.textView;
	final int tvMeasuredWidth= textView.getMeasuredWidth();
	final int tvMeasuredHeight= textView.getMeasuredHeight();
	final int x= (measuredWidth - tvMeasuredWidth) / 2;
	final int y= (measuredHeight - tvMeasuredHeight) / 2;
	textView.layout(x, y, tvMeasuredWidth + x, tvMeasuredHeight + y);
        if (changed) {
            this.rebuildSelectors();
            int selector            = this.selectorIndices.length * this.textSize;
            int listItemContentSize = this.getBottom() - this.getTop();
			// Spreads count labels and count gaps over the height plus one label. With height 360,
			// textSize 38 and 5 slots: (360 + 38 - 190) / 5 = 41.6, rounded to 42, so itemHeight
			// is 80.
			int use = (int) (((float) (listItemContentSize + textSize - selector)
                / (float) this.selectorIndices.length) + 0.5F);
            this.itemGap = use;
            this.itemHeight = use + this.textSize;
            int offset = this.textView.getBaseline();
            offset += this.textView.getTop();
            // Moving the baseline up by middleIndex items gives the top slot's baseline, where
            // onDraw starts its walk.
            offset -= this.itemHeight * this.middleIndex;
            this.currentScrollOffset = offset;
            this.initialScrollOffset = offset;
            this.updateInputText();
            this.setVerticalFadingEdgeEnabled(false);
            // The bars frame one itemHeight around the centre: with height 360, textSize 38 and
            // itemGap 42 they sit at 140 and 220.
            this.dividerTopY = (this.getHeight() - textSize - itemGap) / 2;
            this.dividerBottomY = (this.getHeight() + textSize + itemGap) / 2;
        }
    }
    /**
     * Caps the width at computedWidth and the height at maxHeight before the LinearLayout measure,
     * then raises the result to minWidth and minHeight where these are set.
     */
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(resolveMeasureSpec(widthMeasureSpec, computedWidth), resolveMeasureSpec(heightMeasureSpec, maxHeight));
        this.setMeasuredDimension(
			computeMeasuredSize(minWidth, this.getMeasuredWidth(), widthMeasureSpec),
			computeMeasuredSize(minHeight, this.getMeasuredHeight(), heightMeasureSpec)
		);
    }
    public final boolean onTouchEvent(MotionEvent ev) {
        if (!this.isEnabled()) return false;
        return false;
    }
    /**
     * Moves the wheel content, not the view's scroll position. It adds y to currentScrollOffset,
     * rolls the slot values whenever the offset drifts more than itemGap from rest, and then
     * selects the middle value. Positive y brings lower values toward the middle.
     */
    public final void scrollBy(int x, int y) {
        final int[] selectorIndices= this.selectorIndices;
		final boolean wrapOn= this.wrapSelectorWheel;
		final int middleIndex= this.middleIndex;
		final int maxValue= this.maxValue, minValue= this.minValue;
        // Without wrapping, once the middle slot reaches minValue (y > 0) or maxValue (y < 0), the
        // wheel cannot move past it; the offset is pinned at rest instead.
        if (!wrapOn && y > 0 && selectorIndices[middleIndex] <= minValue) {
            if (currentScrollOffset + y > initialScrollOffset) {
                currentScrollOffset= initialScrollOffset; return;
            }
        }
        if (!wrapOn && y < 0 && selectorIndices[middleIndex] >= maxValue) {
            if (currentScrollOffset + y < initialScrollOffset) {
                currentScrollOffset= initialScrollOffset; return;
            }
        }
        int currentScrollOffset= this.currentScrollOffset + y;
        this.currentScrollOffset= currentScrollOffset; 

        // Each pass moves the offset back one item and shifts the slots down, adding the value
        // before the old top, or maxValue when that falls below minValue while wrapping. With
        // itemHeight 80, itemGap 42 and rest 0, an offset of 50 becomes -30 and the middle value
        // drops by one.
        while (currentScrollOffset - initialScrollOffset > itemGap) {
            this.currentScrollOffset=currentScrollOffset - itemHeight;
            System.arraycopy(selectorIndices, 0, selectorIndices, 1, selectorIndices.length - 1);
            int fixed= selectorIndices[1] - 1;
            if (wrapOn && fixed < minValue) fixed= maxValue;
            selectorIndices[0]= fixed;
            ensureCachedScrollSelectorValue(fixed);
            // Re-pins at rest when, without wrapping, the roll has just brought minValue into the
            // middle.
            if (!wrapOn && selectorIndices[middleIndex] <= minValue) {
                final int initialScrollOffset= this.initialScrollOffset;
                final int currentScrollOffset1= this.currentScrollOffset;
                if (currentScrollOffset1 > initialScrollOffset) {
                    this.currentScrollOffset= initialScrollOffset;
                }
            }
			currentScrollOffset= this.currentScrollOffset;
        }
        // Mirror of the loop above for upward motion: the slots shift up and the value after the
        // old bottom is appended, wrapping to minValue past maxValue.
        while ((currentScrollOffset= this.currentScrollOffset) - initialScrollOffset < -itemGap) {
            this.currentScrollOffset= currentScrollOffset + itemHeight;
            System.arraycopy(selectorIndices, 1, selectorIndices, 0, selectorIndices.length - 1);
            int next= selectorIndices[selectorIndices.length - 2] + 1;
            if (wrapOn && next > maxValue) next= minValue;
            selectorIndices[selectorIndices.length - 1]= next;
            ensureCachedScrollSelectorValue(next);
            if (wrapOn || selectorIndices[middleIndex] < maxValue) continue;
            currentScrollOffset= this.currentScrollOffset;
            if (currentScrollOffset >= this.initialScrollOffset) continue;
            this.currentScrollOffset= this.initialScrollOffset;
        }
        // Passes true so updateValue treats the change as scroll-driven.
        this.updateValue(selectorIndices[middleIndex], true);
    }
    /**
     * Keeps the given list itself, compared by reference; it must hold a label for each value from
     * minValue to maxValue, indexed by value - minValue. Rebuilding clears the label cache so old
     * labels are not reused.
     */
    public void setDisplayedValues(ArrayList<String> deprecatedValues) {
        if (this.displayedValues == deprecatedValues) {
            return;
        }
        this.displayedValues = deprecatedValues;
        this.updateInputText();
        this.rebuildSelectors();
        this.updateMaxTextWidth();
    }
    public void setDrawDividers(boolean on) {
        this.invalidate();
    }
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.textView.setEnabled(enabled);
    }
    public void setFormatter(Formatter formatter) {
        if (formatter == null) {
            return;
        } else {
            this.rebuildSelectors();
            this.updateInputText();
        }
    }
    /**
     * Resizes the wheel to count slots with the middle at count / 2, so 4 slots select index 2;
     * itemHeight and itemGap only follow on the next layout with a size change.
     */
    public void setItemCount(int count) {
        if (this.itemCount == count) return;
        this.itemCount = count;
        this.middleIndex = count / 2;
        this.selectorIndices = new int[count];
        this.rebuildSelectors();
    }
    /**
     * Rejects negative values, pulls value down into range and re-derives wrapping. Wrapping is on
     * when the range spans more values than there are slots, so 0..23 on five slots wraps and 0..4
     * does not.
     */
    public void setMaxValue(int maxValue) {
        if (this.maxValue == maxValue) {
            return;
        }
        if (maxValue < 0)
            throw new IllegalArgumentException("maxValue must be >= 0");
        this.maxValue = maxValue;
        if (this.maxValue < this.value) {
            this.value = this.maxValue;
        }
        this.setWrapSelectorWheel(this.maxValue - this.minValue > this.selectorIndices.length);
        this.rebuildSelectors();
        this.updateInputText();
        this.updateMaxTextWidth();
        this.invalidate();
    }
    /**
     * Same rules as setMaxValue, from the lower end.
     */
    public void setMinValue(int minValue) {
        if (this.minValue == minValue) return;
        if (minValue < 0) throw new IllegalArgumentException("minValue must be >= 0");
        this.minValue = minValue;
        if (this.minValue > this.value) {
            this.value = this.minValue;
        }
        this.setWrapSelectorWheel(this.maxValue - this.minValue > this.selectorIndices.length);
        this.rebuildSelectors();
        this.updateInputText();
        this.updateMaxTextWidth();
        this.invalidate();
    }
    public void setOnLongPressUpdateInterval(long interval) {
    }
    public void setOnScrollListener(OnScrollListener onScrollListener) {
    }
    public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
        this.onValueChangeListener = onValueChangedListener;
    }
    public void setSelectorColor(int color) {
        this.selectorPaint.setColor(color);
    }
    public void setTextColor(int color) {
        this.textView.setTextColor(color);
        this.normalTextPaint.setColor(color);
    }
    public void setTextOffset(int offset) {
        this.textOffset = offset;
        this.invalidate();
    }
    public void setValue(int value) {
        this.updateValue(value, false);
    }
    /**
     * Turning wrapping off is always accepted; turning it on is ignored unless maxValue - minValue
     * is at least the slot count.
     */
    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        boolean allowsWrapping = (this.maxValue - this.minValue) >= this.selectorIndices.length;
        if (!wrapSelectorWheel || allowsWrapping) {
            if (wrapSelectorWheel != this.wrapSelectorWheel) {
                this.wrapSelectorWheel = wrapSelectorWheel;
            }
        }
    }
    /**
     * Clears the label cache and refills selectorIndices centred on value, one value per slot.
     * While wrapping, out-of-range values are folded back: with 0..23, value 0 and middle 2, the
     * slots read 22, 23, 0, 1, 2; with value 23 they read 21, 22, 23, 0, 1.
     */
    public final void rebuildSelectors() {
		final SparseArray textCache= this.textCache;
		textCache.clear();
        final int[] selectorIndices= this.selectorIndices;
        int current= this.getValue();
        for (int i= 0; i < this.selectorIndices.length; i++) {
            int selectorIndex= i - this.middleIndex + current;
            if (this.wrapSelectorWheel) {
                int minValue= this.minValue, maxValue= this.maxValue;
				int startIndex = minValue;
				int seleIndex = selectorIndex;
				{
					if (seleIndex > maxValue) {
						int start = seleIndex - maxValue;
						int diff = maxValue - startIndex;
						seleIndex = start % diff + startIndex - 1;
					} else if (seleIndex < startIndex) {
						int start = startIndex - seleIndex;
						int diff = maxValue - startIndex;
						seleIndex = maxValue - start % diff + 1;
					}
				}
                selectorIndex = seleIndex;

            }
            selectorIndices[i]= selectorIndex;
			this.ensureCachedScrollSelectorValue(selectorIndex);
		}
    }
    /**
     * Folds one value into the range with the same arithmetic as rebuildSelectors; with 0..59, 60
     * maps to 0 and -1 maps to 59.
     */
    public final int wrapValue(int value) {
			int startIndex = this.minValue;
			int maxValue = this.maxValue;
			int seleIndex = value;
			{
				if (seleIndex > maxValue) {
					int start = seleIndex - maxValue;
					int diff = maxValue - startIndex;
					seleIndex = start % diff + startIndex - 1;
				} else if (seleIndex < startIndex) {
					int start = startIndex - seleIndex;
					int diff = maxValue - startIndex;
					seleIndex = maxValue - start % diff + 1;
				}
			}
			return seleIndex;
    }
}
