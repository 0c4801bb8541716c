/*
 * Shows a loading screen for one item: a title, a circular thumbnail, a progress wheel, a status
 * text line and a retry button, plus an optional hint dialog. Child views are looked up once in
 * postConstruct, which runs on the first call to either setOperation or onLayout. setOperation
 * subscribes to the operation's removed signal and, for list or bucket operations, to child state
 * changes. Listener callbacks are posted to the UI thread, where they update the status text, the
 * wheel and the retry button, and they share the paused set and the failure flag with
 * setOperation. onLayout centres the wheel, image and retry button, stacks the remaining children
 * above and below them, and starts a one-time thumbnail load. animate hides the whole view with a
 * reveal or with one or two fades.
 */
package br.com.solvanex.android.collectionview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeTextView;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.collectionview.gesture.HasOnDoubleTapListener;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.glide.DpsGlideUrl;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationBucket;
import br.com.solvanex.android.operation.OperationChildItemListener;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.operation.exceptions.ModelObjectException;
import br.com.solvanex.android.operation.refresh.SearchRefreshOperation;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.CalledFromWrongThreadException;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * View that shows a splash screen for an item, with an optional image and the progress
 * of the item's operation.
 */
public class SplashScreenView extends ViewGroup implements HasOnDoubleTapListener,
                                                           HasOnGestureListener {
    /**
     * The constructor fills these five fields through the application graph. They must stay
     * package-visible because the inject adapter assigns them directly.
     */
    @Inject
    ThreadUtils _threadUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    BackgroundExecutor _backgroundExecutor;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ChromeCustomization _chromeCustomization;

    /**
     * Both showPreviewHintDialog and loadImage cast this to Activity, so the view must be inflated
     * with an Activity context.
     */
    private Context _context;

    /**
     * The child views stay null until postConstruct finds them, so setTitle and setProgressMessage
     * depend on postConstruct having run.
     */
    private ChromeTextView _operationProgressView  = null;
    private ChromeTextView _titleView = null;
    private OperationProgressWheel _progressWheel = null;
    private CircularImageView _imageView = null;
    private TextView _downloadThrowableView = null;
    private InvalidateLifecycleButton _retryButton = null;
    private AlertDialog _previewHintDialog = null;

    private ContentElement _contentElement = null;
    /**
     * compareAndSet in loadImage flips this from false to true, so only the first layout pass that
     * meets the other conditions starts a thumbnail load. Nothing in this class resets it.
     */
    private AtomicBoolean _isImageLoaded = new AtomicBoolean(false);
    /**
     * Guards postConstruct so that the style setup, the child lookups and the retry click listener
     * are applied only once.
     */
    private boolean _hasPostConstructed = false;

    private Operation _operation = null;
    /**
     * Maps each operation state to its status text. While it is null, both listeners leave the
     * text unchanged.
     */
    private Map<OperationState, String> _operationStateTextMap = null;
    // Last message announced for accessibility, so the same message is not announced twice.
    private String _previousAccessibilityMessage = null;
    /**
     * Set when a FAILED operation is dispatched and cleared by setOperation. While it is true, the
     * child-state listener does not overwrite the failure message.
     */
    private boolean _hasOperationFailed = false;

    /**
     * Keep track of the operations that are paused.
     */
    private final Set<Operation> _pausedOperations = new HashSet<Operation>();

    /**
     * Gesture listener that accepts down events.
     */
    private final OnGestureListener.SimpleOnGestureListener _gestureListener =
            new OnGestureListener.SimpleOnGestureListener()  {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true reports every down event as handled by this view.
            return true;
        }
    };

    /**
     * Listen to when an Operation's sub operations move to a different state
     */
    private final OperationChildItemListener _operationChildItemStateListener =
            new OperationChildItemListener() {

        // This may be called off the main thread, so all work is posted to the UI thread, which is
        // the only place _pausedOperations is touched. Only ACTIVE and PAUSED are handled; every
        // other child state is ignored.
        @Override
        public void onOperationChildItemStateChange(final Operation<OperationProgress> operation,
                                                    final OperationState state) {

            switch(state) {
                case ACTIVE:
                case PAUSED:
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, with children A and B paused the set is {A, B}. When A
                            // turns active the set becomes {B}, which is not empty, so the paused
                            // text stays. When B then turns active the set is empty and the ACTIVE
                            // text is shown.
                            if(state == OperationState.PAUSED) {
                                _pausedOperations.add(operation);
                            } else {
                                _pausedOperations.remove(operation);

                                if(!_pausedOperations.isEmpty()) {
                                    //There are other operations paused, don't go back to active state
                                    return;
                                }
                            }

                            // If no text map was supplied, the paused set is still tracked but no
                            // text changes.
                            if(_operationStateTextMap != null &&
                                    !_hasOperationFailed) {
                                // Once the operation has failed, the failure text stays
                                setProgressMessage(
                                    _operationStateTextMap.get(state),
                                    false);
                            }

                        }
                    });
                    break;
            }
        }
    };

    /**
     * Listener for when determinate progress begins
     */
    private final ProgressWheel.ProgressCallback _progressCallback = new ProgressWheel.ProgressCallback() {

        // The status text stays hidden until the wheel starts drawing determinate progress.
        @Override
        public void onStartedDrawingDeterminateProgress() {
            // Do not show progress text until determinate progress starts
            _operationProgressView.setVisibility(VISIBLE);
        }

        @Override
        public void onProgressUpdate(float progressIncrement) {
            // Do nothing
        }
    };

    /**
     * Updates the progress text and retry button from the operation's final state
     */
    private final Signal.Handler<Operation<OperationProgress>> _operationRemovedHandler =
            new Signal.Handler<Operation<OperationProgress>>() {
        // setOperation also calls this directly, so it renders the operation's current state at
        // once and again when the operation is removed.
        @Override
        public void onDispatch(final Operation<OperationProgress> operation) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The state is read when the posted runnable runs, not when dispatch happens,
                    // so it reflects the latest state.
                    OperationState state = operation.getState();
                    switch(state) {
                        case CANCELLED:
                        case COMPLETED:
                            if(_operationStateTextMap != null) {
                                setProgressMessage(_operationStateTextMap.get(state), false);
                            }
                            break;
                        case FAILED:
                            // Latching the failure keeps later ACTIVE or PAUSED child updates from
                            // replacing the error text. The status line is forced visible even if
                            // determinate progress never started.
                            _hasOperationFailed = true;
                            _operationProgressView.setVisibility(VISIBLE);
                            // A determinate progress wheel stays visible after a failure.
                            if(!_progressWheel.isDeterminate()) {
                                _progressWheel.setVisibility(View.INVISIBLE);
                            }
                            _retryButton.setVisibility(VISIBLE);
                            _imageView.setHighlightEnabled(true);

                            // The message depends on the throwable's type, checked in this order:
                            // unknown host, distribution error, model error from a search refresh,
                            // and finally a generic download failure. Each failure message is
                            // passed with the accessibility flag set.
                            Throwable throwable = operation.getThrowable();
                            if (throwable instanceof UnknownHostException) {
                                setProgressMessage(MainApplication.getResourceString(R.string.loading_no_internet), true);
                            } else if(throwable instanceof DistributionException) {
                                DistributionException distributionException = (DistributionException) throwable;

                                // The preview hint dialog is shown as well as the text message,
                                // not instead of it.
                                if (isErrorFromNonExistingPreviewPublication(distributionException)) {
                                    showPreviewHintDialog();
                                }

                                if (distributionException.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                                    setProgressMessage(MainApplication.getResourceString(R.string.loading_no_internet), true);
                                } else {
                                    setProgressMessage(distributionException.getUserFacingErrorMessage(), true);
                                }
                            } else if(throwable instanceof ModelObjectException &&
                                    operation instanceof SearchRefreshOperation) {
                                // No retry is offered when a search refresh fails with a model error.
                                setProgressMessage(
                                        ((ModelObjectException) throwable)
                                                .getUserFacingErrorMessage(),
                                        true);
                                // This undoes the retry button and highlight that were enabled
                                // above, for this one case.
                                _retryButton.setVisibility(INVISIBLE);
                                _imageView.setHighlightEnabled(false);

                            } else {
                                setProgressMessage(MainApplication.getResourceString(R.string.download_failed), true);
                            }
                            break;
                        default:
                            // Do nothing
                    }
                }
            });
        }
    };

    /**
     * A type of animation to be run when the splash screen is hidden.
     */
    public enum AnimationType {
        /** Animate the SplashscreenView all in all at once via a circular reveal. */
        REVEAL_AND_HIDE,
        /** Fade out the SplashscreenView. */
        FADE_AND_HIDE,
        /** Fade out the underlying content of the SplashscreenView first, then fade the container. */
        TWO_STAGE_FADE_AND_HIDE
    }

    /**
     * Injection runs first, so the injected services are available to every later call. The
     * children are looked up later in postConstruct.
     */
    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _context = context;
    }

    /**
     * This can be called any number of times; only the first call does the work. It expects
     * children with these ids and types, otherwise the casts or the later calls on them fail.
     */
    public void postConstruct() {
        if(!_hasPostConstructed) {
            // The loading style, and each of its two fields, may be missing; each one is applied
            // only when present.
            ChromeStyleDescriptor styleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.LOADING_STYLE);
            if(styleDescriptor != null) {
                if(styleDescriptor.backgroundColor != null) {
                    setBackgroundColor(styleDescriptor.backgroundColor);
                }

                if(styleDescriptor.backgroundOpacity != null) {
                    // Alpha set on this view also dims every child.
                    this.setAlpha(styleDescriptor.backgroundOpacity.floatValue());
                }
            }

            _titleView = (ChromeTextView) dpsFindViewById(R.id.splash_screen_title);

            _progressWheel = (OperationProgressWheel) dpsFindViewById(R.id.splash_screen_progress_wheel);

            _imageView = (CircularImageView) dpsFindViewById(R.id.splash_screen_circular_image_view);

            _operationProgressView = (ChromeTextView) dpsFindViewById(R.id.splash_screen_operation_progress);
            _operationProgressView.setTextType(ChromeTextView.TYPE_HIGHLIGHT);
            //splash screen views use the "loading" style

            _chromeCustomization.registerViews(ChromeViewType.LOADING_STYLE,
                    _titleView, _progressWheel, _operationProgressView);

            // The image view's layout depends on this button being found here, because onLayout
            // positions the trailing children relative to it.
            _retryButton = (InvalidateLifecycleButton) dpsFindViewById(R.id.splash_screen_retry_button);

            /**
             * Use the theme's custom retry drawable for the "loading" style, if there is one.
             */
            Drawable retryDrawable = _chromeCustomization
                    .getCustomDrawable(ChromeViewType.LOADING_STYLE,
                                       R.drawable.loading_retry, false);
            if(retryDrawable != null) {
                _retryButton.setImageDrawable(retryDrawable);
            }
            // Forgetting the last announced message means that if the retry fails with the same
            // error, it is announced again.
            _retryButton.addOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    _previousAccessibilityMessage = null;
                }
            });

            _hasPostConstructed = true;
        }
    }

    /**
     * Every child lookup in postConstruct goes through this one method.
     */
    View dpsFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * This needs postConstruct to have run, otherwise _titleView is null.
     */
    public void setTitle(String title) {
        _titleView.setText(title);
    }

    public void setContentElement(ContentElement contentElement) {
        _contentElement = contentElement;
    }

    public void setThrowable(Throwable throwable) {
    }

    /**
     * This must run on the main thread, because it shares the paused set and the failure flag with
     * the listeners' UI-thread runnables. The order matters: reset the state, detach from the old
     * operation, attach to the new one, then render its current state. Passing null detaches
     * everything and also clears the wheel's operation.
     */
    public void setOperation(Operation operation, Map<OperationState, String> operationStateTextMap) {
        if(!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must set Operation from main thread.");
        }

        // The steps below touch child views, so the lookup has to happen first.
        postConstruct();

        _operationStateTextMap = operationStateTextMap;
        _hasOperationFailed = false;
        _pausedOperations.clear();

        // Detaching the old operation first keeps its late callbacks from writing into the view
        // while it shows the new operation.
        if(_operation != null) {
            if(_operation instanceof OperationList) {
                ((OperationList) _operation).removeOperationChildItemListener(this);
            } else if(_operation instanceof OperationBucket) {
                ((OperationBucket) _operation).removeOperationChildItemListener(this);
            }
            _operation.getRemovedSignal().remove(_operationRemovedHandler);
        }

        _operation = operation;
        if(_operation != null) {
            //Reset the progress text
            setProgressMessage(null, false);

            // Every new operation starts from the running look: wheel visible, no retry button, no
            // highlight.
            _progressWheel.setVisibility(VISIBLE);
            _retryButton.setVisibility(INVISIBLE);
            _imageView.setHighlightEnabled(false);

            if(_operation instanceof OperationList) {
                ((OperationList) _operation).addOperationChildItemListener(this, _operationChildItemStateListener);
            } else if (_operation instanceof OperationBucket) {
                ((OperationBucket) _operation).addOperationChildItemListener(this, _operationChildItemStateListener);
            }
            _operation.getRemovedSignal().add(_operationRemovedHandler);
            // The immediate dispatch shows a final state for an operation that had already
            // completed, been cancelled or failed before it was set here.
            _operationRemovedHandler.onDispatch(_operation);

        }

        //Listen for determinate progress
        _progressWheel.setCallback(_progressCallback);

        //Let the progress wheel track the operation
        _progressWheel.setOperation(_operation);
    }

    /**
     * The text changes only when the message differs from what is shown, and null always clears
     * it. It is announced only when the flag is set, the message is non-null and it differs from
     * the last announced one. For example, "download failed" dispatched twice is spoken once,
     * until a retry click clears _previousAccessibilityMessage.
     */
    private void setProgressMessage(String message,
                                    boolean announceForAccessibility) {

        if(message == null || !message.equals(_operationProgressView.getText())) {
            _operationProgressView.setText(message);
            if (message != null && announceForAccessibility && !message.equals(_previousAccessibilityMessage)) {
                _previousAccessibilityMessage = message;
                _operationProgressView.announceForAccessibility(message);
            }
        }
    }

    /**
     * One listener object serves as both the double-tap and the gesture listener.
     */
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    /**
     * Hides the splash screen with the given animation.
     */
    @SuppressLint("NewApi")
    public void animate(final AnimationType animationType) {
        switch (animationType) {
            case REVEAL_AND_HIDE:
                // Circular reveal needs Lollipop (API 21) or later; older devices fall back to the
                // two-stage fade.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The circle is centred on the view and shrinks from half the larger side to
                    // zero. For a 1080 by 1920 view that is from 960 to 0.
                    int radius = Math.max(getMeasuredWidth(), getMeasuredHeight()) / 2;
                    Animator animator = ViewAnimationUtils.createCircularReveal(this,
                            getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius, 0);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE is set only after the animation ends, so the view stays visible
                            // while the circle shrinks.
                            setVisibility(View.GONE);
                        }
                    });

                    animator.start();
                } else {
                    // Do the two stage animation
                    animate(AnimationType.TWO_STAGE_FADE_AND_HIDE);
                }
                break;
            case TWO_STAGE_FADE_AND_HIDE:
                // First fade out all of the children
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
                // The children fade over 150 ms, then FADE_AND_HIDE fades the container for
                // another 150 ms, 300 ms in total.
                valueAnimator.setDuration(150L);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        // All children share the same alpha on each frame, including children
                        // added after the animation started.
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            child.setAlpha(value);
                        }
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Do nothing

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // Do nothing

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Do nothing

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Then fade out the SplashScreenView
                        animate(AnimationType.FADE_AND_HIDE);
                    }
                });
                valueAnimator.start();
                break;
            case FADE_AND_HIDE:
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
                objectAnimator.setDuration(150L);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's alpha is left at 0 after this.
                        setVisibility(View.GONE);
                    }
                });
                objectAnimator.start();
                break;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // XML children get MarginLayoutParams because onLayout casts each stacked child's params
        // to that type.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view takes the full size the parent offers, whatever the spec mode is.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();

                // A MATCH_PARENT dimension becomes this view's size with AT_MOST, WRAP_CONTENT
                // gets UNSPECIFIED, and a fixed size is passed with EXACTLY. For example, on a
                // 1080-wide view a MATCH_PARENT width measures with AT_MOST 1080, and a 200 px
                // width with EXACTLY 200.
                int childWidth = layoutParams.width == LayoutParams.MATCH_PARENT ? width : layoutParams.width;
                int childHeight = layoutParams.height == LayoutParams.MATCH_PARENT ? height : layoutParams.height;

                // Match-parent children get at most this view's size, wrap-content children are unconstrained
                int childWidthMode;
                if (layoutParams.width == LayoutParams.MATCH_PARENT) {
                    childWidthMode = MeasureSpec.AT_MOST;
                } else if (layoutParams.width == LayoutParams.WRAP_CONTENT) {
                    childWidthMode = MeasureSpec.UNSPECIFIED;
                } else {
                    childWidthMode = MeasureSpec.EXACTLY;
                }

                int childHeightMode;
                if (layoutParams.height == LayoutParams.MATCH_PARENT) {
                    childHeightMode = MeasureSpec.AT_MOST;
                } else if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
                    childHeightMode = MeasureSpec.UNSPECIFIED;
                } else {
                    childHeightMode = MeasureSpec.EXACTLY;
                }

                child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode),
                        MeasureSpec.makeMeasureSpec(childHeight, childHeightMode));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout can happen before setOperation, so the child lookup is done here too.
        if(!_hasPostConstructed) {
            postConstruct();
        }

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        int l, t, b;

        //Layout the ProgressWheel first
        int progressWheelWidth = _progressWheel.getMeasuredWidth();
        int progressWheelHeight = _progressWheel.getMeasuredHeight();

        // The wheel is centred. For example, a 200 px wheel in a 1080 px width gets left = (1080 -
        // 200) / 2 = 440.
        l = Math.round((width - progressWheelWidth) / 2);
        t = Math.round((height - progressWheelHeight) / 2);
        // b keeps the wheel's bottom, and the loop for the lower children starts stacking from it.
        // t keeps the wheel's top for the loop for the upper children.
        b = t + progressWheelHeight;
        _progressWheel.layout(l, t, l + progressWheelWidth, b);

        //Now the image view
        int circularImageViewWidth = _imageView.getMeasuredWidth();
        int circularImageViewHeight = _imageView.getMeasuredHeight();

        l = Math.round((width - circularImageViewWidth) / 2);
        int imageViewTop = Math.round((height - circularImageViewHeight) / 2);
        int imageViewBottom = imageViewTop + circularImageViewHeight;
        // The image and the retry button are centred on the same point as the wheel, so the three
        // overlap.
        _imageView.layout(l, imageViewTop, l + circularImageViewWidth, imageViewBottom);

        //Now the retry button
        int retryButtonWidth = _retryButton.getMeasuredWidth();
        int retryButtonHeight = _retryButton.getMeasuredHeight();

        l = Math.round((width - retryButtonWidth) / 2);
        int retryButtonTop = Math.round((height - retryButtonHeight) / 2);
        int retryButtonBottom = retryButtonTop + retryButtonHeight;
        _retryButton.layout(l, retryButtonTop, l + retryButtonWidth, retryButtonBottom);

        //Layout everything above the progress wheel
        int aboveContentIndex = indexOfChild(_progressWheel);
        // Children that come before the wheel in child order are stacked upward from the wheel's
        // top, nearest first. Children between the wheel and the retry button are placed by
        // neither loop, so only the centred views belong there.
        for(int i = aboveContentIndex - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if(child.getVisibility() == GONE) {
                continue;
            }

            // This cast relies on the params coming from generateLayoutParams.
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();

            l = Math.round((width - measuredWidth) / 2);

            // Each child's bottom margin is left as a gap below it. For example, with t = 860,
            // height 60 and bottomMargin 20, the child spans 780 to 840.
            t -= layoutParams.bottomMargin + measuredHeight;

            child.layout(l, t, l + measuredWidth, t + measuredHeight);
        }

        //Layout everything below the progress wheel
        int belowContentIndex = indexOfChild(_retryButton) + 1;
        // Children after the retry button are stacked downward from the wheel's bottom, each moved
        // down by its top margin. For example, with b = 1010, a topMargin of 16 and a height of
        // 50, the child spans 1026 to 1076, and the next child starts from 1076.
        for(int i = belowContentIndex; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();

            l = Math.round((width - measuredWidth) / 2);

            t = b + layoutParams.topMargin;
            b = t + measuredHeight;

            child.layout(l, t, l + measuredWidth, b);
        }

        // This runs on every layout pass, but the atomic flag lets it start at most one load,
        // after _imageView has its laid-out size.
        loadImage();
    }

    private boolean isErrorFromNonExistingPreviewPublication(DistributionException exception) {
        // All four conditions must hold: preview mode, an HTTP 404, a failing URL that ends with
        // the configured publication href, and a current publication that is a shell. They are
        // checked left to right and stop at the first false one.
        return (_settingsService.isPreview()) && (exception.getResponseCode() == 404) &&
                (exception.getUrl().endsWith(_settingsService.getPublicationHref())) &&
                (MainApplication.getPublication().getCurrent().isShell());
    }

    private void showPreviewHintDialog() {
        Activity activity = (Activity) _context;
        // If activity is destroyed, let's not start a Dialog that will immediately be destroyed
        if (!activity.isDestroyed()) {
            // One dialog is created and reused. It is shown only when it is not already showing,
            // so repeated failures do not stack dialogs.
            if (_previewHintDialog == null) {
                _previewHintDialog = new AlertDialog.Builder(_context).setTitle(R.string.alert_no_preview_content_found_title)
                        .setMessage(R.string.alert_no_preview_content_found)
                        .setPositiveButton(android.R.string.yes, null)
                        .create();
            }
            if (!_previewHintDialog.isShowing()) {
                _previewHintDialog.show();
            }
        }
    }

    private void loadImage() {
        // This starts only for an Article that has a dynamic thumbnail, and only when the flag
        // flips from false to true. Other content leaves the flag false.
        if(_contentElement instanceof Article &&
                _contentElement.getDynamicThumbnailHref() != null &&
                _isImageLoaded.compareAndSet(false, true)) {

            // The URLs are built on the background executor, where createDeliveryUrl may throw
            // IOException. The Glide load is posted back to the UI thread.
            _backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Load the thumbnail resized to the image view's size
                        String resizedUrl =
                                _settingsService.createDeliveryUrl(_contentElement.getSelfHref(),
                                        _contentElement.getDynamicThumbnailHref().getHrefForSize(_imageView.getWidth(),
                                                _imageView.getHeight(),
                                                _deviceUtils.getImageSizePercent()));
                        DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "splashscreen size %s x %s url: %s",
                                _imageView.getWidth(), _imageView.getHeight(), resizedUrl);
                        String urlHighRes =
                                _settingsService.createDeliveryUrl(_contentElement.getSelfHref(),
                                        _contentElement.getDynamicThumbnailHref().getDefaultHref());

                        // Pass the default URL only when it differs from the resized one
                        String originalUrl = urlHighRes.equals(resizedUrl) ? null : urlHighRes;
                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Fetching splash screen icon %s", resizedUrl);
                                // A null resized URL skips the load but leaves the flag set.
                                if(resizedUrl != null) {
                                    Activity activity = (Activity) _context;
                                    // If activity is destroyed, let's not start a Glide load task
                                    if (!activity.isDestroyed()) {
                                        DpsGlideUrl dpsGlideUrl = new DpsGlideUrl(_contentElement, null, resizedUrl, originalUrl);
                                        // Glide.with(activity) ties the request to the activity's
                                        // lifecycle. DiskCacheStrategy.SOURCE caches the
                                        // downloaded source data rather than the resized result.
                                        Glide.with(activity)
                                                .load(dpsGlideUrl)
                                                .centerCrop()
                                                .crossFade()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(_imageView);
                                    }
                                }
                            }
                        });
                    } catch(IOException e) {
                        // On failure the error is only logged; the flag stays true, so no later
                        // layout pass tries the load again.
                        DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Failed to get splashscreen thumbnail url");
                    }
                }
            });
        }
    }
}
