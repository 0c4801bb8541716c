package br.com.solvanex.android.auth;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

/**
 * An implementation of TextWatcher for the NativeAuthenticationFragment. It clears the error shown for its view
 * once the text of that view has changed.
 */
public class ErrorClearingTextWatcher implements TextWatcher {

    /** The error message, to be removed when this TextWatcher is released. */
    private String _errorText = null;

    /** The ID of the view this TW is attached to, to clear errors when this TW is released. */
    private int _myViewId = -1;

    /**The AuthenticationFragment to communicate with when this TW is released. */
    private NativeAuthenticationFragment _authFragment = null;

    /**
     * Creates a new TextWatcher.
     * 
     * @param authFragment
     *            The AuthenticationFragment to communicate with when this TW is released.
     * @param myViewId
     *            The ID of the view this TW is attached to, to clear errors when this TW is released.
     * @param myError
     *            The error message, to be removed when this TextWatcher is released.
     */
    public ErrorClearingTextWatcher(NativeAuthenticationFragment authFragment, int myViewId, String myError) {
        // Every field is set here, so the -1 and null defaults are never seen after construction.
        this._authFragment = authFragment;
        this._myViewId = myViewId;
        this._errorText = myError;
        // The view ID and error text are logged so that each watcher's creation can be matched
        // with its later clear call.
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _myViewId, _errorText);
    }

    /**
     * TextWatcher requires this callback; only afterTextChanged acts.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * TextWatcher requires this callback; only afterTextChanged acts.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Fires after every edit. It passes this watcher, its view ID and its error text so the
     * fragment can tell which watcher and which error the call refers to.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The text has changed, so clear the error in the field.
        this._authFragment.clearTransientError(_myViewId, this, _errorText);
        // Logged after the clear call, so the message appears only if clearTransientError returned
        // without throwing.
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _myViewId, _errorText);
    }

    /** Returns the string containing the error message. */
    public String getErrorText() {
        return _errorText;
    }

}
