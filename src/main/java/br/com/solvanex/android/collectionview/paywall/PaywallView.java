package br.com.solvanex.android.collectionview.paywall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import br.com.solvanex.android.R;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.auth.NativeAuthenticationFragment;
import br.com.solvanex.android.auth.WebViewAuthenticationFragment;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeTextView;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.operation.RefreshOffersOperation;
import br.com.solvanex.android.purchasing.PurchasingService;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

/**
 * Covers content the user is not entitled to: its title and author, the offers that unlock it and, where the
 * publisher has sign-in, a sign-in action. Root of R.layout.view_paywall; built by ViewFactory, which calls
 * postConstruct right after inflating it.
 */
public class PaywallView extends LinearLayout implements HasOnGestureListener {

    private static final long HIDE_DURATION_MS = 300;

    private ContentElement<?> _contentElement = null;
    private EntitlementService _entitlementService = null;
    private AuthenticationModel _authenticationModel = null;
    private ThreadUtils _threadUtils = null;
    private BackgroundExecutor _executor = null;

    private ChromeTextView _titleView = null;
    private ChromeTextView _authorView = null;
    private ChromeTextView _signInView = null;
    private OffersRecyclerView _offersView = null;
    private OffersAdapter _offersAdapter = null;

    public PaywallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _titleView = (ChromeTextView) findViewById(R.id.paywall_title);
        _authorView = (ChromeTextView) findViewById(R.id.paywall_author);
        _signInView = (ChromeTextView) findViewById(R.id.paywall_sign_in);
        _offersView = (OffersRecyclerView) findViewById(R.id.paywall_offers);
        _signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    /**
     * Takes the services from the factory. The dialog passes the collection itself as the content element;
     * inline (over an article in the collection view) the collection's custom gesture handling delivers taps.
     */
    public void postConstruct(Collection collection, ContentElement contentElement, EntitlementService entitlementService,
                              AuthenticationModel authenticationModel, ThreadUtils threadUtils, BackgroundExecutor executor,
                              SettingsService settingsService, PurchasingService purchasingService, DeviceUtils deviceUtils,
                              ChromeCustomization chromeCustomization) {
        _entitlementService = entitlementService;
        _authenticationModel = authenticationModel;
        _threadUtils = threadUtils;
        _executor = executor;

        boolean customGesturesEnabled = contentElement != collection;
        _offersAdapter = new OffersAdapter(contentElement, customGesturesEnabled, entitlementService, executor,
                chromeCustomization, purchasingService);
        _offersView.setAdapter(_offersAdapter);

        chromeCustomization.registerViews(ChromeViewType.PAYWALL_STYLE, _titleView, _authorView, _signInView);
        setContentElement(contentElement);
    }

    /** Shows the offers of this element, fetching them when they are not known yet. */
    public void setContentElement(final ContentElement<?> contentElement) {
        // The factory and the controller both hand the element over; one fetch is enough.
        if (contentElement == null || contentElement == _contentElement) {
            return;
        }
        _contentElement = contentElement;
        if (_entitlementService.getExistingOffers(contentElement) != null) {
            _offersAdapter.setOffers(_entitlementService.getExistingOffers(contentElement));
            return;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RefreshOffersOperation operation = contentElement.refreshOffers();
                    operation.waitForCompletion();
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.OFFERS, e, "Offers refresh failed");
                }
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_contentElement == contentElement) {
                            _offersAdapter.setOffers(_entitlementService.getExistingOffers(contentElement));
                        }
                    }
                });
            }
        });
    }

    public void setTitle(String title) {
        _titleView.setText(title);
        _titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setAuthor(String author) {
        _authorView.setText(author);
        _authorView.setVisibility(author == null || author.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The sign-in action shows only where the publisher has sign-in and nobody is signed in. */
    public void updateAuthenticationState() {
        boolean canSignIn = _authenticationModel.hasAuthentication() && !_authenticationModel.isSignedIn();
        _signInView.setVisibility(canSignIn ? View.VISIBLE : View.GONE);
    }

    /** Fades out, then leaves the view gone and opaque again for the next time it is shown. */
    public void hidePaywall() {
        animate().alpha(0f).setDuration(HIDE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                setVisibility(View.GONE);
                setAlpha(1f);
            }
        });
    }

    // Public so that the controller holding the paywall can keep its state with its own.
    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    private void signIn() {
        Context context = getContext();
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (_authenticationModel.isAuthenticationUsingWebView()) {
            WebViewAuthenticationFragment.showAuthenticationDialog(activity);
        } else {
            NativeAuthenticationFragment.showAuthenticationDialog(activity);
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    /**
     * Under the collection's custom gestures a tap reaches views only through this listener: a tap on the
     * sign-in action signs in, and every touch on the paywall is kept from the content below it.
     */
    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rect bounds = new Rect();
            if (_signInView.getVisibility() == View.VISIBLE && _signInView.getGlobalVisibleRect(bounds)
                    && bounds.contains(Math.round(e.getRawX()), Math.round(e.getRawY()))) {
                return _signInView.performClick();
            }
            return true;
        }
    };
}
