/*
 * Draws a fixed row of five star icons and treats a release on the fifth star as a top rating.
 * onDraw places the stars and records the fifth one's bounds in lastStarBounds, which onTouchEvent
 * tests the release point against. Both release paths need a listener and a fully opaque
 * ratingPanel on the result screen. A release on the fifth star saves appRated, starts the Play
 * in-app review flow and fades the panel out. Any other release dispatches REQUEST_CODE_9 through
 * CallbackDispatcher.
 */
package app.ui3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import app.core.AppConfig;
import app.core.CallbackDispatcher;
import app.core.StringLocalizer;
import app.core.UiUtils;
import app.theme.SpinnerDialog;
import app.ui.AnimationEndListener;
import app.ui.ResultFragment;
import app.util.AdLoadConfig;

import com.alrito.connection.core.ApplicationLoader;
import com.alrito.ui.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public final class RouteController extends View {
    public Drawable starIcon;
    public RatingListener clickListener;
    /**
     * Set to this view while a press is in progress, so a second down during that press is
     * refused.
     */
    public RouteController pressedView;
    public RectF lastStarBounds;

    public RouteController(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        for (int i = 0; i < 5; i++) {
            // Stars are 35 dp wide on a 52 dp pitch (35 dp plus a 17 dp gap), so star 4 spans
            // 208..243 dp, exactly the width onMeasure reports.
            int start = UiUtils.dp(52f) * i;
            int end = start + UiUtils.dp(35f);
            int top = 0, bottom = UiUtils.dp(35.0f);

            starIcon.setBounds(start, top, end, bottom);
            starIcon.draw(canvas);
            if(i == 4){
                lastStarBounds.set(start,top,end,bottom);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five 35 dp stars plus four 17 dp gaps give 175 + 68 = 243 dp of width and one star of
        // height; the incoming measure specs are ignored.
        int width = UiUtils.dp(35.0f) * 5 + UiUtils.dp(17.0f) * 4;
        int height = UiUtils.dp(35.0f);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            if (pressedView != null) {
                return false;
            }
            pressedView = this;
            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            pressedView = null;
            // Pointer-up is handled like up; a cancelled gesture never counts as a rating.
            if(action != MotionEvent.ACTION_CANCEL && lastStarBounds.contains(event.getX(),event.getY())){
                if (clickListener != null) {
                    // clickListener must be an AdLoadConfig whose delegate is an AnchoredIconView,
                    // and that view's delegate must be a StringLocalizer holding a ResultFragment
                    // in data; other types throw ClassCastException here.
                    Delegate delegate = ((AnchoredIconView) ((AdLoadConfig) clickListener).delegate).delegate;
                    // Requiring alpha of exactly 1 ignores releases while the panel is fading,
                    // including during the 300 ms fade-out started below.
                    if (delegate != null && ((ResultFragment) ((StringLocalizer) delegate).data).ratingPanel.getAlpha() == 1.0f) {
                        String language = MainActivity.currentLanguage;
                        StringLocalizer localizer = (StringLocalizer) delegate;
                        Activity parentActivity = ((ResultFragment) localizer.data).getParentActivity();
                        if (parentActivity != null) {
                            AppConfig.appRated = true;
                            // commit() writes the flag synchronously, so it is stored before the
                            // review request starts.
                            ApplicationLoader.appContext.getSharedPreferences("appconfig", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("appRated", AppConfig.appRated)
                                    .commit();

                            ReviewManager reviewManager = ReviewManagerFactory.create(parentActivity);

                            // The request completes asynchronously. On success the review flow
                            // launches on the same activity; on failure ResultFragment.openMarket
                            // is called with it instead.
                            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                            request.addOnCompleteListener((task) -> {
                                if (task.isSuccessful()) {
                                    ReviewInfo reviewInfo = task.getResult();
                                    // We got the ReviewInfo object
                                    reviewManager.launchReviewFlow(parentActivity, reviewInfo);
                                }
                            });
                            request.addOnFailureListener((exception) -> {
                                ResultFragment.openMarket(parentActivity);
                            });
                            ((ResultFragment) localizer.data).ratingPanel
                                    .animate()
                                    .alpha(0)
                                    .setListener(new AnimationEndListener(localizer, 1))
                                    .setDuration(300)
                                    .start();
                        }
                    }

                }

            } else {
                // Reached by any up or pointer-up outside the fifth star and by every cancel.
                if (clickListener != null) {
                    Delegate delegate = ((AnchoredIconView) ((AdLoadConfig) clickListener).delegate).delegate;
                    if (delegate != null && ((ResultFragment) ((StringLocalizer) delegate).data).ratingPanel.getAlpha() == 1.0f) {
                        String language = MainActivity.currentLanguage;
                        CallbackDispatcher dispatcher = CallbackDispatcher.getInstance();
                        CubicBezierInterpolator spinnerStyle = SpinnerDialog.CUBIC_BEZIER;
                        // Dispatches REQUEST_CODE_9 with argument 8 and no payload, and leaves the
                        // rating panel visible.
                        dispatcher.dispatch(CallbackDispatcher.REQUEST_CODE_9, 8, null);
                    }

                }

            }
            // Every up, pointer-up or cancel is consumed; moves and other actions return false.
            return true;
        }
        return false;
    }

    public void setOnClick(RatingListener onClickListener) {
        clickListener = onClickListener;
    }
}
