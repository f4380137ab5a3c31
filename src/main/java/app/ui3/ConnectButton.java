/*
 * Draws a circular connect control whose ring and icon animate through the VPN connection states,
 * and sends taps inside the ring to the main screen's connect handler. setState records the new
 * state, swaps icons and resets the timers; onDraw then reads that state each frame, draws the
 * matching arc, advances the eased progress, connected and fade values, and keeps invalidating
 * while any of them is below 1.0 or a spinner state is active. startLoading switches onDraw into a
 * separate two-pass loading mode that ends by returning to the disconnected state and running
 * pendingAction. The static sConnected flag is shared by every instance and decides whether a
 * connected state restarts the ring fill.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import app.core.CallbackDispatcher;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.Theme;
import app.ui.MainScreen;
import app.ui.ConnectPanel;

import com.alrito.pro.R;
import com.alrito.vpn.ConnectionsManager;

public final class ConnectButton extends FrameLayout {
    /**
     * Square the ring is drawn in; onDraw recomputes it every frame, and onTouchEvent hit-tests
     * against the last drawn value.
     */
    public RectF bounds;
    public Paint ringPaint;
    public String statusText;

    public TextPaint textPaint;
    public Drawable icon;
    /**
     * Last state accepted by setState; setState ignores new states while loading is true, so this
     * can lag behind during loading.
     */
    public int state;
    public Callback listener;
    /**
     * Degrees of the most recently drawn arc; the idle branch redraws exactly this length while it
     * fades out.
     */
    public float sweepAngle;
    /**
     * Start-angle offset in degrees for the spinner states, advanced in onDraw from elapsed
     * realtime.
     */
    public int spinAngle;
    /**
     * Eased main animation value from 0 to 1; reaching 1.0 marks the phase finished and stops it
     * from requesting frames.
     */
    public float progress;
    public Paint progressPaint;
    public LinearGradient gradient;
    /**
     * SystemClock.elapsedRealtime of the last spinner step; setState resets it so the first step
     * does not include idle time.
     */
    public long lastRealtime;
    /**
     * Milliseconds fed into the progress animation, at most 17 per frame and capped at the current
     * phase duration.
     */
    public long progressElapsed;
    public Matrix matrix;
    public long lastFrameTime;
    /**
     * True while the arc completes to a full circle and the server flag fades in after connecting.
     */
    public boolean showingConnected;
    /**
     * Eased 0 to 1 value shared by the connected transition (flag fades in) and
     * STATE_DISCONNECTING (flag fades out).
     */
    public float connectedProgress;
    public boolean showIcon;
    /**
     * True during the first loading pass; the second pass draws real progress.
     */
    public boolean indeterminate;
    /**
     * Set to this while a press is inside the ring; a second pointer going down is refused while
     * it is set.
     */
    public ConnectButton pressedButton;
    /**
     * Eased 0 to 1 fade of the idle arc and flag over 200 ms; 1.0 means fully faded.
     */
    public float fadeOut;
    public long fadeStart;
    public long fadeElapsed;
    public long connectedElapsed;
    public long connectedStartTime;
    public Drawable connectedIcon;
    /**
     * Handed on to the dispatcher task when the connected animation completes.
     */
    public boolean notify;
    /**
     * Checked when the first loading pass ends; only when it is true does the determinate second
     * pass start.
     */
    public boolean stopRequested;
    /**
     * Run once, then cleared, after loading ends and the button has been set to disconnected.
     */
    public Runnable pendingAction;
    public boolean loading = false;
    /**
     * Set by a connecting or reconnecting setState and cleared when the connected animation
     * finishes or a disconnected-type state arrives; while set, onDraw stays in the connecting
     * branch even if state is already connected.
     */
    public boolean connecting = false;
    /**
     * Static, so it is shared across instances; once true, a later connected state does not
     * restart the ring fill.
     */
    public static boolean sConnected = false;

    /**
     * Draws one frame and advances every running animation, calling invalidate itself while
     * anything still moves, so no external timer is needed. The ring side is (width - 25dp) / 2,
     * centred; for example a 225dp-wide view gives a 100dp ring square.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = (int) ((getMeasuredWidth() - UiUtils.dp(25)) / 2);
        int originX = (getMeasuredWidth() - size) / 2;
        int originY = (getMeasuredHeight() - size) / 2;
        RectF r = this.bounds;
        r.set(originX, originY, originX + size, originY + size);
        Paint p2 = this.ringPaint;
        p2.setColor(Theme.getColor("button_stroke"));
        // Full background ring in the theme stroke color, drawn beneath every state.
        canvas.drawArc(r, 0.0f, 360.0f, false, p2);

        // Loading mode draws only the gradient sweep and the status text, then returns before any
        // state branch runs.
        if (this.loading) {
            Paint pr = this.progressPaint;
            pr.setAlpha(255);
            pr.setShader(this.gradient);
            // The shadow color has alpha 0, so no glow is visible in loading mode.
            pr.setShadowLayer(UiUtils.dp(8), 0, 0, ColorUtils.setAlphaComponent(0xFF00B0FF, 0));
            Matrix m = this.matrix;
            m.setRotate(120, r.centerX(), r.centerY());
            this.gradient.setLocalMatrix(m);
            // The first pass grows from 0 to 0.2 of the circle; the second shows progress but
            // never less than 0.2. For example, progress 0.5 gives 180 degrees and progress 0.1
            // still gives 72 degrees.
            float angle = this.indeterminate ? lerp(0.0f, 0.2f, this.progress) : Math.max(0.2f, this.progress);
            this.sweepAngle = angle * 360.0f;
            // Canvas angles run clockwise from three o'clock, so -88 starts the arc two degrees
            // past the top.
            canvas.drawArc(r, -88.0f, 360.0f * angle, false, pr);

            TextPaint tp = this.textPaint;
            int w = (int) Math.ceil(tp.measureText(statusText));
            int x = (getMeasuredWidth() - w) / 2;
            int h = (int) (tp.descent() - tp.ascent());
            // Puts the baseline so the ascent-to-descent box is centred; for example ascent -30
            // and descent 8 give h 38 and an offset of 19 - 8 = 11.
            float offs = h / 2.0f - tp.descent();
            float y = getMeasuredHeight() / 2.0f + offs;

            canvas.drawText(statusText, x, y, tp);
            if (this.progress == 1.0f) {
                // After the first pass the sweep holds at 72 degrees, and this returns without
                // invalidating until stopRequested is set; then progress and the fade restart for
                // the determinate pass.
                if (this.indeterminate) {
                    if (this.stopRequested) {
                        this.indeterminate = false;
                        this.progress = 0.0f;
                        this.lastFrameTime = System.currentTimeMillis();
                        this.progressElapsed = 0;
                        this.fadeOut = 0.0f;
                        this.fadeStart = System.currentTimeMillis();
                        this.fadeElapsed = 0;
                        this.invalidate();
                    }
                    return;
                }
                // loading must be cleared before setState, because setState ignores the new state
                // while loading is true.
                this.loading = false;
                this.fadeOut = 0.0f;
                this.fadeStart = System.currentTimeMillis();
                this.fadeElapsed = 0;
                this.setState(ConnectionsManager.STATE_DISCONNECTED, false, false);
                // Runs after the reset, so the action sees the button already in the disconnected
                // state.
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
                return;
            } else if (this.progress != 1.0f) {
                long dt2 = System.currentTimeMillis();
                long dur = Math.abs(this.lastFrameTime - dt2);
                // Each frame adds at most 17 ms, so a stalled frame cannot make the animation
                // jump; at 17 ms per frame the 1200 ms pass takes about 71 frames.
                this.progressElapsed += (dur > 17 ? 17 : (int) dur);
                if (this.progressElapsed > 1200) {
                    this.progressElapsed = 1200;
                }
                this.lastFrameTime = dt2;
                if (this.progress != 1.0f) {
                    float factor = this.progressElapsed / 1200.0f;
                    this.progress = UiUtils.interpolator.getInterpolation(factor);
                }
                this.invalidate();
            }
            return;
        }

        int outerWidth = UiUtils.dp(63);
        // The icon is 63x70dp, except in STATE_BLOCKED, where it is drawn square.
        int outerHeight = UiUtils.dp(state != ConnectionsManager.STATE_BLOCKED ? 70 : 63);

        int left = (getMeasuredWidth() - outerWidth) / 2;
        int top = (getMeasuredHeight() - outerHeight) / 2;
        // The state icon is drawn in every non-loading state, beneath the arcs.
        this.icon.setBounds(left, top, left + outerWidth, top + outerHeight);
        this.icon.draw(canvas);
        // Spinner arc whose start follows spinAngle and whose length grows to 0.8 of the circle
        // (288 degrees) over the 12 s phase.
        if (state == ConnectionsManager.STATE_FINDING_SERVER) {
            Matrix m = this.matrix;
            m.setRotate(40, r.centerX(), r.centerY());
            Paint pr = this.progressPaint;
            pr.setColor(0xFF00B0FF);
            pr.setShadowLayer(UiUtils.dp(8), 0, 0, ColorUtils.setAlphaComponent(0xFF00B0FF, 100));
            int base = this.spinAngle;
            base -= 90;
            // Keeps a later idle fade from drawing the flag.
            this.showIcon = false;
            this.sweepAngle = 360.0f * lerp(0.0f, 0.8f, this.progress);
            canvas.drawArc(r, base, this.sweepAngle, false, pr);
        } else if (state == ConnectionsManager.STATE_BLOCKED) {
            Matrix m = this.matrix;
            m.setRotate(40, r.centerX(), r.centerY());
            Paint pr = this.progressPaint;
            pr.setColor(0xFF00B0FF);
            pr.setShadowLayer(UiUtils.dp(8), 0, 0, ColorUtils.setAlphaComponent(0xFF00B0FF, 100));
            int base = this.spinAngle;
            base -= 90;
            this.showIcon = false;
            this.sweepAngle = 72;
            canvas.drawArc(r, base, 72.0f, false, pr);
        } else if (state == ConnectionsManager.STATE_DISCONNECTING) {
            Matrix m = this.matrix;
            m.setRotate(40, r.centerX(), r.centerY());
            Paint pr = this.progressPaint;
            pr.setColor(0xFF00B0FF);
            pr.setShadowLayer(UiUtils.dp(8), 0, 0, ColorUtils.setAlphaComponent(0xFF00B0FF, 100));
            if (showIcon && connectedIcon != null) {
                int sz = (int) (r.width() - UiUtils.dp(24));
                int x = (getMeasuredWidth() - sz) / 2;
                int y = (getMeasuredHeight() - sz) / 2;
                connectedIcon.setAlpha((int) (255 * (1.0f - connectedProgress)));
                connectedIcon.setBounds(x, y, x + sz, y + sz);
                connectedIcon.draw(canvas);
            }
            int base = -90 - spinAngle;
            float factor = lerp(0.8f, 0.0f, this.progress);
            this.sweepAngle = 360.0f * factor;
            canvas.drawArc(r, base, 360.0f * factor, false, pr);
            // Once the flag has faded, it is hidden and its alpha is restored to 255, because the
            // same drawable is drawn by other branches.
            if (connectedIcon != null && connectedProgress == 1.0f) {
                this.showIcon = false;
                connectedIcon.setAlpha(255);
            }

        } else if (showingConnected) {
            // Connected transition: the arc length and the blend from the connecting color toward
            // the theme connected color both follow lerp(min(progress, 0.9), 1,
            // connectedProgress). For example, progress 0.5 and connectedProgress 0.5 give 0.75, a
            // 270-degree arc.
            final Paint pr = this.progressPaint;
            pr.setShadowLayer(UiUtils.dp(8), 0, 0, ColorUtils.setAlphaComponent(0xFF00C853, 100));
            pr.setColor(ColorUtils.blendARGB(0xFF00B0FF, Theme.getColor("button_ring_connected"), lerp(Math.min(this.progress, 0.9f), 1.0f, connectedProgress)));
            this.sweepAngle = 360.0f * lerp(Math.min(this.progress, 0.9f), 1.0f, connectedProgress);
            canvas.drawArc(r, -88.0f, 360.0f * lerp(Math.min(this.progress, 0.9f), 1.0f, connectedProgress), false, pr);
            if (connectedIcon != null) {
                int sz = (int) (r.width() - UiUtils.dp(24));
                int x = (getMeasuredWidth() - sz) / 2;
                int y = (getMeasuredHeight() - sz) / 2;
                connectedIcon.setAlpha((int) (255 * connectedProgress));
                connectedIcon.setBounds(x, y, x + sz, y + sz);
                connectedIcon.draw(canvas);
            }

            // When the transition ends, the dispatcher is notified on the UI thread, and clearing
            // connecting and showingConnected moves the next frame into the steady connected
            // branch.
            if (connectedProgress == 1.0f) {
                if (listener != null) {
                    Callback delegate = listener;
                    boolean shouldNotify = notify;
                    CallbackDispatcher callbackDispatcher = (CallbackDispatcher) delegate;
                    // The listener is cast to CallbackDispatcher, so any other
                    // Callback implementation throws ClassCastException here.
                    UiUtils.runOnUIThread(new com.google.android.exoplayer2.audio.FlagTasks(2, callbackDispatcher, shouldNotify));
                }
                this.connecting = false;
                this.showingConnected = false;
                this.progress = 1.0f;
                this.invalidate();
            }

        } else if (!connecting && state == ConnectionsManager.STATE_CONNECTED) {
            // Steady connected: full ring in the theme connected color and an opaque flag.
            // showIcon stays true so a later idle fade also fades the flag out.
            Matrix m = this.matrix;
            m.setRotate(40, r.centerX(), r.centerY());
            Paint pr = this.progressPaint;
            pr.setColor(Theme.getColor("button_ring_connected"));
            pr.setShadowLayer(UiUtils.dp(8), 0, 0, ColorUtils.setAlphaComponent(0xFF00C853, 100));
            this.sweepAngle = 360;
            canvas.drawArc(r, 0.0f, 360.0f, false, pr);
            if (connectedIcon != null) {
                int sz = (int) (r.width() - UiUtils.dp(24));
                int x = (getMeasuredWidth() - sz) / 2;
                int y = (getMeasuredHeight() - sz) / 2;
                connectedIcon.setAlpha(255);
                connectedIcon.setBounds(x, y, x + sz, y + sz);
                connectedIcon.draw(canvas);
            }
            this.showIcon = true;

        } else if (connecting || state == ConnectionsManager.STATE_CONNECTING || state == ConnectionsManager.STATE_RECONNECTING) {
            // Connecting: the arc grows toward 0.9 of the circle (324 degrees) over the default 20
            // s phase.
            final Matrix m = this.matrix;
            m.setRotate(40, r.centerX(), r.centerY());
            final Paint pr = this.progressPaint;
            pr.setColor(0xFF00B0FF);
            pr.setShadowLayer(UiUtils.dp(8), 0, 0, ColorUtils.setAlphaComponent(0xFF00B0FF, 100));
            this.showIcon = false;
            this.sweepAngle = 360.0f * lerp(0.0f, 0.9f, this.progress);
            canvas.drawArc(r, -88.0f, 360.0f * lerp(0.0f, 0.9f, this.progress), false, pr);

            // When the state turns connected during connecting, the final animation carries on from the
            // current progress instead of restarting it.
            if (this.state == ConnectionsManager.STATE_CONNECTED) {
                this.showingConnected = true;
                this.showIcon = true;
                this.connectedProgress = this.progress;
                this.connectedStartTime = System.currentTimeMillis();
                this.connectedElapsed = 0;

            } else if (this.sweepAngle == 324.0f /* 360*0.9 */ && listener != null) {
                ConnectPanel statusView = ((MainScreen) ((CallbackDispatcher) listener).holder).connectButton;
                if (statusView != null) {
                    statusView.setTexts(StringLocalizer.getInstance().getString2(R.string.StillTryingConnect, "StillTryingConnect"), "", true);
                }
            }
        } else {
            // Idle or disconnected: redraws the previous arc and, if showIcon is set, the flag,
            // scaling the paint's current alpha by 1 - fadeOut.
            Paint pr = this.progressPaint;
            pr.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            int alpha = pr.getAlpha();
            pr.setAlpha((int) (alpha * (1.0f - fadeOut)));
            canvas.drawArc(r, -88.0f, this.sweepAngle, false, pr);
            if (connectedIcon != null && this.showIcon) {
                int sz = (int) (r.width() - UiUtils.dp(24));
                int x = (getMeasuredWidth() - sz) / 2;
                int y = (getMeasuredHeight() - sz) / 2;
                connectedIcon.setAlpha((int) (255 * (1.0f - fadeOut)));
                connectedIcon.setBounds(x, y, x + sz, y + sz);
                connectedIcon.draw(canvas);
            }
            // At full fade the arc length is zeroed, the flag is hidden with its alpha restored,
            // and the shader is removed, so color-only arcs drawn later are not painted with the
            // loading gradient.
            if (fadeOut == 1.0f) {
                this.progress = 1.0f;
                this.sweepAngle = 0.0f;
                this.showIcon = false;
                if (connectedIcon != null) {
                    connectedIcon.setAlpha(255);
                }
                pr.setShader(null);
            }
        }
        // Shared timing for the main progress value; the duration chosen below sets the pace for
        // each state.
        boolean needsRedraw = this.progress != 1.0f;
        if (this.progress != 1.0f) {
            long dt2 = System.currentTimeMillis();
            // abs keeps a backward clock change from subtracting time.
            long dur = Math.abs(this.lastFrameTime - dt2);
            dur = dur > 17 ? 17 : dur;
            this.progressElapsed += dur;
            // Default 20s covers the connecting phase; STATE_DISCONNECTING finishes in 1.2s, and STATE_FINDING_SERVER
            // and STATE_BLOCKED take 12s.
            long duration = 20000;
            if (state == ConnectionsManager.STATE_DISCONNECTING) {
                duration = 1200;
            } else if (state == ConnectionsManager.STATE_FINDING_SERVER || state == ConnectionsManager.STATE_BLOCKED) {
                duration = 12000;
            }
            if (this.progressElapsed > duration) {
                this.progressElapsed = duration;
            }
            this.lastFrameTime = dt2;
            if (this.progress != 1.0f) {
                // For example, in STATE_FINDING_SERVER with 6000 ms elapsed the factor is 0.5
                // before easing.
                float factor = this.progressElapsed / (float) duration;
                this.progress = UiUtils.interpolator.getInterpolation(factor);
            }
        }
        if (state == ConnectionsManager.STATE_FINDING_SERVER || state == ConnectionsManager.STATE_DISCONNECTING || state == ConnectionsManager.STATE_BLOCKED) {
            // spinner turns one full circle per second
            long realtime = SystemClock.elapsedRealtime();
            long delta = realtime - lastRealtime;
            lastRealtime = realtime;
            // A 16 ms gap yields 5.76, and the compound assignment truncates spinAngle + 5.76 to
            // an int, so the angle moves 5 degrees.
            spinAngle += (delta * 360.0d / 1000);
            needsRedraw = true;
        }
        if ((showingConnected || state == ConnectionsManager.STATE_DISCONNECTING) && this.connectedProgress != 1.0f) {
            long dt2 = System.currentTimeMillis();
            // connectedStartTime works here as the previous-frame timestamp and is moved forward
            // every frame.
            long dur = Math.abs(this.connectedStartTime - dt2);
            this.connectedElapsed += (dur > 17 ? 17 : dur);
            // For example, STATE_DISCONNECTING fades the icon in 300ms; the connected transition takes
            // 700ms.
            int duration = state == ConnectionsManager.STATE_DISCONNECTING ? 300 : 700;
            if (this.connectedElapsed > duration) {
                this.connectedElapsed = duration;
            }
            this.connectedStartTime = dt2;
            if (this.connectedProgress != 1.0f) {
                this.connectedProgress = UiUtils.interpolator.getInterpolation(this.connectedElapsed / (float) duration);
            }
            needsRedraw = true;
        }
        // The 200 ms fade timer runs in any state whenever fadeOut is below 1.0, not only in the
        // idle branch.
        if (this.fadeOut != 1.0f) {
            long dt2 = System.currentTimeMillis();
            long dur = Math.abs(this.fadeStart - dt2);
            this.fadeElapsed += (dur > 17 ? 17 : dur);
            if (this.fadeElapsed > 200) {
                this.fadeElapsed = 200;
            }
            this.fadeStart = dt2;
            if (this.fadeOut != 1.0f) {
                this.fadeOut = UiUtils.interpolator.getInterpolation(this.fadeElapsed / 200.0f);
            }
            needsRedraw = true;
        }
        // A single invalidate covers every animation that still needs frames.
        if (needsRedraw) {
            this.invalidate();
        }

    }

    /**
     * Linear interpolation without clamping: start at amount 0, stop at amount 1. For example,
     * lerp(0.8, 0, 0.25) = 0.6.
     */
    public static float lerp(float start, float stop, float amount) {
        return stop * amount + (1.0f - amount) * start;
    }

    public ConnectButton(final Context context) {
        super(context);

    }

    /**
     * While loading, only the status text is reset. Otherwise it stores the state and notify flag,
     * swaps icons and restarts the timers onDraw reads for that state. animated decides whether
     * the fade and connected animations restart. It invalidates in every case.
     */
    public final void setState(final int newState, final boolean animated, final boolean notify) {
        if (this.loading) {
            this.statusText = StringLocalizer.getInstance().getString2(R.string.loading, "loading");
        } else {

            this.state = newState;
            this.loading = false;
            this.notify = notify;
            if (newState == ConnectionsManager.STATE_CONNECTED) {
                // The flag comes from the current server's url; with no current server the
                // previous connectedIcon is kept.
                if (MainScreen.currentServer != null) {
                    this.connectedIcon = AppCompatResources.getDrawable(this.getContext(), UiUtils.getFlagResId(this.getContext(), MainScreen.currentServer.url));
                }
                // The connecting sweep has already finished, so the connected transition starts
                // directly; with animated false, connectedProgress keeps its old value.
                if (this.connecting && this.progress == 1.0f) {
                    this.showingConnected = true;
                    this.showIcon = true;
                    if (animated) {
                        this.connectedProgress = 0.0f;
                        this.connectedStartTime = System.currentTimeMillis();
                        this.connectedElapsed = 0;
                    }
                } else if (!sConnected && this.progress == 1.0f) {
                    this.showingConnected = true;
                    this.progress = 0.0f;
                    this.lastFrameTime = System.currentTimeMillis();
                    this.progressElapsed = 0;
                }
                // Marks the connection so a repeated connected state does not restart the fill.
                sConnected = true;
            } else if (newState == ConnectionsManager.STATE_CONNECTING || newState == ConnectionsManager.STATE_RECONNECTING) {
                this.icon = AppCompatResources.getDrawable(this.getContext(), R.drawable.ic_lighting);
                this.icon.setColorFilter(new PorterDuffColorFilter(0xFFD8D8D8, PorterDuff.Mode.MULTIPLY));
                this.sConnected = false;
                this.showingConnected = false;
                this.progress = 0.0f;
                this.lastFrameTime = System.currentTimeMillis();
                this.progressElapsed = 0;
                this.connecting = true;
                this.statusText = "";
                // Fades out a flag still showing from a previous connection.
                if (animated && this.showIcon) {
                    this.fadeOut = 0.0f;
                    this.fadeStart = System.currentTimeMillis();
                    this.fadeElapsed = 0;
                }
            } else if (newState == ConnectionsManager.STATE_FINDING_SERVER || newState == ConnectionsManager.STATE_DISCONNECTING) {
                this.icon = AppCompatResources.getDrawable(this.getContext(), R.drawable.ic_lighting);
                this.icon.setColorFilter(new PorterDuffColorFilter(0xFFD8D8D8, PorterDuff.Mode.MULTIPLY));
                this.progress = 0.0f;
                this.lastFrameTime = System.currentTimeMillis();
                this.progressElapsed = 0;
                // Resetting lastRealtime stops the first spinner step from covering the time since
                // the previous spin.
                this.lastRealtime = SystemClock.elapsedRealtime();
                if (newState == ConnectionsManager.STATE_DISCONNECTING) {
                    // Restarting connectedProgress drives the 300 ms flag fade-out in the
                    // disconnecting branch.
                    this.connectedProgress = 0.0f;
                    this.connectedStartTime = System.currentTimeMillis();
                    this.connectedElapsed = 0;
                }

            } else if (newState == ConnectionsManager.STATE_BLOCKED) {
                this.icon = AppCompatResources.getDrawable(this.getContext(), Theme.dayTheme ? R.drawable.ic_blocked_internet_light : R.drawable.ic_blocked_internet_night);
                this.progress = 0.0f;
                this.lastFrameTime = System.currentTimeMillis();
                this.progressElapsed = 0;
                this.lastRealtime = SystemClock.elapsedRealtime();
                // Never true inside the STATE_BLOCKED branch, so connectedProgress is not touched here.
                if (newState == ConnectionsManager.STATE_DISCONNECTING) {
                    this.connectedProgress = 0.0f;
                    this.connectedStartTime = System.currentTimeMillis();
                    this.connectedElapsed = 0;
                }

            } else {
                // Disconnected and any other state: clears the connection flags and the text, and
                // starts the idle fade when animated.
                this.sConnected = false;
                this.statusText = "";
                this.connecting = false;
                if (animated) {
                    this.fadeOut = 0.0f;
                    this.fadeStart = System.currentTimeMillis();
                    this.fadeElapsed = 0;
                }
            }
        }
        // Runs even while loading so the refreshed status text is drawn.
        this.invalidate();
    }

    /**
     * Enters loading only when not already loading and either the server list is empty or force is
     * true; for example, 3 servers with force false returns with no change.
     */
    public final void startLoading(final boolean force) {
        if (this.loading) return;
        if (ConnectionsManager.servers.size() != 0 && !force) return;
        this.loading = true;
        this.statusText = StringLocalizer.getInstance().getString2(R.string.loading, "loading");
        // Restarts the two-pass loading sequence from its first pass.
        this.indeterminate = true;
        this.progress = 0.0f;
        this.lastFrameTime = System.currentTimeMillis();
        this.progressElapsed = 0;
        this.invalidate();
    }

    /**
     * A press that goes down and comes up inside the ring counts as a click. Returning true keeps
     * the gesture's later events coming to this view.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            RectF r = this.bounds;
            switch (action) {
                case (MotionEvent.ACTION_DOWN):
                case (MotionEvent.ACTION_POINTER_DOWN):
                    // Refuses another pointer while a press is already tracked.
                    if (pressedButton != null) {
                        return false;
                    }
                    // Returning false for a down outside the ring lets the rest of that gesture go
                    // elsewhere.
                    if (!r.contains((int) event.getX(), (int) event.getY())) {
                        return false;
                    }

                    pressedButton = this;
                    return true;

                case (MotionEvent.ACTION_UP):
                case (MotionEvent.ACTION_POINTER_UP):
                // CANCEL only clears the pressed state; a cancelled gesture never counts as a
                // click.
                case (MotionEvent.ACTION_CANCEL):

                    pressedButton = null;
                    if (action == MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    // A release outside the ring clears the press without a click.
                    if (!r.contains((int) event.getX(), (int) event.getY())) {
                        return false;
                    }

                    // The listener is cast to CallbackDispatcher, and its holder to MainScreen, to
                    // reach the connect handler.
                    if (listener != null)
                        ((MainScreen) ((CallbackDispatcher) listener).holder).onConnectClick(false);
                    return true;

                // Only pressedButton follows the pointer; the release is checked against the
                // bounds on its own, so sliding out and back in still clicks.
                case (MotionEvent.ACTION_MOVE):
                case (MotionEvent.ACTION_HOVER_MOVE):
                    if (!r.contains((int) event.getX(), (int) event.getY())) {
                        pressedButton = null;
                        return true;

                    }
                    pressedButton = this;
                    return true;
                default:
                    return false;
            }
    }

    /**
     * The delegate must be a CallbackDispatcher whose holder is a MainScreen, because onDraw and
     * onTouchEvent cast it that way.
     */
    public void setOnDelegate(Callback onDelegate) {
        this.listener = onDelegate;
    }
}
