/*
 * Shows a sign-in button that starts the auth manager's login flow and puts any failure into an
 * error text. Results arrive through _loginClient, which is registered with the manager only
 * between onStart and onStop. Success opens the drawer activity.
 */
package br.com.solvanex.android.preflightview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.solvanex.android.R;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.DpsActivity;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthLoginObserver;

/**
 * Entry of the preview app when no publisher account is signed in: signs in through the account SDK and moves
 * on to the project list once that succeeds.
 */
public class PreflightLoginActivity extends DpsActivity {

    /**
     * Set in onCreate only when nobody is signed in; the observer and the button write to it.
     */
    private TextView _errorView = null;

    private final IAdobeAuthLoginObserver _loginClient = new IAdobeAuthLoginObserver() {
        @Override
        public void onSuccess(AdobeAuthUserProfile profile) {
            DpsLog.i(DpsLogCategory.PREFLIGHT, "Preview sign in succeeded");
            PreflightNavigator.goToDrawerActivity(PreflightLoginActivity.this);
        }

        @Override
        public void onError(final AdobeAuthException e) {
            DpsLog.w(DpsLogCategory.PREFLIGHT, "Preview sign in failed: %s", e);
            // The error view is updated through runOnUiThread, so the observer need not be called
            // on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _errorView.setText(getString(R.string.preflight_login_failed, e.getMessage()));
                    _errorView.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Someone is already signed in: straight on to the projects.
        if (AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            PreflightNavigator.goToDrawerActivity(this);
            return;
        }

        setContentView(R.layout.activity_preflight_login);
        _errorView = (TextView) findViewById(R.id.preflight_login_error);
        findViewById(R.id.preflight_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An earlier error is hidden before a new attempt.
                _errorView.setVisibility(View.GONE);
                AdobeUXAuthManager.getSharedAuthManager().login(PreflightLoginActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration pairs with the removal in onStop; the early return in onCreate still leads
        // here, so it also registers briefly.
        AdobeUXAuthManager.getSharedAuthManager().registerLoginClient(_loginClient);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdobeUXAuthManager.getSharedAuthManager().unregisterLoginClient(_loginClient);
    }
}
