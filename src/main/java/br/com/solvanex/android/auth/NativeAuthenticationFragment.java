package br.com.solvanex.android.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * The app's own sign-in dialog (user id and password) for publishers that do not sign in through a web page.
 * The AuthenticationHandler runs the sign-in and reports back through the methods below; errors are shown on
 * the fields and cleared by an ErrorClearingTextWatcher as soon as the user edits that field.
 */
public class NativeAuthenticationFragment extends DialogFragment {

    @Inject
    AuthenticationHandlerFactory _authenticationHandlerFactory;

    @Inject
    AuthProgressDialogFactory _authProgressDialogFactory;

    /** Held here because signals keep their handlers only weakly. */
    private AuthenticationHandler _authenticationHandler = null;
    private AuthProgressDialog _progressDialog = null;
    private EditText _authIdView = null;
    private EditText _passwordView = null;

    public NativeAuthenticationFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // A dialog theme with a minimum width: the plain one wraps the form too narrow to use.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_native_authentication, container, false);
        _authIdView = (EditText) view.findViewById(R.id.auth_id);
        _passwordView = (EditText) view.findViewById(R.id.auth_password);

        _authenticationHandler = _authenticationHandlerFactory.createAuthenticationHandler(this);

        view.findViewById(R.id.auth_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _authenticationHandler.handleAuthentication();
            }
        });
        view.findViewById(R.id.auth_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (_authenticationHandler != null) {
            _authenticationHandler.detach();
        }
        dismissProgressDialog();
    }

    public String getAuthId() {
        return _authIdView.getText().toString().trim();
    }

    public String getPassword() {
        return _passwordView.getText().toString();
    }

    /** Both fields must be filled in; an empty one gets an error that clears when the user types. */
    public boolean isReadyToStartAuthentication() {
        boolean ready = true;
        String required = getString(R.string.authenticationFieldRequired);
        if (getPassword().isEmpty()) {
            showFieldError(_passwordView, required);
            ready = false;
        }
        if (getAuthId().isEmpty()) {
            showFieldError(_authIdView, required);
            ready = false;
        }
        return ready;
    }

    public void clearError() {
        _authIdView.setError(null);
        _passwordView.setError(null);
    }

    /** Shows a failed sign-in on the password field until either field is edited. */
    public void showTransientError(String message) {
        showFieldError(_passwordView, message);
        _authIdView.addTextChangedListener(new ErrorClearingTextWatcher(this, R.id.auth_password, message));
    }

    /** Called by a watcher once its view was edited: drops the watcher and the error it stands for. */
    public void clearTransientError(int viewId, ErrorClearingTextWatcher watcher, String errorText) {
        View root = getView();
        if (root == null) {
            return;
        }
        _authIdView.removeTextChangedListener(watcher);
        _passwordView.removeTextChangedListener(watcher);
        EditText field = (EditText) root.findViewById(viewId);
        if (field != null && field.getError() != null && field.getError().toString().equals(errorText)) {
            field.setError(null);
        }
    }

    public void showProgressDialog() {
        if (_progressDialog == null && getFragmentManager() != null) {
            _progressDialog = _authProgressDialogFactory.createAuthProgressDialog();
            _progressDialog.show(getFragmentManager(), PROGRESS_TAG);
        }
    }

    public void dismissProgressDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismissAllowingStateLoss();
            _progressDialog = null;
        }
    }

    private void showFieldError(EditText field, String message) {
        field.setError(message);
        field.addTextChangedListener(new ErrorClearingTextWatcher(this, field.getId(), message));
    }

    /**
     * Does nothing for a null activity or when the dialog is already shown.
     */
    public static void showAuthenticationDialog(Activity activity) {
        FragmentManager fm = activity == null ? null : activity.getFragmentManager();

        if (fm != null && fm.findFragmentByTag(AUTHENTICATION_TAG) == null) {
            DpsLog.d(DpsLogCategory.AUTH_VIEW, "Showing the native sign-in dialog");
            new NativeAuthenticationFragment().show(fm, AUTHENTICATION_TAG);
            fm.executePendingTransactions();
        }
    }

    private final static String AUTHENTICATION_TAG = "NativeAuthenticationFragment";
    private final static String PROGRESS_TAG = "AuthProgressDialog";
}
