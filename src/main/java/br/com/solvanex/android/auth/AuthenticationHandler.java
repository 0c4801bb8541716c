package br.com.solvanex.android.auth;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.ViewerException;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.SignInOperation;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * Base object for handling authentication responses and requests.
 */
public class AuthenticationHandler {

    @Inject
    AuthenticationModel _authenticationModel;
    
    @Inject
    ThreadUtils _threadUtils;    

    /** This AuthenticationHandler's NativeAuthenticationFragment */
    private final NativeAuthenticationFragment _authFragment;

    /**
     * Creates a new AuthenticationHandler that communicates with the authenticationFragment's authenticationModel
     * 
     * @param authenticationFragment
     *            The NativeAuthenticationFragment that will use this handler
     * @throws IllegalArgumentException
     *             if null is passed for authenticationFragment.
     */
    protected AuthenticationHandler(NativeAuthenticationFragment authenticationFragment) {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
        // The check runs after the log call, so a null argument still logs the creation message
        // before it throws.
        if (authenticationFragment == null) {
            throw new IllegalArgumentException(
                    "AuthenticationHandler must be created with a non-null AuthenticationFragment");
        }
        _authFragment = authenticationFragment;
    }

    /**
     * Listens for changes in model's state. When a sign-in operation becomes the current state changing operation,
     * attaches the sign-in done handler to it once.
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        // Property names are matched as strings; this must stay equal to the name
        // AuthenticationModel dispatches for its current operation.
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
            for (PropertyChange<AuthenticationModel> datum : data) {
                if (datum.getPropertyName().equals("currentStateChangingOperation")) {
                    Operation<?> currentOp = _authenticationModel.getCurrentStateChangingOperation();
                    if (currentOp instanceof SignInOperation) {
                        SignInOperation currentSignInOp = (SignInOperation)currentOp;
                        // addOnce removes the handler after its first dispatch, so one sign-in
                        // completion triggers only one response.
                        currentSignInOp.getWorkDoneSignal().addOnce(_signInDoneHandler);
                    }
                }
            }
        }
    };


    /**
     * A Handler that calls respondToAuthentication() on the UI thread. This is attached when the handler issues the
     * AuthenticationModel.signIn() call. It is removed when respondToAuthentication() is complete.
     */
    private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> op) {
            // The throwable is read before the switch to the UI thread. respondToAuthentication
            // decides success from the model's signed-in state, not from this value.
            final Throwable throwable = op.getThrowable();
            // The work-done signal may fire on a background thread, and the fragment's dialog and
            // error methods need the UI thread.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    respondToAuthentication(throwable);   
                }   

            });
        }
    };

    /**
     * Handles authentication. Initiates an authentication request.
     * Gathers credentials from the AuthenticationFragment and performs some cleanup in it.
     */
    public void handleAuthentication() {

        // Clear the error from a previous authentication (if it exists).
        _authFragment.clearError();

        // When the fragment is not ready, nothing is started and no handler is attached, but the
        // previous error has still been cleared.
        if (_authFragment.isReadyToStartAuthentication()) {
            // show the progress indicator.
            _authFragment.showProgressDialog();

            // The model listener is attached before signIn() so that an operation change
            // dispatched while the sign-in starts already reaches _changeHandler.
            attach();
            SignInOperation op = _authenticationModel.signIn(_authFragment.getAuthId(), _authFragment.getPassword());
            // signIn() returns null when another state-changing operation is current or the start
            // fails. A sign-in already running keeps the done handler it has; otherwise the
            // attempt ends here.
            if (op != null) {
                op.getWorkDoneSignal().add(_signInDoneHandler);
            } else if (!(_authenticationModel.getCurrentStateChangingOperation() instanceof SignInOperation)) {
                respondToAuthentication(null);
            }
        }
    }

    /**
     * Attaches this handler to the _authenticationModel.
     */
    public void attach() {
        _authenticationModel.getChangedSignal().add(_changeHandler);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
    }

    /**
     * Detaches this handler from the _authenticationModel.
     */
    public void detach() {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
        // Both subscriptions are removed, so no sign-in completion or model change reaches the
        // fragment after detach.
        _authenticationModel.getChangedSignal().remove(_changeHandler);
        Operation<?> oldOp = _authenticationModel.getCurrentStateChangingOperation();
        if (oldOp instanceof SignInOperation) {
            ((SignInOperation)oldOp).getWorkDoneSignal().remove(_signInDoneHandler);
        }
    }

    
    /**
     * Respond to the attempt to authenticate. Begin by hiding the progress dialog that was shown in
     * handleAuthentication()
     */
    public void respondToAuthentication(Throwable throwable) {
        // The progress dialog is dismissed first, on every outcome.
        this._authFragment.dismissProgressDialog();
            
        // If the user now is signed-in, dismiss the dialog.
        if (_authenticationModel.isSignedIn()) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws when the
            // fragment's state has already been saved.
            _authFragment.dismissAllowingStateLoss();
        } else if (throwable instanceof ViewerException && ((ViewerException)throwable).temporary) {
            // Only a ViewerException whose temporary flag is set gets the "temporary" message; any
            // other throwable, including null, gets the other one.
            this._authFragment.showTransientError(MainApplication
                    .getResourceString(R.string.authenticationFailedTemporary));

        } else {
            // No successful login, so show an error message.
            this._authFragment.showTransientError(MainApplication
                    .getResourceString(R.string.authenticationFailedNotTemporary));

        }
        // attach() registered the change handler with the model; remove it again.
        detach();
    }

}
