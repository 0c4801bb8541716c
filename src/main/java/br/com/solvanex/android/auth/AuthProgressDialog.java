package br.com.solvanex.android.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import br.com.solvanex.android.R;

/**
 * The spinner shown while a native sign-in runs. It cannot be cancelled: the sign-in's outcome dismisses it.
 */
public class AuthProgressDialog extends DialogFragment {

    public AuthProgressDialog() {
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.authenticationInProgress));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
