package br.com.solvanex.android.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.chrome.ChromeAlertDialog;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeTextView;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.web.WebViewUtils;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class WebViewAuthenticationFragment extends DialogFragment
{
    @Inject
    EntitlementService _entitlementService;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    AnalyticsTracker _analyticsTracker;

    @Inject
    WebViewUtils _webViewUtils;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    ChromeCustomization _chromeCustomization;

    @Inject
    FontUtils _fontUtils;

    /**
     * Set only in onCreateView; finishAuthentication reads it, so the callback can only be handled
     * after the view exists.
     */
    protected WebView _webViewAuth = null;
    private ChromeTextView _closeButton = null;
    private LinearLayout _view = null;
    /**
     * Navigation-bar style, read once in the constructor and reused for the view background and
     * for the error alert; may be null.
     */
    private ChromeStyleDescriptor _ccsd = null;

    public WebViewAuthenticationFragment() {
        // Injection must happen first: _chromeCustomization, read two lines below, is null until
        // the application graph fills it.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        setStyle(STYLE_NO_TITLE, R.style.WebAuthenticationDialog);
        _ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When container is null, inflate returns the layout's own root, and the cast requires
        // that root to be a LinearLayout.
        _view = (LinearLayout) inflater.inflate(R.layout.view_authentication_web_view, container);

        setStyle(STYLE_NO_TITLE, R.style.WebAuthenticationDialog);
        if (_ccsd != null) {
            if (_ccsd.backgroundColor != null) {
                _view.setBackgroundColor(_ccsd.backgroundColor);
            }

            if (_ccsd.backgroundOpacity != null) {
                // Alpha on the root layout also fades every child, including the WebView and close
                // button.
                _view.setAlpha(_ccsd.backgroundOpacity);
            }
        }

        _webViewAuth = (WebView)_view.findViewById(R.id.authentication_view);
        // Viewer settings are applied before any URL loads, so the first page already uses them.
        _webViewUtils.applyViewerConfig(_webViewAuth);

        _webViewAuth.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                boolean result = true;

                // The auth redirect URL ends the flow; everything else loads in this view.
                if (url.contains("aemm://auth")) {
                    finishAuthentication(url);
                    result = false;
                } else {
                    view.loadUrl(url);
                }

                return result;
            }

            // These overrides only delegate to WebViewClient, so load and HTTP errors get no extra
            // handling here.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
            }

            // The four-argument form is the one older platform versions call; the request-based
            // form above is used from API 23 on.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        // The client is installed first so that the callback redirect of the very first page is
        // caught.
        _webViewAuth.loadUrl(buildAuthenticationUrl());

        _closeButton = (ChromeTextView)_view.findViewById(R.id.auth_close);
        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Dismisses without throwing even if the activity has already saved its state.
                dismissAllowingStateLoss();
            }
        });
        _chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, _closeButton);

        ChromeStyleDescriptor nav_ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        if (nav_ccsd != null && nav_ccsd.backgroundColor != null) {
            _closeButton.setBackgroundColor(nav_ccsd.backgroundColor);
        }

        // Window.setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ChromeStyleDescriptor status_ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
            if (status_ccsd != null && status_ccsd.backgroundColor != null) {
                getDialog().getWindow().setStatusBarColor(status_ccsd.backgroundColor);
            }
        }

        return _view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Activity activity = getActivity();

        // Only a CollectionActivity host has its HUD reset when the dialog goes away; other hosts
        // are left as they are.
        if (activity instanceof CollectionActivity) {
            ((CollectionActivity)activity).getHudViewController().resetState();
        }
    }

    private void finishAuthentication(String callbackUrl)
    {
        // Hides the WebView so the callback page is not shown while the dialog closes.
        _webViewAuth.setVisibility(View.INVISIBLE);
        Uri uri = Uri.parse(callbackUrl);
        String errorCode = uri.getQueryParameter("errorCode");
        String requestId = uri.getQueryParameter("requestId");

        // A missing or empty errorCode counts as success. For "user_cancelled" only an info log is
        // written; for "error" an alert plus an error log; for any other code an alert plus an
        // "Unknown" error log.
        if (!Strings.isNullOrEmpty(errorCode)) {
            String errorMessage = uri.getQueryParameter("errorMessage");

            if (ERROR_USER_CANCELLED.equals(errorCode)) {
                DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth cancelled by user. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
            } else {
                // The alert is built on the application's current activity with the navigation-bar
                // style, not on this fragment's own context.
                new ChromeAlertDialog(MainApplication.getCurrentActivity(), _ccsd, _fontUtils)
                        .setMessage(R.string.authenticationWebError)
                        .setPositiveButton(R.string.alert_ok, null)
                        .show();

                if (ERROR_ERROR.equals(errorCode)) {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                } else {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Unknown web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                }
            }
        } else {
            DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth success. RequestId: %s)", requestId);
        }

        // Dismissal and the refresh below run on every path, success or failure.
        dismissAllowingStateLoss();

        // Runs off the calling thread. Non-entitlements are cleared before the refresh, and a
        // failed refresh is only logged, so the cleared state then stays in place.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                _entitlementService.clearNonEntitlements();
                try {
                    _entitlementService.refreshProjectInfo();
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Integrators refresh failed");
                }
            }
        });
    }

    protected String buildAuthenticationUrl()
    {
        // Each key fills the matching placeholder in the server's base-URL template.
        Map<String, String> vars = new HashMap<String, String>();
        vars.put("uuid", _analyticsTracker.getDeviceId());
        vars.put("bundleVersion", _deviceUtils.getMarketingVersion());
        vars.put("bundleId", _entitlementService.getBundleId());
        // The redirect value is itself an RFC 6570-style query template naming the three
        // parameters finishAuthentication later reads.
        vars.put("redirectUrl", "aemm://auth{?errorCode,errorMessage,requestId}");

        String baseURL = _entitlementService.getWebAuthenticationBaseURL();
        return _httpUtils.expandTemplates(baseURL, vars);
    }

    public static void showAuthenticationDialog(Activity activity)
    {
        // A null activity leaves fm null, so the call does nothing.
        FragmentManager fm = activity == null ? null : activity.getFragmentManager();

        if (fm != null && fm.findFragmentByTag(AUTHENTICATION_TAG) == null) {
            // The tag check prevents duplicates, and executePendingTransactions commits the show
            // at once so that an immediate second call already finds the tag.
            new WebViewAuthenticationFragment().show(fm, AUTHENTICATION_TAG);
            fm.executePendingTransactions();
        }
    }

    /**
     * Tag used both to show the dialog and to detect one already open.
     */
    private final static String AUTHENTICATION_TAG = "WebViewAuthenticationFragment";

    /**
     * Callback errorCode values compared against in finishAuthentication; any other non-empty code
     * is treated as unknown.
     */
    private final static String ERROR_USER_CANCELLED = "user_cancelled";
    private final static String ERROR_ERROR = "error";
}
