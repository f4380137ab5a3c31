/*
 * Hosts a stack of BaseFragment pages in two full-size FrameLayouts that trade roles, so the page
 * coming into view always ends up in frontLayer. presentFragment pushes and closeFragment pops.
 * Each sets busy and a wall-clock startTime, queues a PageDismissTask where a page must be cleaned
 * up, and starts an animation. The animation is either a 200 ms fade of the whole host when no
 * page lies beneath, or a stepwise scale-and-fade run by TransitionStep through startAnimation.
 * finishTransition ends each transition by running the queued task, clearing busy and restoring
 * alpha; until then isTransitioning refuses new pushes and pops.
 */
package app.theme;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import app.layout.AppUtils;
import app.core.UiUtils;

import com.alrito.ui.MainActivity;

import java.util.ArrayList;

public final class HostActivity extends FrameLayout {
    public NotificationListener delegate;
    public float progress;
    public long lastFrameTime;
    /**
     * The one step allowed to run. A posted TransitionStep that no longer matches this field does
     * nothing.
     */
    public Runnable pendingStep;
    /**
     * frontLayer and backLayer are swapped by reference on every push and pop, so neither name
     * stays tied to one FrameLayout.
     */
    public FrameLayout frontLayer;
    public ToolbarView actionBar;
    public FrameLayout backLayer;
    public PageDismissTask pendingPop;
    public Runnable pendingPush;
    public Activity activity;
    public AnimatorSet animatorSet;
    public DecelerateInterpolator decelerate;
    public AccelerateDecelerateInterpolator accelerate;
    public boolean busy;
    /**
     * System.currentTimeMillis() when the transition began, or when its first step or fade
     * actually started; isTransitioning measures the 1.5 s limit from it.
     */
    public long startTime;
    /**
     * BaseFragment pages in push order. The page read through getFromEnd(pages, 1) is treated as
     * the top.
     */
    public ArrayList pages;

    public static float lerp(HostActivity stack, float f, float f2, float f3) {
        stack.getClass();
        // Linear blend from f to f2 by f3. Example: lerp(1.2, 1.0, 0.25) = 0.9 + 0.25 = 1.15.
        return (f * (1.0f - f3)) + (f2 * f3);
    }

    // A transition running for more than 1.5 s is treated as stuck and finished.
    public final boolean isTransitioning() {
        if (this.busy && this.startTime < System.currentTimeMillis() - 1500) {
            finishTransition(true);
        }
        return this.busy;
    }

    public final void closeFragment() {
        BaseFragment baseFragment;
        // With a delegate and at most one page, the delegate (cast to MainActivity) is finished,
        // and the code below still runs.
        if (this.delegate != null) {
            Activity activity = (MainActivity) this.delegate;
            if (this.pages.size() <= 1) {
                activity.finish();
            }
        }
        if (!isTransitioning() && !this.pages.isEmpty()) {
            BaseFragment baseFragment2 = (BaseFragment) android.support.v4.media.AppHelpers.getFromEnd(this.pages, 1);
            if (this.pages.size() > 1) {
                baseFragment = (BaseFragment) android.support.v4.media.AppHelpers.getFromEnd(this.pages, 2);
            } else {
                baseFragment = null;
            }
            if (baseFragment != null) {
                View view;
                // Swapping first makes the closing page's layer the back layer, so the lower page
                // is attached to the new front layer.
                FrameLayout frameLayout = this.backLayer;
                this.backLayer = this.frontLayer;
                this.frontLayer = frameLayout;
                baseFragment.setParentLayout(this);
                if (baseFragment.fragmentView == null) {
                    view = baseFragment.onCreateView(this.activity);
                } else {
                    view = baseFragment.fragmentView;
                }
                baseFragment.onResume();
                this.frontLayer.setVisibility(View.VISIBLE);
                // The view is detached from any previous parent before addView, which throws for a
                // child that already has one. A failure while detaching is ignored.
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup != null) {
                    try {
                        viewGroup.removeView(view);
                    } catch (Exception e) {
                    }
                }
                this.frontLayer.addView(view);
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                layoutParams.width = -1;
                layoutParams.height = -1;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = 0;
                layoutParams.topMargin = 0;
                view.setLayoutParams(layoutParams);
                this.startTime = System.currentTimeMillis();
                this.busy = true;
                // Type 0 pauses, destroys and removes the closing page once the transition
                // finishes.
                this.pendingPush = new PageDismissTask(this, baseFragment2, 0);
                if (this.pages.size() > 2) {
                    this.frontLayer.setAlpha(1.0f);
                }
                // Pop direction, fresh progress and no start delay. With more than two pages each
                // step only fades the back layer.
                startAnimation(false, true, false, this.pages.size() > 2);
                return;
            }
            // With no lower page, the closing page leaves through a 200 ms fade of the whole host,
            // and the type 1 task removes it and hides the host.
            this.startTime = System.currentTimeMillis();
            this.busy = true;
            this.pendingPush = new PageDismissTask(this, baseFragment2, 1);
            ArrayList<Animator> arrayList = new ArrayList<>();
            arrayList.add(ObjectAnimator.ofFloat(this, View.ALPHA, new float[]{1.0f, 0.0f}));
            this.animatorSet = new AnimatorSet();
            this.animatorSet.playTogether(arrayList);
            this.animatorSet.setInterpolator(this.accelerate);
            this.animatorSet.setDuration(200);
            this.animatorSet.addListener(new TransitionListener(this, 1));
            this.animatorSet.start();
        }
    }

    public final void finishTransition(boolean z) {
        // Drops the hardware layer set in startAnimation.
        this.backLayer.setLayerType(View.LAYER_TYPE_NONE, null);
        // Clearing busy before running a task also blocks the second block, so one call runs at
        // most one of the two queued tasks.
        if (this.busy && this.pendingPush != null) {
            this.busy = false;
            this.startTime = 0;
            Runnable runnable = this.pendingPush;
            this.pendingPush = null;
            runnable.run();
        }
        if (this.busy && this.pendingPop != null) {
            this.busy = false;
            this.startTime = 0;
            PageDismissTask page = this.pendingPop;
            this.pendingPop = null;
            page.run();
        }
        if (this.animatorSet != null) {
            // Only a forced finish (z true, from isTransitioning) cancels a running animator;
            // either way the reference is dropped.
            if (z) {
                this.animatorSet.cancel();
            }
            this.animatorSet = null;
        }
        this.busy = false;
        setAlpha(1.0f);
        if (!(this.pages == null || this.pages.isEmpty())) {
            ((BaseFragment) android.support.v4.media.AppHelpers.getFromEnd(this.pages, 1)).onEndAnimations();
        }
    }

    public final void presentFragment(BaseFragment baseFragment, boolean z) {
        BaseFragment baseFragment2;
        // A push is refused while a transition runs or when the page's onCreate returns false.
        if (!isTransitioning() && baseFragment.onCreate()) {
            View view;
            if (this.pages.isEmpty()) {
                baseFragment2 = null;
            } else {
                baseFragment2 = (BaseFragment) android.support.v4.media.AppHelpers.getFromEnd(this.pages, 1);
            }
            baseFragment.setParentLayout(this);
            if (baseFragment.fragmentView == null) {
                view = baseFragment.onCreateView(this.activity);
            } else {
                view = baseFragment.fragmentView;
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                }
            }
            // The new page is attached to the back layer, and the swap below moves it to the front
            // layer above the page it covers.
            this.backLayer.addView(view);
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            layoutParams.width = -1;
            layoutParams.height = -1;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            view.setLayoutParams(layoutParams);
            this.pages.add(baseFragment);
            baseFragment.onResume();
            FrameLayout frameLayout = this.frontLayer;
            this.frontLayer = this.backLayer;
            this.backLayer = frameLayout;
            this.frontLayer.setVisibility(View.VISIBLE);
            bringChildToFront(this.frontLayer);
            // The first page has nothing beneath it, so the whole host fades in over 200 ms and
            // hidePage receives null, which does nothing.
            if (this.pages.size() == 1) {
                hidePage(baseFragment2);
                this.startTime = System.currentTimeMillis();
                this.busy = true;
                this.animatorSet = new AnimatorSet();
                this.animatorSet.play(ObjectAnimator.ofFloat(this, View.ALPHA, new float[]{0.0f, 1.0f}));
                this.animatorSet.setInterpolator(this.accelerate);
                this.animatorSet.setDuration(200);
                this.animatorSet.addListener(new TransitionListener(this, 0));
                this.animatorSet.start();
                return;
            }
            this.startTime = System.currentTimeMillis();
            this.busy = true;
            // Type 2 runs hidePage on the covered page when the transition finishes, taking its
            // view out and hiding the back layer.
            this.pendingPop = new PageDismissTask(this, baseFragment2, 2);
            // Above two pages the front layer starts at scale 1.2, the first value of the step's
            // scale from 1.2 to 1.0.
            if (this.pages.size() > 2) {
                this.frontLayer.setAlpha(1.0f);
                this.frontLayer.setScaleY(1.2f);
                this.frontLayer.setScaleX(1.2f);
            }
            startAnimation(true, true, z, this.pages.size() > 2);
        }
    }

    public final void hidePage(BaseFragment baseFragment) {
        if (baseFragment != null) {
            if (baseFragment.fragmentView != null) {
                ViewGroup viewGroup = (ViewGroup) baseFragment.fragmentView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeViewInLayout(baseFragment.fragmentView);
                }
            }
            this.backLayer.setVisibility(View.INVISIBLE);
        }
    }

    public final void refreshLayout(boolean z, boolean z2) {
        // Skipped while busy. With z true every page, the top included, loses its view. With z
        // false the top keeps its view, so a z2 rebuild runs only if it had none.
        if (!this.busy) {
            int size = this.pages.size();
            if (!z) {
                size--;
            }
            int i = 0;
            while (i < size) {
                BaseFragment fragment = (BaseFragment) this.pages.get(i);
                if (fragment.fragmentView != null) {
                    ViewGroup viewGroup = (ViewGroup) fragment.fragmentView.getParent();
                    if (viewGroup != null) {
                        try {
                            viewGroup.removeViewInLayout(fragment.fragmentView);
                        } catch (Exception e) {
                        }
                    }
                    // Clearing fragmentView makes the page build a new view through onCreateView
                    // the next time it is shown.
                    fragment.fragmentView = null;
                }
                fragment.parentLayout = null;
                ((BaseFragment) this.pages.get(i)).setParentLayout(this);
                i++;
            }
            if (z2 && !this.pages.isEmpty()) {
                int size2 = this.pages.size() - 1;
                // only rebuild when the top page has no view yet
                if (!this.pages.isEmpty() && (this.pages.isEmpty() || this.pages.size() - 1 != size2 || ((BaseFragment) this.pages.get(size2)).fragmentView == null)) {
                    i = 0;
                    // Lower pages that still have an attached view are paused and detached,
                    // leaving only the top page in the front layer.
                    while (i < size2) {
                        BaseFragment baseFragment = (BaseFragment) this.pages.get(i);
                        if (baseFragment.fragmentView != null) {
                            ViewGroup viewGroup2 = (ViewGroup) baseFragment.fragmentView.getParent();
                            if (viewGroup2 != null) {
                                baseFragment.onPause();
                                viewGroup2.removeView(baseFragment.fragmentView);
                            }
                        }
                        i++;
                    }
                    BaseFragment baseFragment2 = (BaseFragment) this.pages.get(size2);
                    baseFragment2.setParentLayout(this);
                    View view;
                    if (baseFragment2.fragmentView == null) {
                        view = baseFragment2.onCreateView(this.activity);
                    } else {
                        view = baseFragment2.fragmentView;
                        ViewGroup viewGroup3 = (ViewGroup) view.getParent();
                        if (viewGroup3 != null) {
                            viewGroup3.removeView(view);
                        }
                    }
                    this.frontLayer.addView(view, AppUtils.createFrameSize(-1, -1.0f));
                    baseFragment2.onResume();
                }
            }
        }
    }

    public final void startAnimation(boolean z, boolean z2, boolean z3, boolean z4) {
        if (z2) {
            this.progress = 0.0f;
            this.lastFrameTime = System.nanoTime() / 1000000;
        }
        // Renders the back layer through a hardware layer while it is scaled and faded.
        this.backLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Replacing pendingStep turns any earlier posted step into a no-op. The arguments map as z
        // to hasOverlay, z2 to animated and z4 to fadeOnly.
        this.pendingStep = new TransitionStep(this, z2, z, z4);
        UiUtils.postDelayed(this.pendingStep, z3 ? 250 : 0);
    }

    public void setDelegate(NotificationListener mainActivity) {
        this.delegate = mainActivity;
    }

    public HostActivity(Context context) {
        super(context);
        this.activity = (Activity) context;
    }
}
